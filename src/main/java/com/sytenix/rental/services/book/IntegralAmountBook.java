/*
 * Sums integral-amount book data per object code in an in-memory buffer, then merges the totals
 * into that month's t_integral_amount rows. ready creates the buffer, so it must precede enroll.
 * update creates dsBook, so it must precede save, which writes dsBook unless the batch is a
 * preview. For codes with no row yet this month, update seeds the row from last month's closing
 * row. Amounts are added onto existing row values, and the end amount is recomputed as opening
 * plus added minus finished, rounded to four decimals.
 */
package com.sytenix.rental.services.book;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SyncDataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.book.BatchManager;
import cn.cerc.mis.book.IBookData;
import cn.cerc.mis.book.UpdateBook;

import java.util.List;
import java.util.stream.Collectors;

import site.diteng.common.admin.other.exception.WorkingException;

public class IntegralAmountBook extends Handle implements UpdateBook {
    private BatchManager manage;
    /**
     * One row per obj_code_: summed add and finish amounts, a virtual opening amount, and the
     * latest standard and next-expense values.
     */
    private DataSet dsBuff;
    /**
     * Stays null when update returns early on an empty buffer, so save then does nothing.
     */
    private MysqlQuery dsBook;

    @Override
    public void init(BatchManager manage) {
        this.manage = manage;
        setSession(manage.getSession());
    }

    @Override
    public void ready() throws DataException {
        dsBuff = new DataSet();
        if (!manage.isBatchMode()) {
            return;
        }
    }

    @Override
    public void save() throws DataException {
        if (dsBook != null) {
            // In preview mode the computed rows are not written; the dataset is cleared in both
            // modes.
            if (!manage.isPreviewUpdate())
                dsBook.save();
            dsBook.clear();
        }
    }

    @Override
    public boolean enroll(IBookData bookData, boolean virtual) throws DataException {
        // Returns false for any other data type, leaving it unhandled by this book.
        if (!(bookData instanceof IntegralAmountData))
            return false;
        var data = (IntegralAmountData) bookData;
        // The first item for a code creates its buffer row; later items locate that row and add to
        // it.
        if (!dsBuff.locate("obj_code_", data.getObjCode())) {
            dsBuff.append();
            dsBuff.setValue("obj_code_", data.getObjCode());
        }
        // Real items accumulate added and finished amounts separately. Virtual items fold straight
        // into the opening amount, e.g. opening 10 plus add 5 minus finish 2 gives 13.
        if (!virtual) {
            write(dsBuff, data);
        } else {
            dsBuff.setValue("init_amount_",
                    Utils.roundTo(
                            dsBuff.getDouble("init_amount_")
                                    + data.getAddAmount()
                                    - data.getFinishAmount(), -4));
        }
        return true;
    }

    @Override
    public boolean isKnowMonth() {
        return true;
    }

    @Override
    public void update() throws DataException {
        if (dsBuff.size() == 0) {
            return;
        }
        List<String> objCodes = dsBuff.records().stream().map(m -> m.getString("obj_code_")).distinct().collect(Collectors.toList());
        if (Utils.isEmpty(objCodes)) {
            return;
        }
        dsBook = new MysqlQuery(manage);
        dsBook.setMaximum(-1);
        dsBook.setBatchSave(true);
        dsBook.add("select * from %s", "t_integral_amount");
        var where = dsBook.addWhere();
        where.eq("corp_no_", manage.getCorpNo());
        where.eq("ym_", manage.getBookMonth());
        where.in("obj_code_", objCodes);
        where.build();
        dsBook.open();
        // Month before the batch start date, e.g. a March start date reads February's closing
        // rows.
        var yearMonth = manage.getDateFrom().inc(Datetime.DateType.Month, -1).getYearMonth();

        // Built here but opened only below, when some buffered code has no row yet this month.
        var dsInit = new MysqlQuery(manage);
        dsInit.setMaximum(-1);
        dsInit.add("select obj_code_,end_amount_,standard_ym_,standard_amount_,next_expense_ym_ from %s ",
                "t_integral_amount");
        where = dsInit.addWhere();
        where.eq("corp_no_", manage.getCorpNo());
        where.eq("ym_", yearMonth);
        where.in("obj_code_", objCodes);
        where.build();

        // Stops at the first missing code, since one open loads every code.
        dsBuff.first();
        while (dsBuff.fetch()) {
            if (!dsBook.locate("obj_code_", dsBuff.getString("obj_code_"))) {
                dsInit.open();
                break;
            }
        }

        // The callback gets the book row as src and the buffer row as tar. Every book row was
        // selected by a buffered code, so a missing buffer row is treated as an error.
        var sync = new SyncDataSet(dsBook, dsBuff, "obj_code_");
        sync.execute((src, tar) -> {
            if (tar == null) {
                throw new WorkingException(Lang.as("不应该存在现象"));
            }
            // New row: opening balance and standard fields carry forward from last month's closing
            // row, or start at the buffered opening with next expense month set to the book month.
            if (src == null) {
                dsBook.append();
                dsBook.setValue("corp_no_", manage.getCorpNo());
                dsBook.setValue("ym_", manage.getBookMonth());
                dsBook.setValue("obj_code_", dsBuff.getString("obj_code_"));
                if (dsInit.locate("obj_code_", dsBuff.getString("obj_code_"))) {
                    dsBook.setValue("init_amount_", dsInit.getDouble("end_amount_"));
                    dsBook.setValue("standard_ym_", dsInit.getString("standard_ym_"));
                    dsBook.setValue("standard_amount_", dsInit.getDouble("standard_amount_"));
                    dsBook.setValue("next_expense_ym_", dsInit.getString("next_expense_ym_"));
                } else {
                    dsBook.setValue("init_amount_", Utils.roundTo(dsBuff.getDouble("init_amount_"), -4));
                    dsBook.setValue("standard_ym_", "");
                    dsBook.setValue("standard_amount_", 0);
                    dsBook.setValue("next_expense_ym_", dsBook.getString("ym_"));
                }
                dsBook.setValue("create_user_", manage.getUserCode());
                dsBook.setValue("create_time_", new Datetime());
                dsBook.setValue("version_", 0);
            } else {
                // An existing row keeps its opening amount and adds the buffered virtual opening
                // to it.
                dsBook.edit();
                dsBook.setValue("init_amount_", Utils.roundTo(dsBook.getDouble("init_amount_")
                        + dsBuff.getDouble("init_amount_"), -4));
            }

            write(dsBook, dsBuff);
            var standardYM = dsBuff.getString("standard_ym_");
            // A standard month from this batch's data overrides the row. Otherwise an empty row
            // value is filled from last month, and a non-empty one is left alone.
            if (Utils.isNotEmpty(standardYM)) {
                dsBook.setValue("standard_ym_", standardYM);
                dsBook.setValue("standard_amount_", dsBuff.getDouble("standard_amount_"));
            } else if (Utils.isEmpty(dsBook.getString("standard_ym_"))
                    && dsInit.locate("obj_code_", dsBuff.getString("obj_code_"))) {
                dsBook.setValue("standard_ym_", dsInit.getString("standard_ym_"));
                dsBook.setValue("standard_amount_", dsInit.getDouble("standard_amount_"));
            }
            // The next expense month follows the same precedence.
            var nextExpenseYM = dsBuff.getString("next_expense_ym_");
            if (Utils.isNotEmpty(nextExpenseYM)) {
                dsBook.setValue("next_expense_ym_", nextExpenseYM);
            } else if (Utils.isEmpty(dsBook.getString("next_expense_ym_"))
                    && dsInit.locate("obj_code_", dsBuff.getString("obj_code_"))) {
                dsBook.setValue("next_expense_ym_", dsInit.getString("next_expense_ym_"));
            }

            // e.g. opening 100, added 30 and finished 20 give an end amount of 110.
            dsBook.setValue("end_amount_",
                    Utils.roundTo(dsBook.getDouble("init_amount_")
                            + dsBook.getDouble("add_amount_")
                            - dsBook.getDouble("finish_amount_"), -4));

            dsBook.setValue("update_user_", manage.getUserCode());
            dsBook.setValue("update_time_", new Datetime());
        });
    }

    /**
     * Optional values overwrite earlier ones, so the last enrolled item that carries them wins.
     */
    private void write(DataSet dsBuff, IntegralAmountData data) {
        dsBuff.setValue("add_amount_", dsBuff.getDouble("add_amount_") + data.getAddAmount());
        dsBuff.setValue("finish_amount_", dsBuff.getDouble("finish_amount_") + data.getFinishAmount());
        data.getStandardYM().ifPresent(t -> dsBuff.setValue("standard_ym_", t));
        data.getStandard().ifPresent(t -> dsBuff.setValue("standard_amount_", t));
        data.getNextExpenseYM().ifPresent(t -> dsBuff.setValue("next_expense_ym_", t));
    }

    /**
     * Adds only the buffered totals; the caller sets the opening and end amounts.
     */
    private void write(MysqlQuery dsBook, DataSet dsBuff) {
        dsBook.setValue("add_amount_", dsBook.getDouble("add_amount_")
                + dsBuff.getDouble("add_amount_"));
        dsBook.setValue("finish_amount_", dsBook.getDouble("finish_amount_")
                + dsBuff.getDouble("finish_amount_"));
    }
}

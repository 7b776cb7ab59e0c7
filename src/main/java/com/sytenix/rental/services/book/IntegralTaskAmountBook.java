/*
 * Rebuilds one book month of t_integral_amount, for every object code or only the part code.
 * Enrolled data is buffered per code as in IntegralAmountBook. reset then zeroes every existing
 * row of the month, reseeds rows from last month's closing values, and applies the buffered
 * totals. ready must precede enroll, and reset must precede save; save writes dsBook unless the
 * batch is a preview.
 */
package com.sytenix.rental.services.book;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.book.BatchManager;
import cn.cerc.mis.book.IBookData;
import cn.cerc.mis.book.IResetBook;

public class IntegralTaskAmountBook extends Handle implements IResetBook {
    private BatchManager manage;
    private DataSet dsBuff;
    /**
     * Stays null until reset runs, so save without reset does nothing.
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
    }

    @Override
    public void save() throws DataException {
        if (dsBook != null) {
            if (!manage.isPreviewUpdate())
                dsBook.save();
            dsBook.clear();
        }
    }

    @Override
    public boolean enroll(IBookData bookData, boolean virtual) throws DataException {
        if (!(bookData instanceof IntegralAmountData))
            return false;
        var data = (IntegralAmountData) bookData;
        if (!dsBuff.locate("obj_code_", data.getObjCode())) {
            dsBuff.append();
            dsBuff.setValue("obj_code_", data.getObjCode());
        }
        // Real items add to the running totals; virtual items fold add minus finish into the
        // buffered opening amount.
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
    public void reset() throws DataException {
        dsBook = new MysqlQuery(manage);
        dsBook.setMaximum(-1);
        dsBook.setBatchSave(true);
        dsBook.add("select * from %s", "t_integral_amount");
        var where = dsBook.addWhere();
        where.eq("corp_no_", manage.getCorpNo());
        where.eq("ym_", manage.getBookMonth());
        if (Utils.isNotEmpty(manage.getPartCode()))
            where.eq("obj_code_", manage.getPartCode());
        where.build();
        dsBook.open();
        dsBook.first();
        // Zeroing first means a row with no previous month and no buffered data ends at zero
        // instead of keeping old totals.
        while (dsBook.fetch()) {
            dsBook.edit();
            dsBook.setValue("init_amount_", 0);
            dsBook.setValue("add_amount_", 0);
            dsBook.setValue("finish_amount_", 0);
            dsBook.setValue("end_amount_", 0);
            dsBook.setValue("update_user_", manage.getUserCode());
            dsBook.setValue("update_time_", new Datetime());
        }

        // Month before the batch start date, e.g. a July start date reads June's closing rows.
        var yearMonth = manage.getDateFrom().inc(Datetime.DateType.Month, -1).getYearMonth();
        // 提取上个月的金额，初始化更新
        var dsInit = new MysqlQuery(manage);
        dsInit.setMaximum(-1);
        dsInit.add("select obj_code_,end_amount_,standard_ym_,standard_amount_,next_expense_ym_ from %s ",
                "t_integral_amount");
        where = dsInit.addWhere();
        where.eq("corp_no_", manage.getCorpNo());
        where.eq("ym_", yearMonth);
        if (Utils.isNotEmpty(manage.getPartCode()))
            where.eq("obj_code_", manage.getPartCode());
        where.build();
        dsInit.open();
        dsInit.first();
        while (dsInit.fetch()) {
            var objCode = dsInit.getString("obj_code_");
            // A code present only last month gets a new row. The next expense month set on append
            // is replaced a few lines below.
            if (dsBook.locate("obj_code_", objCode)) {
                dsBook.edit();
            } else {
                dsBook.append();
                dsBook.setValue("corp_no_", manage.getCorpNo());
                dsBook.setValue("ym_", manage.getBookMonth());
                dsBook.setValue("obj_code_", objCode);
                dsBook.setValue("next_expense_ym_", dsBook.getString("ym_"));
                dsBook.setValue("create_user_", manage.getUserCode());
                dsBook.setValue("create_time_", new Datetime());
                dsBook.setValue("version_", 0);
            }
            // Opening and end both take last month's closing amount, so a row with no activity
            // this month simply carries the balance forward.
            dsBook.setValue("init_amount_", dsInit.getDouble("end_amount_"));
            dsBook.setValue("end_amount_", dsInit.getDouble("end_amount_"));
            dsBook.setValue("finish_amount_", 0);
            dsBook.setValue("add_amount_", 0);
            dsBook.setValue("standard_ym_", dsInit.getString("standard_ym_"));
            dsBook.setValue("standard_amount_", dsInit.getDouble("standard_amount_"));
            dsBook.setValue("next_expense_ym_", dsInit.getString("next_expense_ym_"));
            dsBook.setValue("update_user_", manage.getUserCode());
            dsBook.setValue("update_time_", new Datetime());
        }

        dsBook.first();
        dsBuff.first();
        while (dsBuff.fetch()) {
            var objCode = dsBuff.getString("obj_code_");
            // A code with no row this month or last starts from the buffered opening and a zero
            // standard. Its standard month and next expense month come from today's date, not from
            // the book month.
            if (!dsBook.locate("obj_code_", objCode)) {
                dsBook.append();
                dsBook.setValue("corp_no_", manage.getCorpNo());
                dsBook.setValue("ym_", manage.getBookMonth());
                dsBook.setValue("obj_code_", objCode);
                dsBook.setValue("init_amount_", Utils.roundTo(dsBuff.getDouble("init_amount_"), -4));
                dsBook.setValue("standard_ym_", new Datetime().getYearMonth());//默认为当前月
                dsBook.setValue("standard_amount_", 0);
                dsBook.setValue("next_expense_ym_", new Datetime().inc(Datetime.DateType.Month, 1).getYearMonth());
                dsBook.setValue("create_user_", manage.getUserCode());
                dsBook.setValue("create_time_", new Datetime());
                dsBook.setValue("version_", 0);
            } else {
                dsBook.edit();
                // 复合月初为上个月期末，或者为工作日期初始化后填写的值
                dsBook.setValue("init_amount_", Utils.roundTo(dsBook.getDouble("init_amount_")
                        + dsBuff.getDouble("init_amount_"), -4));
            }
            // Buffered standard and next-expense values replace the seeded ones only when
            // non-empty.
            var standardYM = dsBuff.getString("standard_ym_");
            if (Utils.isNotEmpty(standardYM)) {
                dsBook.setValue("standard_ym_", dsBuff.getString("standard_ym_"));
                dsBook.setValue("standard_amount_", dsBuff.getDouble("standard_amount_"));
            }
            var nextExpenseYM = dsBuff.getString("next_expense_ym_");
            if (Utils.isNotEmpty(nextExpenseYM)) {
                dsBook.setValue("next_expense_ym_", dsBuff.getString("next_expense_ym_"));
            }
            write(dsBook, dsBuff);
            // e.g. seeded opening 50, added 20 and finished 5 give an end amount of 65.
            dsBook.setValue("end_amount_",
                    Utils.roundTo(dsBook.getDouble("init_amount_")
                            + dsBook.getDouble("add_amount_")
                            - dsBook.getDouble("finish_amount_"), -4));

            dsBook.setValue("update_user_", manage.getUserCode());
            dsBook.setValue("update_time_", new Datetime());
        }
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

/*
 * Reads the current corporation's finalized expense-record headers that have a non-empty bill
 * number. It turns each header into a receivable amount entry for the book list. open loads the
 * rows once per batch and output walks them, so open must run first.
 */
package com.sytenix.rental.services.book;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.book.BatchManager;
import cn.cerc.mis.book.BookDataList;
import cn.cerc.mis.book.IBookSource;

import com.sytenix.rental.entity.ExpenserecordHEntity;

import site.diteng.common.ar.services.book.data.ARAmountData;
import site.diteng.common.cash.other.CurrencyRate;

public class ExpenserecordH implements IBookSource {
    private EntityMany<ExpenserecordHEntity> entityH;
    /**
     * Supplies the default currency stamped on every entry; the amount itself is passed through
     * unconverted.
     */
    private CurrencyRate rate = new CurrencyRate();

    @Override
    public void open(BatchManager manage) {
        entityH = EntityMany.open(manage, ExpenserecordHEntity.class, where -> {
            where.eq("corp_no_", manage.getCorpNo());
            // 当月补录，所有资料
            if (!manage.getBookMonth().equals(new Datetime().getYearMonth()))
                where.between("tb_date_", manage.getDateFrom(), manage.getDateTo());
            else // 本月处理，自手工选定的日期开始，到后续的所有记录
                where.gte("tb_date_", manage.getDateFrom());
            where.neq("bill_no_", "");
            where.eq("final_", true);
        });

    }

    @Override
    public void output(BookDataList list) throws Exception {
        // Each header's amount is posted as an added amount under its customer code and document
        // date.
        entityH.forEach(item -> {
            var data = new ARAmountData();
            data.setCusCode(item.getCus_code_());
            data.setDate(item.getTb_date_());
            data.setCurrency(rate.DefaultCurrency());
            data.setAddAmount(item.getAmount_());
            list.add(data);
        });
    }
}

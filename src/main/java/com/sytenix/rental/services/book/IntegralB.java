/*
 * Joins effective, finalized expense-record headers to their finished detail lines. It emits each
 * line's integral as a finished amount for the header's customer corporation, limited to the part
 * code when one is set. open runs the query and output drains it by fetch, so the rows are
 * consumed once.
 */
package com.sytenix.rental.services.book;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.book.BatchManager;
import cn.cerc.mis.book.BookDataList;
import cn.cerc.mis.book.IBookSource;

import site.diteng.common.admin.entity.TBStatusEnum;

public class IntegralB implements IBookSource {
    private MysqlQuery query;

    @Override
    public void open(BatchManager manage) {
        query = new MysqlQuery(manage);
        query.add("select h.cus_corp_no_,b.bill_date_,b.integral_,h.expense_standard_ym_");
        query.add(",h.expense_project_");
        query.add("from %s h inner join %s b on h.corp_no_=b.corp_no_ and h.tb_no_=b.tb_no_", "t_expenserecord_h",
                "t_expenserecord_b");
        var where = query.addWhere();
        where.eq("h.corp_no_", manage.getCorpNo());
        if (Utils.isNotEmpty(manage.getPartCode())) {
            where.eq("h.cus_corp_no_", manage.getPartCode());
        }
        where.eq("h.status_", TBStatusEnum.已生效);
        where.eq("h.final_", true);
        // Outside the current month the bill date must fall inside the batch range; in the current
        // month anything from the start date onward counts.
        if (!manage.getBookMonth().equals(new Datetime().getYearMonth())) {
            where.between("b.bill_date_", manage.getDateFrom(), manage.getDateTo());
        } else {
            where.gte("b.bill_date_", manage.getDateFrom());
        }
        where.eq("b.finish_", true);
        where.build();
        query.open();
    }

    @Override
    public void output(BookDataList list) throws Exception {
        while (query.fetch()) {
            var data = new IntegralAmountData();
            data.setObjCode(query.getString("cus_corp_no_"));
            data.setDate(query.getFastDate("bill_date_"));
            // The line's integral is booked as finished, reducing the balance that IntegralH adds
            // header integrals to.
            data.setFinishAmount(query.getDouble("integral_"));
            list.add(data);
        }
    }
}

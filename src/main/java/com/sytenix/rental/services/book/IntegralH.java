/*
 * Builds added-amount postings from effective, finalized expense-record headers, optionally for
 * one customer corporation, using the same book-month date rule as the detail source. For
 * platform-usage-fee headers with a standard month, open also caches two values by document
 * number: the charge's tcoin value and the latest bill date of the header's detail lines. output
 * attaches these as the standard amount and the next expense month. open must run before output,
 * since both caches are filled there.
 */
package com.sytenix.rental.services.book;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.book.BatchManager;
import cn.cerc.mis.book.BookDataList;
import cn.cerc.mis.book.IBookSource;

import com.sytenix.rental.entity.ExpenserecordHEntity;
import com.sytenix.rental.utils.ExpenseRecordTools;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import site.diteng.common.admin.config.ExpenseProjectEnum;
import site.diteng.common.admin.entity.TBStatusEnum;

public class IntegralH implements IBookSource {
    private EntityMany<ExpenserecordHEntity> entityH;
    /**
     * Headers whose charge lookup finds nothing are absent here, and output then uses a standard
     * of 0.0.
     */
    private Map<String, Double> items = new HashMap<>();
    /**
     * Stays empty when no header qualifies, so output then sets no next expense month.
     */
    private Map<String, Datetime> map = new HashMap<>();

    @Override
    public void open(BatchManager manage) {
        entityH = EntityMany.open(manage, ExpenserecordHEntity.class, where -> {
            where.eq("corp_no_", manage.getCorpNo());
            if (Utils.isNotEmpty(manage.getPartCode())) {
                where.eq("cus_corp_no_", manage.getPartCode());
            }
            where.eq("status_", TBStatusEnum.已生效);
            where.eq("final_", true);
            if (!manage.getBookMonth().equals(new Datetime().getYearMonth())) {
                where.between("tb_date_", manage.getDateFrom(), manage.getDateTo());
            } else {
                where.gte("tb_date_", manage.getDateFrom());
            }
        });
        entityH.forEach(t -> {
            if (t.getExpense_project_() == ExpenseProjectEnum.平台使用费 && t.getExpense_standard_ym_().isPresent()) {
                ExpenseRecordTools.getCharges(manage, t.getCus_corp_no_(), t.getExpense_standard_ym_().get())
                        .ifPresent(item -> {
                            items.put(t.getTb_no_(), item.getTcoin_());
                        });
            }
        });

        // Same filter as the loop above, so the date query covers exactly the headers that may
        // carry a standard.
        var tbNos = entityH.stream()
                .filter(t -> t.getExpense_project_() == ExpenseProjectEnum.平台使用费 && t.getExpense_standard_ym_().isPresent())
                .map(ExpenserecordHEntity::getTb_no_)
                .toList();
        if (!Utils.isEmpty(tbNos)) {
            var query = new MysqlQuery(manage);
            // Grouping gives one latest bill date per document, e.g. lines dated April and May
            // make May the next expense month.
            query.add("select tb_no_,max(bill_date_) as bill_date_ from %s", "t_expenserecord_b");
            query.addWhere().eq("corp_no_", manage.getCorpNo()).in("tb_no_", tbNos).build();
            query.add("group by tb_no_");
            query.open();
            this.map = query.records().stream()
                    .collect(Collectors.toMap(t -> t.getString("tb_no_"), t -> t.getDatetime("bill_date_")));
        }
    }

    @Override
    public void output(BookDataList list) throws Exception {
        entityH.forEach(item -> {
            var data = new IntegralAmountData();
            data.setObjCode(item.getCus_corp_no_());
            data.setDate(item.getTb_date_());
            data.setAddAmount(item.getIntegral_());
            // Other expense projects post only their integral, without standard or next-expense
            // values.
            if (item.getExpense_project_() == ExpenseProjectEnum.平台使用费) {
                item.getExpense_standard_ym_().ifPresent(t -> {
                    data.setStandardYM(t);
                    data.setStandard(items.getOrDefault(item.getTb_no_(), 0.0));
                });
                // A header with no detail lines has no map entry and leaves the next expense month
                // unset.
                if (map.get(item.getTb_no_()) != null)
                    data.setNextExpenseYM(map.get(item.getTb_no_()).getYearMonth());
            }
            list.add(data);
        });
    }
}

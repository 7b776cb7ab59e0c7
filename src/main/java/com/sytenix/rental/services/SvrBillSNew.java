package com.sytenix.rental.services;

import static com.sytenix.rental.services.RentalSql.param;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiBillSNew;

/**
 * 平台费用汇总表 of one month: each customer corp's 云豆 in the integral ledger (t_integral_amount)
 * of the month, with its next charge month and the charge standard in force then.
 */
@Component
@Scope("prototype")
public class SvrBillSNew implements ApiBillSNew {

    /**
     * The ledger rows of the month ym_, filtered by the corp's status, payment type, code
     * (obj_code_), owning customer (cus_code_), search text, next charge month, and the sign of the
     * closing balance (end_amount_: 0 equal to, 1 above, 2 below zero). next_standard_ym_ and
     * next_standard_amount_ are the corp's effective standard starting in or before its next
     * charge month.
     */
    @Override
    @Description("平台费用汇总表")
    @DataValidate(value = "ym_", name = "查询年月")
    public DataSet search(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select a.obj_code_,o.ShortName_ as obj_name_,o.PaymentType_ as payment_type_");
        query.add(",o.AppDate_ as init_date_,a.init_amount_,a.add_amount_,a.finish_amount_,a.end_amount_");
        query.add(",a.standard_ym_,a.standard_amount_,a.next_expense_ym_");
        query.add(",c.StartYM_ as next_standard_ym_,c.Tcoin_ as next_standard_amount_");
        query.add("from t_integral_amount a left join ourinfo o on o.CorpNo_=a.obj_code_");
        // Per corp, the latest active (Status_=1) standard starting in or before the next charge
        // month, which is cast to a number to compare with StartYM_. With a next month of 202406
        // and standards starting 202401 and 202407, 202401 is taken. When none qualifies, the c
        // columns are null and the ledger row still shows, as this is a left join.
        query.add("left join charges c on c.CorpNo_=a.obj_code_ and c.StartYM_=(select max(c2.StartYM_)"
                + " from charges c2 where c2.CorpNo_=a.obj_code_ and c2.Status_=1"
                + " and c2.StartYM_<=cast(a.next_expense_ym_ as unsigned))");
        // Ledger rows belong to the handle's corp; obj_code_ is the customer corp they count for.
        param(query, "where a.corp_no_=? and a.ym_=?", handle.getCorpNo(), headIn.getString("ym_"));
        if (headIn.hasValue("status_"))
            param(query, "and o.Status_=?", headIn.getInt("status_"));
        if (headIn.hasValue("payment_type_"))
            param(query, "and o.PaymentType_=?", headIn.getInt("payment_type_"));
        if (headIn.hasValue("obj_code_"))
            param(query, "and a.obj_code_=?", headIn.getString("obj_code_"));
        if (headIn.hasValue("cus_code_"))
            param(query, "and o.OwnerCusCode_=?", headIn.getString("cus_code_"));
        if (headIn.hasValue("next_expense_ym_"))
            param(query, "and a.next_expense_ym_=?", headIn.getString("next_expense_ym_"));
        RentalSql.searchText(query, headIn.getString("search_text_"), "a.obj_code_", "o.ShortName_");
        // Here 2 means below zero; any other code, empty included, leaves the closing balance
        // unfiltered.
        switch (headIn.getString("end_amount_")) {
        case "0" -> query.add("and a.end_amount_=0");
        case "1" -> query.add("and a.end_amount_>0");
        case "2" -> query.add("and a.end_amount_<0");
        default -> {
        }
        }
        query.add("order by a.obj_code_");
        // -1 so the month is not cut at a row count.
        query.setMaximum(-1);
        query.openReadonly();
        return query.setState(1);
    }
}

package com.sytenix.rental.services;

import static com.sytenix.rental.services.RentalSql.param;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiCusExpenseReport;

/**
 * 客户平台费用汇总表: the 云豆 of the integral ledger summed over the corps each customer owns
 * (ourinfo.OwnerCusCode_), and the movements behind it, as {@link SvrCorpExpenseReport} gives them
 * for one corp.
 */
@Component
@Scope("prototype")
public class SvrCusExpenseReport implements ApiCusExpenseReport {

    /**
     * One row per customer owning corps with ledger rows in the months ym_from_ to ym_end_: the
     * number of corps it owns, and the sums over them of the opening balance of each corp's first
     * month there, the amounts added and spent, and the closing balance of each corp's last month.
     * Filtered by customer (cus_code_), search text on the customer, the corps' status, and the
     * sign of the closing balance (end_amount_: 0 equal to, 1 above, -1 below zero).
     */
    @Override
    @Description("客户平台费用汇总表")
    @DataValidates({ @DataValidate(value = "ym_from_", name = "起始年月"), @DataValidate(value = "ym_end_", name = "截止年月") })
    public DataSet search(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select o.OwnerCusCode_ as cus_code_,ifnull(c.ShortName_,o.OwnerCusCode_) as cus_name_");
        // Counts every corp the customer owns in ourinfo, whether or not it has ledger rows in the
        // range or passes the status filter.
        query.add(",(select count(*) from ourinfo x where x.OwnerCusCode_=o.OwnerCusCode_) as corp_num_");
        query.add(",a.obj_code_,a.ym_,a.init_amount_,a.add_amount_,a.finish_amount_,a.end_amount_");
        // The inner join drops ledger rows of corps missing from ourinfo, and the empty owner
        // check those owned by no customer.
        query.add("from t_integral_amount a inner join ourinfo o on o.CorpNo_=a.obj_code_");
        // The customer is looked up among the handle's corp's customers; without a match the name
        // falls back to the code.
        query.add("left join cusinfo c on c.CorpNo_=a.corp_no_ and c.Code_=o.OwnerCusCode_");
        param(query, "where a.corp_no_=? and a.ym_>=? and a.ym_<=? and o.OwnerCusCode_<>''", handle.getCorpNo(),
                headIn.getString("ym_from_"), headIn.getString("ym_end_"));
        if (headIn.hasValue("cus_code_"))
            param(query, "and o.OwnerCusCode_=?", headIn.getString("cus_code_"));
        if (headIn.hasValue("status_"))
            param(query, "and o.Status_=?", headIn.getInt("status_"));
        RentalSql.searchText(query, headIn.getString("search_text_"), "o.OwnerCusCode_", "c.ShortName_", "c.Name_");
        // The loop below relies on this order: by customer, then corp, then month.
        query.add("order by o.OwnerCusCode_,a.obj_code_,a.ym_");
        query.setMaximum(-1);
        query.openReadonly();

        DataSet dataOut = new DataSet();
        String corp = null;
        double corpEnd = 0;
        for (DataRow row : query) {
            // locate also makes the customer's row current for the add calls below.
            if (!dataOut.locate("cus_code_", row.getString("cus_code_"))) {
                dataOut.append();
                dataOut.current().copyValues(row, "cus_code_", "cus_name_", "corp_num_");
            }
            // the rows of a corp come in month order: its first month opens, its last one closes
            if (!row.getString("obj_code_").equals(corp)) {
                corp = row.getString("obj_code_");
                corpEnd = 0;
                add(dataOut, "init_amount_", row.getDouble("init_amount_"));
            }
            // Adding the change from the corp's previous month leaves the corp's last closing
            // balance in the total. Months closing at 100 then 130 add 100, then 30, for 130.
            add(dataOut, "end_amount_", row.getDouble("end_amount_") - corpEnd);
            corpEnd = row.getDouble("end_amount_");
            add(dataOut, "add_amount_", row.getDouble("add_amount_"));
            add(dataOut, "finish_amount_", row.getDouble("finish_amount_"));
        }
        // The sign is tested on the customer's total closing balance.
        SvrCorpExpenseReport.filterEndAmount(dataOut, headIn.getString("end_amount_"));
        dataOut.first();
        return dataOut.setState(1);
    }

    @Description("客户平台费用汇总表的本期增加明细")
    @DataValidates({ @DataValidate(value = "cus_code_", name = "客户编号"), @DataValidate(value = "ym_from_", name = "起始日期"),
            @DataValidate(value = "ym_end_", name = "截止日期") })
    public DataSet getAddAmount(IHandle handle, DataRow headIn) {
        // The details cover every corp the customer owns, whatever its status; a customer owning
        // none gets no rows.
        return SvrCorpExpenseReport.added(handle, corps(handle, headIn.getString("cus_code_")),
                headIn.getDatetime("ym_from_").toDayStart(), headIn.getDatetime("ym_end_").toDayEnd()).setState(1);
    }

    @Description("客户平台费用汇总表的本期减少明细")
    @DataValidates({ @DataValidate(value = "cus_code_", name = "客户编号"), @DataValidate(value = "ym_from_", name = "起始日期"),
            @DataValidate(value = "ym_end_", name = "截止日期") })
    public DataSet getFinishAmount(IHandle handle, DataRow headIn) {
        return SvrCorpExpenseReport.spent(handle, corps(handle, headIn.getString("cus_code_")),
                headIn.getDatetime("ym_from_").toDayStart(), headIn.getDatetime("ym_end_").toDayEnd()).setState(1);
    }

    @Description("客户平台费用汇总表的余额明细")
    @DataValidates({ @DataValidate(value = "cus_code_", name = "客户编号"), @DataValidate(value = "ym_from_", name = "起始日期"),
            @DataValidate(value = "ym_end_", name = "截止日期") })
    public DataSet getEndAmount(IHandle handle, DataRow headIn) {
        // The opening sums the ledger openings of all the customer's corps.
        return SvrCorpExpenseReport.balance(handle, corps(handle, headIn.getString("cus_code_")),
                headIn.getDatetime("ym_from_").toDayStart(), headIn.getDatetime("ym_end_").toDayEnd());
    }

    private static void add(DataSet dataOut, String field, double value) {
        // Rounded to 4 decimals at each addition.
        dataOut.setValue(field, Utils.roundTo(dataOut.getDouble(field) + value, -4));
    }

    /** The corps the customer owns. */
    private static List<String> corps(IHandle handle, String cusCode) {
        MysqlQuery query = new MysqlQuery(handle);
        // Corps are found by owner code alone, with no filter on the handle's corp.
        param(query, "select CorpNo_ from ourinfo where OwnerCusCode_=?", cusCode);
        query.setMaximum(-1);
        query.openReadonly();
        List<String> items = new ArrayList<>();
        for (DataRow row : query)
            items.add(row.getString("CorpNo_"));
        return items;
    }
}

package com.sytenix.rental.services;

import static com.sytenix.rental.services.RentalSql.param;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.TBStatusEnum;
import site.diteng.csp.api.ApiExpenseReceive;

/**
 * 平台费用预收账款表: the platform fees the customer corps have been billed for, spread over the
 * months their bill lines fall in.
 */
@Component
@Scope("prototype")
public class SvrExpenseReceive implements ApiExpenseReceive {
    /**
     * ym_ itself and the twelve months after it.
     */
    private static final int MONTHS = 13;

    /**
     * One row per corp with lines of effective bills in the month ym_ or the twelve after it:
     * expense_amountN_ is the amount of its lines in the month N after ym_ (0 being ym_ itself).
     * Filtered by the corp's status, payment type, code (obj_code_), owning customer (cus_code_) and
     * search text.
     */
    @Override
    @Description("平台费用预收账款表")
    @DataValidate(value = "ym_", name = "查询年月")
    public DataSet search(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        Datetime from = new Datetime(headIn.getString("ym_")).toMonthBof();
        // For example, ym_ a January gives the first day of that January through the last day of
        // the next January.
        Datetime to = from.inc(Datetime.DateType.Month, MONTHS - 1).toMonthEof();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select h.cus_corp_no_ as obj_code_,o.ShortName_ as obj_name_,o.PaymentType_ as payment_type_");
        // The month is formatted as yyyyMM, the same form as the ym_ asked for, so it can be
        // parsed back for the offset.
        query.add(",o.AppDate_ as init_date_,date_format(b.bill_date_,'%Y%m') as ym_,sum(b.amount_) as amount_");
        query.add("from t_expenserecord_b b inner join t_expenserecord_h h on h.corp_no_=b.corp_no_ and h.tb_no_=b.tb_no_");
        query.add("left join ourinfo o on o.CorpNo_=h.cus_corp_no_");
        param(query, "where b.corp_no_=? and h.status_=? and b.bill_date_ between ? and ?", handle.getCorpNo(),
                TBStatusEnum.已生效.ordinal(), from, to);
        if (headIn.hasValue("status_"))
            param(query, "and o.Status_=?", headIn.getInt("status_"));
        if (headIn.hasValue("payment_type_"))
            param(query, "and o.PaymentType_=?", headIn.getInt("payment_type_"));
        if (headIn.hasValue("obj_code_"))
            param(query, "and h.cus_corp_no_=?", headIn.getString("obj_code_"));
        if (headIn.hasValue("cus_code_"))
            param(query, "and o.OwnerCusCode_=?", headIn.getString("cus_code_"));
        RentalSql.searchText(query, headIn.getString("search_text_"), "h.cus_corp_no_", "o.ShortName_");
        query.add("group by h.cus_corp_no_,o.ShortName_,o.PaymentType_,o.AppDate_,ym_");
        query.add("order by h.cus_corp_no_,ym_");
        query.setMaximum(-1);
        query.openReadonly();

        DataSet dataOut = new DataSet();
        for (DataRow row : query) {
            // Each corp gets one output row, however many month rows the query returns for it.
            if (!dataOut.locate("obj_code_", row.getString("obj_code_"))) {
                dataOut.append();
                dataOut.current().copyValues(row, "obj_code_", "obj_name_", "payment_type_", "init_date_");
                // All thirteen months start at 0, so a month without lines reads 0 rather than
                // empty.
                for (int i = 0; i < MONTHS; i++)
                    dataOut.setValue(String.format("expense_amount%d_", i), 0);
            }
            // The offset is 0 to 12, because bill_date_ lies within the range. The month three
            // after ym_ goes to expense_amount3_.
            int offset = new Datetime(row.getString("ym_")).subtract(Datetime.DateType.Month, from);
            String field = String.format("expense_amount%d_", offset);
            dataOut.setValue(field, Utils.roundTo(dataOut.getDouble(field) + row.getDouble("amount_"), -4));
        }
        dataOut.first();
        return dataOut.setState(1);
    }
}

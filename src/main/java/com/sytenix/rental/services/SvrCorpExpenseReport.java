package com.sytenix.rental.services;

import static com.sytenix.rental.services.RentalSql.param;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.TBStatusEnum;
import site.diteng.csp.api.ApiCorpExpenseReport;

/**
 * 平台费用汇总表 over a range of months, by customer corp: the 云豆 the integral ledger
 * (t_integral_amount) holds, and the movements behind it. The movements are those the integral
 * books count: the integral of effective, final bills by bill date (added) and the integral of
 * their used lines by line date (spent).
 */
@Component
@Scope("prototype")
public class SvrCorpExpenseReport implements ApiCorpExpenseReport {

    /**
     * One row per corp with ledger rows in the months ym_from_ to ym_end_: the opening balance of
     * its first month there, the sums added and spent, and the closing balance of its last month.
     * Filtered by the corp's status, payment type, code, owning customer, search text, and the sign
     * of the closing balance (end_amount_: 0 equal to, 1 above, -1 below zero).
     */
    @Override
    @Description("平台费用汇总表（按帐套）")
    @DataValidates({ @DataValidate(value = "ym_from_", name = "起始年月"), @DataValidate(value = "ym_end_", name = "截止年月") })
    public DataSet search(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select a.obj_code_,a.ym_,a.init_amount_,a.add_amount_,a.finish_amount_,a.end_amount_");
        query.add(",o.ShortName_ as obj_name_,o.PaymentType_ as payment_type_,o.AppDate_ as init_date_");
        query.add("from t_integral_amount a left join ourinfo o on o.CorpNo_=a.obj_code_");
        // Both month bounds are inclusive.
        param(query, "where a.corp_no_=? and a.ym_>=? and a.ym_<=?", handle.getCorpNo(),
                headIn.getString("ym_from_"), headIn.getString("ym_end_"));
        if (headIn.hasValue("status_"))
            param(query, "and o.Status_=?", headIn.getInt("status_"));
        if (headIn.hasValue("payment_type_"))
            param(query, "and o.PaymentType_=?", headIn.getInt("payment_type_"));
        if (headIn.hasValue("obj_code_"))
            param(query, "and a.obj_code_=?", headIn.getString("obj_code_"));
        if (headIn.hasValue("cus_code_"))
            param(query, "and o.OwnerCusCode_=?", headIn.getString("cus_code_"));
        RentalSql.searchText(query, headIn.getString("search_text_"), "a.obj_code_", "o.ShortName_");
        query.add("order by a.obj_code_,a.ym_");
        query.setMaximum(-1);
        query.openReadonly();

        DataSet dataOut = new DataSet();
        for (DataRow row : query) {
            // Rows come by corp then month, so a corp's first row is its first month and gives the
            // opening balance. locate also makes the corp's row current, which the setValue calls
            // below depend on.
            if (!dataOut.locate("obj_code_", row.getString("obj_code_"))) {
                dataOut.append();
                dataOut.current().copyValues(row, "obj_code_", "obj_name_", "payment_type_", "init_date_",
                        "init_amount_");
            }
            // Rounded to 4 decimals at each step so double error does not build up over the
            // months.
            dataOut.setValue("add_amount_", Utils.roundTo(dataOut.getDouble("add_amount_") + row.getDouble("add_amount_"), -4));
            dataOut.setValue("finish_amount_",
                    Utils.roundTo(dataOut.getDouble("finish_amount_") + row.getDouble("finish_amount_"), -4));
            // Overwritten each month, leaving the closing balance of the corp's last month in the
            // range.
            dataOut.setValue("end_amount_", row.getDouble("end_amount_"));
        }
        // Filtered after summing, so the sign tested is the range's closing balance, not that of
        // each month.
        filterEndAmount(dataOut, headIn.getString("end_amount_"));
        dataOut.first();
        return dataOut.setState(1);
    }

    @Description("平台费用汇总表的本期增加明细")
    @DataValidates({ @DataValidate(value = "obj_code_", name = "帐套编号"), @DataValidate(value = "ym_from_", name = "起始日期"),
            @DataValidate(value = "ym_end_", name = "截止日期") })
    public DataSet getAddAmount(IHandle handle, DataRow headIn) {
        // Though named ym_, these are read as dates; toDayStart and toDayEnd make both days count
        // in full.
        MysqlQuery query = added(handle, List.of(headIn.getString("obj_code_")),
                headIn.getDatetime("ym_from_").toDayStart(), headIn.getDatetime("ym_end_").toDayEnd());
        return query.setState(1);
    }

    @Description("平台费用汇总表的本期减少明细")
    @DataValidates({ @DataValidate(value = "obj_code_", name = "帐套编号"), @DataValidate(value = "ym_from_", name = "起始日期"),
            @DataValidate(value = "ym_end_", name = "截止日期") })
    public DataSet getFinishAmount(IHandle handle, DataRow headIn) {
        MysqlQuery query = spent(handle, List.of(headIn.getString("obj_code_")),
                headIn.getDatetime("ym_from_").toDayStart(), headIn.getDatetime("ym_end_").toDayEnd());
        return query.setState(1);
    }

    /**
     * The movements of the corp obj_code_ between the dates ym_from_ and ym_end_, in date order
     * after an opening row (tb_no_ "（期初余额）"), each with the running balance in end_amount_;
     * the head holds the opening (init_amount_) and closing (end_amount_) balances.
     */
    @Override
    @Description("平台费用汇总表的余额明细")
    @DataValidates({ @DataValidate(value = "obj_code_", name = "帐套编号"), @DataValidate(value = "ym_from_", name = "起始日期"),
            @DataValidate(value = "ym_end_", name = "截止日期") })
    public DataSet getEndAmount(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        return balance(handle, List.of(headIn.getString("obj_code_")), headIn.getDatetime("ym_from_").toDayStart(),
                headIn.getDatetime("ym_end_").toDayEnd());
    }

    /** Keeps the rows whose closing balance is 0 (code "0"), above (1) or below (-1 or 2) zero. */
    static void filterEndAmount(DataSet dataOut, String code) {
        if (Utils.isEmpty(code))
            return;
        // A code that is not a number throws NumberFormatException. Any code but 0 and 1 keeps the
        // rows below zero, so both -1 and 2 work.
        int sign = Integer.parseInt(code);
        dataOut.records().removeIf(row -> {
            double value = row.getDouble("end_amount_");
            return switch (sign) {
            // An exact comparison; the sums were rounded to 4 decimals.
            case 0 -> value != 0;
            case 1 -> value <= 0;
            default -> value >= 0;
            };
        });
    }

    /** The effective, final bills of the corps dated between the two moments. */
    static MysqlQuery added(IHandle handle, List<String> corps, Datetime from, Datetime to) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select h.tb_no_,h.tb_date_,h.tb_date_ as bill_date_,h.subject_,h.expense_project_,h.integral_");
        query.add(",h.remark_,h.cus_corp_no_,ifnull(o.ShortName_,h.cus_corp_no_) as cus_corp_name_");
        query.add("from t_expenserecord_h h left join ourinfo o on o.CorpNo_=h.cus_corp_no_");
        // The status is compared to the ordinal of 已生效, so the order of the enum's constants must
        // match the stored numbers. between includes both moments.
        param(query, "where h.corp_no_=? and h.status_=? and h.final_=1 and h.tb_date_ between ? and ?",
                handle.getCorpNo(), TBStatusEnum.已生效.ordinal(), from, to);
        RentalSql.in(query, "h.cus_corp_no_", corps);
        query.add("order by h.tb_date_,h.tb_no_");
        query.setMaximum(-1);
        query.openReadonly();
        // bill_date_ repeats tb_date_ so added and spent rows share one date field for the sort in
        // balance; both become dates only after the query.
        return RentalSql.dates(query, "tb_date_", "bill_date_");
    }

    /** The used lines of the effective, final bills of the corps, dated between the two moments. */
    static MysqlQuery spent(IHandle handle, List<String> corps, Datetime from, Datetime to) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select b.tb_no_,b.it_,b.bill_date_,b.subject_,h.expense_project_,b.integral_,b.remark_");
        query.add(",h.cus_corp_no_,ifnull(o.ShortName_,h.cus_corp_no_) as cus_corp_name_");
        // The head decides status, final flag and customer; the line decides its own finish_ flag
        // and date.
        query.add("from t_expenserecord_b b inner join t_expenserecord_h h on h.corp_no_=b.corp_no_ and h.tb_no_=b.tb_no_");
        query.add("left join ourinfo o on o.CorpNo_=h.cus_corp_no_");
        param(query, "where b.corp_no_=? and h.status_=? and h.final_=1 and b.finish_=1 and b.bill_date_ between ? and ?",
                handle.getCorpNo(), TBStatusEnum.已生效.ordinal(), from, to);
        RentalSql.in(query, "h.cus_corp_no_", corps);
        query.add("order by b.bill_date_,b.tb_no_,b.it_");
        query.setMaximum(-1);
        query.openReadonly();
        return RentalSql.dates(query, "bill_date_");
    }

    /**
     * The movements of the corps between the two moments after their opening balance: the sum of
     * the ledger's opening balances of the first moment's month plus the movements of that month
     * before it.
     */
    static DataSet balance(IHandle handle, List<String> corps, Datetime from, Datetime to) {
        // The opening is the ledger's opening of the month of from, plus what moved in that month
        // before from. With from at the start of the 10th, the movements from the 1st to the last
        // second of the 9th are added.
        Datetime monthStart = from.toMonthBof();
        MysqlQuery ledger = new MysqlQuery(handle);
        // ifnull gives 0 when no ledger row matches, and an empty corp list matches none.
        param(ledger, "select ifnull(sum(init_amount_),0) as init_amount_ from t_integral_amount where corp_no_=? and ym_=?",
                handle.getCorpNo(), monthStart.getYearMonth());
        RentalSql.in(ledger, "obj_code_", corps);
        ledger.openReadonly();
        double opening = ledger.getDouble("init_amount_");
        // When from is the month's first moment, the ledger's opening stands alone.
        if (from.after(monthStart)) {
            // One second earlier, since between is inclusive; a movement at from itself is then
            // counted only among the moves below.
            Datetime before = from.inc(Datetime.DateType.Second, -1);
            for (DataRow row : added(handle, corps, monthStart, before))
                opening += row.getDouble("integral_");
            for (DataRow row : spent(handle, corps, monthStart, before))
                opening -= row.getDouble("integral_");
        }
        opening = Utils.roundTo(opening, -4);

        List<DataRow> moves = new ArrayList<>();
        for (DataRow row : added(handle, corps, from, to)) {
            DataRow item = new DataRow().copyValues(row, "tb_no_", "bill_date_", "subject_", "expense_project_",
                    "remark_", "cus_corp_name_");
            item.setValue("add_amount_", row.getDouble("integral_"));
            moves.add(item);
        }
        for (DataRow row : spent(handle, corps, from, to)) {
            DataRow item = new DataRow().copyValues(row, "tb_no_", "it_", "bill_date_", "subject_", "expense_project_",
                    "remark_", "cus_corp_name_");
            item.setValue("finish_amount_", row.getDouble("integral_"));
            moves.add(item);
        }
        // Dates were cut to days and List.sort is stable, so within one day added rows stay ahead
        // of spent ones, each in their query order.
        moves.sort(Comparator.comparing((DataRow row) -> row.getDatetime("bill_date_")));

        DataSet dataOut = new DataSet();
        // The opening row comes first, its end_amount_ equal to the opening.
        dataOut.append();
        dataOut.setValue("tb_no_", Lang.as("（期初余额）"));
        dataOut.setValue("init_amount_", opening);
        dataOut.setValue("end_amount_", opening);
        double balance = opening;
        for (DataRow item : moves) {
            // Each move carries only one of the two amounts; the balance is rounded to 4 decimals
            // at each step.
            balance = Utils.roundTo(balance + item.getDouble("add_amount_") - item.getDouble("finish_amount_"), -4);
            dataOut.append();
            dataOut.current().copyValues(item);
            dataOut.setValue("end_amount_", balance);
        }
        // With no moves, opening and closing are equal.
        dataOut.head().setValue("init_amount_", opening).setValue("end_amount_", balance);
        dataOut.first();
        return dataOut.setState(1);
    }
}

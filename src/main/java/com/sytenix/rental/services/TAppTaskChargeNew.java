package com.sytenix.rental.services;

import static com.sytenix.rental.services.RentalSql.fail;
import static com.sytenix.rental.services.RentalSql.param;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import com.sytenix.rental.entity.Charges;
import com.sytenix.rental.entity.ExpenserecordHEntity;
import com.sytenix.rental.services.book.IntegralLedger;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.config.ExpenseProjectEnum;
import site.diteng.common.admin.entity.TBStatusEnum;
import site.diteng.common.admin.other.TBType;

/**
 * Makes the platform usage bills of the customer corps from their charge standards (charges): a
 * standard gives the yearly amount (PayStandard_) and 云豆 (Tcoin_), and a bill made from it pays for
 * twelve months, one line a month.
 */
@Component
@Scope("prototype")
public class TAppTaskChargeNew {
    /**
     * One bill always covers this many months: it sets the number of lines, the divisor of the
     * even split and the end month (start plus 11).
     */
    private static final int MONTHS = 12;

    /**
     * Makes, for the month ym_, the platform usage bill of the customer corp cus_corp_no_ from the
     * effective standard in force in that month (the latest starting in or before it). The lines of
     * the corp's bills that are not void tell how far it is paid: the month of the last one is its
     * next charge month, and a bill is made only in or after that month; the new bill's twelve
     * lines start in the month after the last paid one, or in ym_ when that is later. The amount and
     * 云豆 are spread evenly over the lines, the last taking what rounding leaves. The bill takes
     * effect at once and the corp's integral ledger is rebuilt. tb_no_ is the new bill.
     */
    @Description("自动生成帐套月账单")
    @DataValidates({ @DataValidate(value = "ym_", name = "年月"), @DataValidate(value = "cus_corp_no_", name = "帐套代码") })
    public DataSet autoMakeCharging(IHandle handle, DataRow headIn) throws Exception {
        String ym = headIn.getString("ym_");
        String cusCorpNo = headIn.getString("cus_corp_no_");
        DataRow corp = SvrExpenseNew.corp(handle, cusCorpNo);
        if (corp == null)
            return fail(Lang.as("帐套 %s 不存在"), cusCorpNo);

        MysqlQuery standard = new MysqlQuery(handle);
        // Integer.parseInt throws NumberFormatException when ym is not numeric. Only effective
        // standards starting in or before ym are read.
        param(standard, "select * from charges where CorpNo_=? and StartYM_<=? and Status_=?", cusCorpNo,
                Integer.parseInt(ym), Charges.StatusEnum.已生效.ordinal());
        // Newest start month first, and only one row is kept, so the standard in force in ym wins
        // over older ones.
        standard.add("order by StartYM_ desc");
        standard.setMaximum(1);
        standard.openReadonly();
        if (standard.eof())
            return fail(Lang.as("帐套 %s 没有 %s 及之前生效的收费标准"), cusCorpNo, ym);
        if (standard.getBoolean("Free_"))
            return fail(Lang.as("帐套 %s 的收费标准为免除费用，不生成账单"), cusCorpNo);

        MysqlQuery paid = new MysqlQuery(handle);
        // Only the issuing corp's non-void platform-usage bills of this customer count. With none,
        // max() gives no value and the bill starts at ym.
        param(paid, "select max(b.bill_date_) as bill_date_ from t_expenserecord_b b inner join t_expenserecord_h h"
                + " on h.corp_no_=b.corp_no_ and h.tb_no_=b.tb_no_"
                + " where h.corp_no_=? and h.cus_corp_no_=? and h.expense_project_=? and h.status_<>?",
                handle.getCorpNo(), cusCorpNo, ExpenseProjectEnum.平台使用费.ordinal(), TBStatusEnum.已作废.ordinal());
        paid.openReadonly();
        Datetime start = new Datetime(ym);
        if (paid.hasValue("bill_date_")) {
            String nextYM = paid.getDatetime("bill_date_").getYearMonth();
            // Both strings are yyyyMM, so string order is month order. If the last paid line is
            // 202406, ym 202405 is refused and ym 202406 is accepted.
            if (ym.compareTo(nextYM) < 0)
                return fail(Lang.as("帐套 %s 的下次收费年月为 %s，%s 不需要生成账单"), cusCorpNo, nextYM, ym);
            // With the last line in 202406, start is 202407; with ym 202409, start stays 202409
            // and 202407 to 202408 get no line.
            Datetime after = paid.getDatetime("bill_date_").toMonthBof().inc(Datetime.DateType.Month, 1);
            if (after.after(start))
                start = after;
        }

        double amount = standard.getDouble("PayStandard_");
        double integral = standard.getDouble("Tcoin_");
        String tbNo;
        Datetime now = new Datetime();
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery head = new MysqlQuery(handle);
            head.add("select * from t_expenserecord_h where 1=0");
            head.open();
            head.append();
            tbNo = SvrExpenseNew.newTBNo(handle, now);
            // For a start of 202407 the end is 202506, the month of the twelfth line.
            Datetime end = start.inc(Datetime.DateType.Month, MONTHS - 1);
            head.setValue("corp_no_", handle.getCorpNo());
            head.setValue("tb_no_", tbNo);
            head.setValue("tb_", TBType.BY.name());
            // The bill date is the first of ym even when start is a later month.
            head.setValue("tb_date_", new Datetime(ym).toMonthBof());
            head.setValue("cus_code_", corp.getString("OwnerCusCode_"));
            head.setValue("cus_corp_no_", cusCorpNo);
            head.setValue("subject_", String.format(Lang.as("%s-%s 平台使用费"), start.getYearMonth(), end.getYearMonth()));
            head.setValue("expense_project_", ExpenseProjectEnum.平台使用费);
            // Records which standard the bill was made from; its key is the corp and this start
            // month.
            head.setValue("expense_standard_ym_", standard.getString("StartYM_"));
            head.setValue("amount_", amount);
            head.setValue("integral_", integral);
            head.setValue("record_type_", ExpenserecordHEntity.RecordTypeEnum.自动生成);
            head.setValue("status_", TBStatusEnum.已生效);
            head.setValue("final_", true);
            SvrExpenseNew.stamp(handle, head, now, true);
            head.post();

            MysqlQuery body = new MysqlQuery(handle);
            body.add("select * from t_expenserecord_b where 1=0");
            // Appended lines are written only at body.save(), inside the same transaction as the
            // head.
            body.setBatchSave(true);
            body.open();
            // For an amount of 1000, eleven lines take 83.33 and the last takes 1000 - 916.63 =
            // 83.37, so the lines always sum to the amount.
            double monthAmount = Utils.roundTo(amount / MONTHS, -2);
            double monthIntegral = Utils.roundTo(integral / MONTHS, -2);
            for (int i = 0; i < MONTHS; i++) {
                Datetime month = start.inc(Datetime.DateType.Month, i);
                boolean last = i == MONTHS - 1;
                body.append();
                body.setValue("corp_no_", handle.getCorpNo());
                body.setValue("tb_no_", tbNo);
                body.setValue("it_", i + 1);
                body.setValue("bill_date_", month);
                body.setValue("subject_", String.format(Lang.as("%s 平台使用费"), month.getYearMonth()));
                // The final rounding drops the floating-point residue of the subtraction.
                body.setValue("amount_", last ? Utils.roundTo(amount - monthAmount * (MONTHS - 1), -4) : monthAmount);
                body.setValue("integral_",
                        last ? Utils.roundTo(integral - monthIntegral * (MONTHS - 1), -4) : monthIntegral);
                body.setValue("finish_", false);
            }
            body.save();
            // The head and all twelve lines are committed together only after every line is saved.
            tx.commit();
        }
        // This runs after the commit, so the ledger sees the new bill; months from ym through the
        // current one are recomputed.
        IntegralLedger.rebuild(handle, cusCorpNo, new Datetime(ym));
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("tb_no_", tbNo);
        return dataOut.setState(1);
    }
}

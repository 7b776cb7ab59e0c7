/*
 * Tests the charges service against one account whose application date is moved to the first day
 * of the month three months back. Before each test, setUp clears the account's bills, history log
 * and user messages, so the counts and logs asserted afterwards come only from that run. The
 * helpers insert charge standards, payments and expenses dated by a month offset from now, and
 * they read each month's checkout row back as one space-joined string. The three tests cover the
 * recalculation of monthly balances, the pending-only rules for examining, changing, deleting and
 * voiding records, and the maintenance of standards with its history log.
 */
package com.sytenix.rental.services;

import static com.sytenix.rental.forms.RentalRows.number;
import static com.sytenix.rental.forms.RentalRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;

import com.sytenix.TestContext;
import com.sytenix.rental.forms.RentalRows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules of the charges service on account I10R01, opened three months ago. */
class TAppChargeTest {
    private static final String CORP = "I10R01";
    private IHandle handle;
    private TAppCharge app;

    @BeforeEach
    void setUp() throws Exception {
        RentalRows.account(CORP, "I10规则");
        // Recalculation starts from the application date, so months -3 through 0 are rebuilt,
        // which is the 4 that Months_ reports.
        TestContext.exec("update ourinfo set AppDate_=? where CorpNo_=?", date(-3), CORP);
        // The like patterns match any log or message naming the account, so records left by
        // earlier runs do not inflate the counts checked below.
        TestContext.exec("delete from t_expenserecord_h where cus_corp_no_=?", CORP);
        TestContext.exec("delete from s_history where Log_ like ?", "%CorpNo_=" + CORP + "%");
        TestContext.exec("delete from s_user_message where Content_ like ?", "%" + CORP + "%");
        handle = TestContext.handle("000000");
        app = SpringBean.get(TAppCharge.class);
    }

    /**
     * The current year-month shifted by the given number of months, for example -3 for the month
     * of the application date.
     */
    private static String ym(int months) {
        return new Datetime().inc(Datetime.DateType.Month, months).getYearMonth();
    }

    /**
     * The first day of the shifted month, so every record a helper inserts falls inside the month
     * the helper is asked for.
     */
    private static String date(int months) {
        return new Datetime().inc(Datetime.DateType.Month, months).toMonthBof().getDate();
    }

    /**
     * Inserts an active standard (Status_ 1) whose PayStandard_ and Tcoin_ are both the given
     * amount.
     */
    private static void standard(int months, double tcoin, boolean free) throws Exception {
        TestContext.exec("insert into charges (CorpNo_,StartYM_,PayStandard_,Tcoin_,Status_,Free_,AppUser_,AppDate_,"
                + "UpdateUser_,UpdateDate_) values (?,?,?,?,1,?,'t',now(),'t',now())", CORP, ym(months), tcoin, tcoin,
                free);
    }

    /**
     * The UID of the new payment is read back as the corp's largest UID_, which relies on UIDs
     * growing with each insert.
     */
    private static String pay(int months, double tcoin, int status) throws Exception {
        TestContext.exec("insert into payrecord (CorpNo_,PayDate_,PayTcoin_,Status_) values (?,?,?,?)", CORP,
                date(months), tcoin, status);
        return value("select max(UID_) from payrecord where CorpNo_=?", CORP);
    }

    /**
     * Status_ is given by the caller: 0 for pending, 1 for examined and 2 for void, as the tests
     * below use them.
     */
    private static String expense(int months, double tcoin, int status) throws Exception {
        TestContext.exec("insert into expenserecord (CorpNo_,ExpenseDate_,ExpenseTcoin_,Status_) values (?,?,?,?)", CORP,
                date(months), tcoin, status);
        return value("select max(UID_) from expenserecord where CorpNo_=?", CORP);
    }

    /** InitAmount_ InAmount_ OutAmount_ EndAmount_ CharsgeYM_ Tcoin_ PaymentDate_ Free_ of the month. */
    private static String month(int months) throws Exception {
        // Adding 0e0 turns the decimal columns into doubles, so 100 prints as "100" and not with
        // trailing zeros, and Free_+0 prints the flag as 0 or 1. A month without a row gives null.
        return value("select concat_ws(' ',InitAmount_+0e0,InAmount_+0e0,OutAmount_+0e0,EndAmount_+0e0,CharsgeYM_,"
                + "Tcoin_+0e0,PaymentDate_,Free_+0) from checkoutrecord where CorpNo_=? and CheckOutYM_=?", CORP,
                ym(months));
    }

    @Test
    void recalculationCarriesTheBalanceAndTheStandardInForceOverTheMonths() throws Exception {
        standard(-3, 1100, false);
        standard(-1, 800, true);
        // The worked balances are: month -3 is 0 + 100 = 100, and month -2 is 100 - 30 = 70. The
        // pending payment of 999 and the void expense of 77 change neither balance.
        pay(-3, 100, 1);
        pay(-2, 999, 0); // pending: not counted
        expense(-2, 30, 1);
        expense(-1, 77, 2); // void: not counted
        // This row lies before the application date, and after recalculation month(-10) is
        // expected to read null.
        TestContext.exec("insert into checkoutrecord (CorpNo_,CheckOutYM_,InitAmount_,InAmount_,OutAmount_,EndAmount_)"
                + " values (?,?,0,0,0,5)", CORP, ym(-10));

        DataSet dataOut = app.callCharge(handle, DataRow.of("CorpNo_", CORP));
        assertTrue(dataOut.isOk());
        assertEquals(4, dataOut.getInt("Months_"));
        assertEquals("0 100 0 100 " + ym(-3) + " 1100 " + ym(-1) + " 0", month(-3));
        assertEquals("100 0 30 70 " + ym(-3) + " 1100 " + ym(-1) + " 0", month(-2));
        // the next payment after the last standard is a year after it
        assertEquals("70 0 0 70 " + ym(-1) + " 800 " + ym(11) + " 1", month(-1));
        assertEquals("70 0 0 70 " + ym(-1) + " 800 " + ym(11) + " 1", month(0));
        assertEquals(null, month(-10));
        // Recalculation is expected to send exactly one completion message to the admin user.
        assertEquals(1, number("select count(*) from s_user_message where UserCode_='admin' and Content_=?",
                "帐套 " + CORP + " 的账单回算完成"));
    }

    @Test
    void onlyPendingRecordsAreExaminedChangedOrDeletedAndVoidingGivesTheAmountBack() throws Exception {
        // A pending expense of 40 this month leaves the balance untouched until it is examined,
        // after which the month ends at -40.
        String e1 = expense(0, 40, 0);
        assertTrue(app.ExpenseExamine(handle, DataRow.of("UID_", e1, "CorpNo_", CORP)).isOk());
        assertEquals(-40, number("select EndAmount_ from checkoutrecord where CorpNo_=? and CheckOutYM_=?", CORP, ym(0)));
        // Once examined, the record is no longer pending, so a second examination, a change and a
        // delete are each refused with their own message.
        assertEquals("只有待审核的消费记录才可以审核",
                app.ExpenseExamine(handle, DataRow.of("UID_", e1, "CorpNo_", CORP)).message());
        assertEquals("消费记录已审核或作废，不可修改",
                app.ExpenseModify(handle, DataRow.of("UID_", e1, "ExpenseTcoin_", "1")).message());
        assertEquals("消费记录已审核或作废，不可删除", app.ExpenseDelete(handle, DataRow.of("UID_", e1)).message());
        // the expense belongs to another account
        assertEquals("找不到消费记录 " + e1, app.ExpenseCancel(handle, DataRow.of("UID_", e1, "CorpNo_", "I10R99")).message());
        // Voiding an examined expense is allowed, and it gives its 40 back, so the month returns
        // to 0.
        assertTrue(app.ExpenseCancel(handle, DataRow.of("UID_", e1, "CorpNo_", CORP)).isOk());
        // Without CorpNo_, the already-voided state is reported rather than a not-found message.
        assertEquals("消费记录已作废", app.ExpenseCancel(handle, DataRow.of("UID_", e1)).message());
        assertEquals(0, number("select EndAmount_ from checkoutrecord where CorpNo_=? and CheckOutYM_=?", CORP, ym(0)));

        // a payment is examined through Modify with Status_ 1, changing only the fields given
        String p1 = pay(0, 60, 0);
        // ExpenseAppend checks that the amount is a number before it stores anything.
        assertEquals("消费金额 abc 不是数字",
                app.ExpenseAppend(handle, DataRow.of("CorpNo_", CORP, "ExpenseTcoin_", "abc")).message());
        assertTrue(app.Modify(handle, DataRow.of("UID_", p1, "PayTcoin_", 65, "Remark_", "I10审", "Status_", 1)).isOk());
        // PayTcoin_ is read without the 0e0 conversion, so it prints with the column's four
        // decimals.
        assertEquals("1 65.0000 I10审",
                value("select concat_ws(' ',Status_,PayTcoin_,Remark_) from payrecord where UID_=?", p1));
        // The examined payment of 65 becomes the balance, since nothing else is left in the month.
        assertEquals(65, app.QueryCharge(handle, DataRow.of("CorpNo_", CORP)).getDouble("EndAmount_"));
        assertEquals("缴费记录已审核或作废，不可修改", app.Modify(handle, DataRow.of("UID_", p1, "Status_", 1)).message());
        assertEquals("缴费记录已审核或作废，不可删除", app.Delete(handle, DataRow.of("UID_", p1)).message());
        // Unlike a change or a delete, voiding an examined payment is accepted, and it takes the
        // 65 back off the balance.
        assertTrue(app.PayCancel(handle, DataRow.of("UID_", p1)).isOk());
        assertEquals(0, app.QueryCharge(handle, DataRow.of("CorpNo_", CORP)).getDouble("EndAmount_"));
        assertEquals("帐套 I10R99 不存在", app.QueryCharge(handle, DataRow.of("CorpNo_", "I10R99")).message());
    }

    @Test
    void standardsAreOnePerMonthAndTheirChangesAreLogged() throws Exception {
        // StartYM_ must be six digits in yyyyMM form, and this format check is made on an account
        // that exists.
        assertEquals("起始年月 2024-3 有误，应为 yyyyMM",
                app.ChargesAppend(handle, DataRow.of("CorpNo_", CORP, "StartYM_", "2024-3")).message());
        assertEquals("帐套 I10R99 不存在",
                app.ChargesAppend(handle, DataRow.of("CorpNo_", "I10R99", "StartYM_", "202403")).message());
        assertTrue(app.ChargesAppend(handle, DataRow.of("CorpNo_", CORP, "StartYM_", "202403", "PayStandard_", 900,
                "Tcoin_", 900)).isOk());
        assertTrue(app.ChargesAppend(handle, DataRow.of("CorpNo_", CORP, "StartYM_", "202503", "PayStandard_", 600,
                "Tcoin_", 600)).isOk());
        String uid = value("select UID_ from charges where CorpNo_=? and StartYM_=202503", CORP);
        // Moving the 202503 standard onto 202403 is refused because each month may hold only one
        // standard per account.
        assertEquals("帐套 " + CORP + " 已有起始年月为 202403 的收费标准",
                app.Maintain(handle, DataRow.of("UID_", uid, "StartYM_", "202403", "Tcoin_", 1)).message());

        // a standard under which a final platform usage bill charged is final
        TestContext.exec("insert into t_expenserecord_h (corp_no_,tb_no_,cus_corp_no_,expense_standard_ym_,final_)"
                + " values ('000000','I10BY1',?,'202403',1)", CORP);
        // Only the 202403 standard was charged by a final bill, so it is the first row, marked
        // final, and the 202503 one follows without the mark.
        DataSet list = app.Standard2(handle, DataRow.of("CorpNo_", CORP));
        assertTrue(list.getBoolean("Final_"));
        list.next();
        assertFalse(list.getBoolean("Final_"));

        assertTrue(app.ChargesDelete(handle, DataRow.of("UID_", uid)).isOk());
        // After the delete the UID no longer matches any standard, so a second delete reports it
        // as not found.
        assertEquals("没有找到UID为" + uid + "的收费标准", app.ChargesDelete(handle, DataRow.of("UID_", uid)).message());
        // Both the append and the delete are logged with the key fields, and the append also logs
        // the values stored, including the default Status_ 1 and Free_ false. The entries are
        // joined in UID order.
        assertEquals("[运营管理] charges 新增 CorpNo_=" + CORP + ", StartYM_=202503: PayStandard_=600, Tcoin_=600,"
                + " Status_=1, Free_=false|[运营管理] charges 删除 CorpNo_=" + CORP + ", StartYM_=202503",
                value("select group_concat(Log_ order by UID_ separator '|') from s_history where Log_ like ?",
                        "%" + CORP + ", StartYM_=202503%"));
        TestContext.exec("delete from t_expenserecord_h where tb_no_='I10BY1'");
    }
}

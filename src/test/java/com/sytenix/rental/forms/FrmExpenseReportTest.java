/*
 * Seeds one account's payments and expenses for March 2024 and posts the 消费统计 search over that
 * month. It then follows the payDetail and expenseDetail pages that the search links to. Only rows
 * with Status_ 1 should be counted, so the pending 99 payment is the control row.
 */
package com.sytenix.rental.forms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/** 帐套消费统计 of account I11E01 in March 2024: effective payments and expenses only. */
class FrmExpenseReportTest {

    @Test
    void sumsPaymentsAndExpensesByMonthWithTheirDetails() throws Exception {
        String corp = "I11E01";
        ExpenseBillRows.corp(corp, "I11消费", "I11EC1");
        // Both tables are cleared for the account first, so the month sums come only from the rows
        // inserted here.
        TestContext.exec("delete from payrecord where CorpNo_=?", corp);
        TestContext.exec("delete from expenserecord where CorpNo_=?", corp);
        String pay = "insert into payrecord (CorpNo_,PayDate_,PayProject_,PayMoney_,PayTcoin_,Status_,Remark_,AppUser_)"
                + " values (?,?,0,?,?,?,?,'admin')";
        TestContext.exec(pay, corp, "2024-03-03", 500, 400, 1, "I11付");
        TestContext.exec(pay, corp, "2024-03-04", 99, 99, 0, "I11待审");
        TestContext.exec("insert into expenserecord (CorpNo_,ExpenseDate_,ExpenseProject_,ExpenseTcoin_,Status_,Remark_)"
                + " values (?,'2024-03-05',2,30,1,'I11短信')", corp);

        String list = TestServer.post("/forms/FrmExpenseReport", "submit", "search", "SearchText_", corp,
                "PaymentType_", "", "Status_", "", "TBDate_From", "2024-03-01", "TBDate_To", "2024-03-31").body();
        // The monthly cell shows 500, the PayMoney_ of the effective payment, not its PayTcoin_ of
        // 400; expenses show the 30 藤币.
        assertTrue(list.contains("<td>2024-03</td>") && list.contains("payDetail?corpNo=I11E01&amp;ym=2024-03\">500</a>")
                && list.contains("expenseDetail?corpNo=I11E01&amp;ym=2024-03\">30</a>"), list);

        String expense = TestServer.get("/forms/FrmExpenseReport.expenseDetail?corpNo=I11E01&ym=2024-03").body();
        // ExpenseProject_ 2 is shown by name as 短信费.
        assertTrue(expense.contains("value=\"I11消费\"") && expense.contains("<td>短信费</td><td>I11短信</td>"), expense);
        String payments = TestServer.get("/forms/FrmExpenseReport.payDetail?corpNo=I11E01&ym=2024-03").body();
        assertTrue(payments.contains("I11付") && !payments.contains("I11待审")
                && payments.contains("总充值金额: <strong>500</strong>"), payments);
    }
}

/*
 * Examines a pending 20 藤币 expense, which should post it to this month's balance, then refuses a
 * second examine and voids the expense, which should restore the balance. openPage searches the
 * account over today only, so it picks up the record inserted in setUp.
 */
package com.sytenix.rental.forms;

import static com.sytenix.rental.forms.RentalRows.number;
import static com.sytenix.rental.forms.RentalRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 帐套消费审核 of a pending expense of 20 藤币 of account I10X01. */
class TFrmExpenseExamineTest {
    private static final String CORP = "I10X01";
    private String uid;

    @BeforeEach
    void setUp() throws Exception {
        RentalRows.account(CORP, "I10审消费");
        TestContext.exec("insert into expenserecord (CorpNo_,ExpenseDate_,ExpenseProject_,ExpenseTcoin_,Status_,Remark_,"
                + "AppUser_) values (?,now(),3,20,0,'I10其他','admin')", CORP);
        // RentalRows.account cleared the account's rows, so this is the only expenserecord of
        // CORP.
        uid = value("select UID_ from expenserecord where CorpNo_=?", CORP);
    }

    private static String openPage() throws Exception {
        String today = new FastDate().toString();
        return TestServer.post("/forms/TFrmExpenseExamine", "submit", "search", "SearchText_", CORP, "Status_", "",
                "TBDate_From", today, "TBDate_To", today).body();
    }

    private static double balance() throws Exception {
        // RentalRows.number returns 0 when no row exists, so a month without a checkoutrecord
        // reads as a balance of 0.
        return number("select EndAmount_ from checkoutrecord where CorpNo_=? and CheckOutYM_=?", CORP,
                new Datetime().getYearMonth());
    }

    @Test
    void examinesThenVoidsAnExpense() throws Exception {
        String page = openPage();
        assertTrue(page.contains("TFrmExpenseExamine.examine?corpNo=" + CORP + "&amp;uid=" + uid), page);

        HttpResponse<String> examine = TestServer.get("/forms/TFrmExpenseExamine.examine?corpNo=" + CORP + "&uid=" + uid);
        assertEquals("/forms/TFrmExpenseExamine", examine.headers().firstValue("Location").orElse(""));
        page = openPage();
        assertTrue(page.contains("消费审核成功！"), page);
        // ExpenseProject_ 3 shows as 其他.
        assertTrue(page.contains("<td>其他</td><td>20</td><td><img src="), page);
        // Examining deducts the 20 from an empty account, leaving -20.
        assertEquals(-20, balance());

        // a second examine is refused; voiding it gives the 20 back
        TestServer.get("/forms/TFrmExpenseExamine.examine?corpNo=" + CORP + "&uid=" + uid);
        // The record is no longer pending, so the second examine only leaves a message.
        assertTrue(openPage().contains("只有待审核的消费记录才可以审核"));
        TestServer.get("/forms/TFrmExpenseExamine.cancel?corpNo=" + CORP + "&uid=" + uid);
        assertTrue(openPage().contains("消费登记作废成功！"));
        // Voiding sets Status_ to 2, and the balance returns to 0.
        assertEquals("2", value("select Status_ from expenserecord where UID_=?", uid));
        assertEquals(0, balance());
    }
}

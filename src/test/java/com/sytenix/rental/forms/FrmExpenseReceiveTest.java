/*
 * Builds one customer with two expense bills through ExpenseBillRows and sets the second back to
 * status_ 0. It then posts the 预收 search from this month and checks the month columns and the
 * totals row of the returned HTML.
 */
package com.sytenix.rental.forms;

import static com.sytenix.rental.forms.ExpenseBillRows.day;
import static com.sytenix.rental.forms.ExpenseBillRows.month;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/** 平台费用预收账款表 of customer corp I11V01 from this month on. */
class FrmExpenseReceiveTest {

    @Test
    void spreadsTheEffectiveLinesOverTheMonths() throws Exception {
        String corp = "I11V01";
        ExpenseBillRows.corp(corp, "I11预收", "I11VC1");
        ExpenseBillRows.bill("I11V-B1", corp, day(0), 0);
        ExpenseBillRows.line("I11V-B1", 1, day(0), 100, false);
        // The 50 line flagged true still counts: month(2) expects 75, which is this 50 plus the 25
        // below.
        ExpenseBillRows.line("I11V-B1", 2, day(2), 50, true);
        ExpenseBillRows.line("I11V-B1", 3, day(2), 25, false);
        ExpenseBillRows.bill("I11V-B2", corp, day(0), 0);
        ExpenseBillRows.line("I11V-B2", 1, day(1), 7, false);
        // With status_ 0 and final_ 0, the 7 of B2 drops out, which is why the month(1) cells stay
        // empty.
        TestContext.exec("update t_expenserecord_h set status_=0,final_=0 where tb_no_='I11V-B2'");

        String list = TestServer.post("/forms/FrmExpenseReceive", "submit", "search", "search_text_", corp, "ym_",
                month(0), "status_", "", "payment_type_", "").body();
        assertTrue(list.contains("<th>" + month(2) + "</th>") && list.contains(
                ">I11预收</a></td><td>100.00</td><td></td><td>75.00</td><td></td>"), list);
        // the totals row sums each month shown, the searched one first
        assertTrue(list.contains("合计\n</td><td><a href=\"TFrmOurInfo.modifyCorp?corpNo=\" target=\"_blank\"></a></td>"
                + "<td>100.00</td><td></td><td>75.00</td>"), list);
    }
}

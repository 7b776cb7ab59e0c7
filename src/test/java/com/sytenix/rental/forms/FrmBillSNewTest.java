/*
 * Exercises the 平台费用汇总表 search for one customer corp. The test seeds this month's ledger row and
 * three charge standards, posts the search form, and checks the opening and closing balances, the
 * next charge month and the standard listed for it. It then checks the exported file and shows
 * that the end_amount_ filter value decides whether the corp is listed.
 */
package com.sytenix.rental.forms;

import static com.sytenix.rental.forms.ExpenseBillRows.month;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/** 平台费用汇总表 of this month for customer corp I11S01, next charged in two months under a new standard. */
class FrmBillSNewTest {

    @Test
    void listsTheMonthsLedgerWithTheNextStandard() throws Exception {
        String corp = "I11S01";
        ExpenseBillRows.corp(corp, "I11汇总", "I11SC1");
        // The ledger row opens at 10, adds 100, spends 30 and closes at 80, with a standard of 600
        // from last month and the next charge two months ahead.
        TestContext.exec("insert into t_integral_amount (corp_no_,ym_,obj_code_,init_amount_,add_amount_,finish_amount_,"
                + "end_amount_,standard_ym_,standard_amount_,next_expense_ym_) values ('000000',?,?,10,100,30,80,?,600,?)",
                month(0), corp, month(-1), month(2));
        // The standards start last month (600), next month (720) and in three months (999). The
        // page is expected to link next month's 720, not the current 600 or the 999 that starts
        // after the next charge month.
        for (String[] item : new String[][] { { month(-1), "600" }, { month(1), "720" }, { month(3), "999" } })
            TestContext.exec("insert into charges (CorpNo_,StartYM_,Tcoin_,Status_,AppUser_,AppDate_,UpdateUser_,"
                    + "UpdateDate_) values (?,?,?,1,'t',now(),'t',now())", corp, item[0], item[1]);

        String list = TestServer.post("/forms/FrmBillSNew", "submit", "search", "search_text_", corp, "ym_", month(0),
                "status_", "", "payment_type_", "", "end_amount_", "1").body();
        assertTrue(list.contains(">I11汇总</a></td>") && list.contains("<td>10.00</td>")
                && list.contains("ymFrom=" + month(0) + "&amp;ymEnd=" + month(0) + "\">80.00</a>")
                && list.contains("<td align=\"center\">" + month(2) + "</td><td align=\"center\"><a href=\"TFrmCharges"
                        + ".list?corpNo=I11S01\" target=\"TFrmCharges.list\">" + month(1) + "</a></td><td>720.00</td>"),
                list);
        // The exported sheet's row is expected to begin with the corp number and short name.
        assertTrue(ExpenseBillRows.export(list).contains("I11S01|I11汇总|0|"));
        // The same search with end_amount_ 2 must not list the corp, while end_amount_ 1 did, so
        // this value decides whether a corp with a closing balance of 80 is shown.
        assertFalse(TestServer.post("/forms/FrmBillSNew", "submit", "search", "search_text_", corp, "ym_", month(0),
                "status_", "", "payment_type_", "", "end_amount_", "2").body().contains(">I11汇总</a>"));
    }
}

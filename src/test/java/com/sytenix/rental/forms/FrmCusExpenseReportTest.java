/*
 * Sums the ledger of every corp owned by customer I11RC2 in the 客户平台费用汇总表, then checks its filter,
 * export and drill-down pages. Ledger rows are inserted directly, and the bills with finished
 * lines back the drill-down pages.
 */
package com.sytenix.rental.forms;

import static com.sytenix.rental.forms.ExpenseBillRows.day;
import static com.sytenix.rental.forms.ExpenseBillRows.month;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;


import org.junit.jupiter.api.Test;

/** 客户平台费用汇总表 of customer I11RC2, owning corps I11R02 (two months of ledger) and I11R03 (last month). */
class FrmCusExpenseReportTest {

    /**
     * Writes one ledger month with closing = init + add - finish, for example 10 + 100 - 30 = 80.
     */
    private static void ledger(String corp, String ym, double init, double add, double finish) throws Exception {
        TestContext.exec("insert into t_integral_amount (corp_no_,ym_,obj_code_,init_amount_,add_amount_,finish_amount_,"
                + "end_amount_) values ('000000',?,?,?,?,?,?)", ym, corp, init, add, finish, init + add - finish);
    }

    @Test
    void sumsTheCorpsOfEachCustomer() throws Exception {
        ExpenseBillRows.corp("I11R02", "I11客乙", "I11RC2");
        ExpenseBillRows.corp("I11R03", "I11客丙", "I11RC2");
        // I11R02 closes at 80 two months ago and at 60 last month. I11R03 opens at 5, adds 50,
        // spends 5 and closes at 50 last month.
        ledger("I11R02", month(-2), 10, 100, 30);
        ledger("I11R02", month(-1), 80, 0, 20);
        ledger("I11R03", month(-1), 5, 50, 5);
        ExpenseBillRows.bill("I11R-C2", "I11R02", day(-2), 100);
        ExpenseBillRows.line("I11R-C2", 1, day(-1), 20, true);
        ExpenseBillRows.bill("I11R-C3", "I11R03", day(-1), 50);
        ExpenseBillRows.line("I11R-C3", 1, day(-1), 5, true);

        // opening 10 + 5, added 150, spent 55, closing 60 + 50
        String list = TestServer.post("/forms/FrmCusExpenseReport", "submit", "search", "search_text_", "I11RC2",
                "ym_from_", month(-2), "ym_end_", month(-1), "end_amount_", "").body();
        // The customer's row links to TFrmOurInfo filtered by its code, and the count 2 matches
        // the two corps created for I11RC2.
        assertTrue(list.contains("I11RC2简称</a></td><td align=\"right\"><a href=\"TFrmOurInfo?OwnerCusCode_=I11RC2")
                && list.contains(">2</a></td><td>15.00</td>") && list.contains(">150.00</a>")
                && list.contains(">55.00</a>") && list.contains(">110.00</a>"), list);
        // With end_amount_ 0 the customer, whose closing total is 110, must not be listed.
        assertFalse(TestServer.post("/forms/FrmCusExpenseReport", "submit", "search", "search_text_", "I11RC2",
                "ym_from_", month(-2), "ym_end_", month(-1), "end_amount_", "0").body().contains("I11RC2简称</a>"));
        assertTrue(ExpenseBillRows.export(list).contains("I11RC2|I11RC2简称|2|"));

        // The drill-downs cover last month only: spent 20 + 5 = 25, and added 50, all from I11R03.
        String range = "?cusCode=I11RC2&ymFrom=" + month(-1) + "&ymEnd=" + month(-1);
        String spent = TestServer.get("/forms/FrmCusExpenseReport.getFinishAmount" + range).body();
        assertTrue(spent.contains("I11客乙") && spent.contains("I11客丙") && spent.contains("本期减少: <strong>25</strong>"),
                spent);
        assertTrue(TestServer.get("/forms/FrmCusExpenseReport.getAddAmount" + range).body()
                .contains("本期增加: <strong>50</strong>"));
        String end = TestServer.get("/forms/FrmCusExpenseReport.getEndAmount" + range).body();
        // Last month opens at 80 + 5 = 85 and closes at 85 + 50 - 25 = 110.
        assertTrue(end.contains("<td>85.00</td>") && end.contains("<td>50.00</td><td>25.00</td><td>110.00</td>"), end);
    }
}

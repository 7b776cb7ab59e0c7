/*
 * Builds a three-line bill for one customer corp and asks TWebSysDataCheck.calIntegral to rebuild
 * its monthly ledger. It then checks the 平台费用汇总表 sums, the end-amount filter, the export and the
 * three drill-down pages. The order matters, because the report reads the ledger rows that the
 * rebuild writes.
 */
package com.sytenix.rental.forms;

import static com.sytenix.rental.forms.ExpenseBillRows.day;
import static com.sytenix.rental.forms.ExpenseBillRows.month;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestServer;


import org.junit.jupiter.api.Test;

/**
 * 平台费用汇总表 of customer corp I11R01 over the last two months, its ledger rebuilt by
 * TWebSysDataCheck.calIntegral from a bill of 100 云豆 two months ago spent 30 then and 20 last month.
 */
class FrmCorpExpenseReportTest {

    @Test
    void rebuildsTheLedgerThenSumsAndDetailsTheMonths() throws Exception {
        String corp = "I11R01";
        ExpenseBillRows.corp(corp, "I11报表", "I11RC1");
        // The bill adds 100 two months ago. Its lines of 30 (two months ago) and 20 (last month)
        // are finished; the line of 50 this month is not.
        ExpenseBillRows.bill("I11R-B1", corp, day(-2), 100);
        ExpenseBillRows.line("I11R-B1", 1, day(-2), 30, true);
        ExpenseBillRows.line("I11R-B1", 2, day(-1), 20, true);
        ExpenseBillRows.line("I11R-B1", 3, day(0), 50, false);

        String check = "/forms/TWebSysDataCheck.calIntegral";
        // A four-digit year is refused, because the rebuild month must be in yyyyMM form.
        assertTrue(TestServer.post(check, "opera", "calc", "ym_", "2024", "obj_code_", corp).body()
                .contains("回算年月 2024 有误，应为 yyyyMM"));
        // Rebuilding from two months ago must run through this month. Its first month reads
        // opening 0, added 100, spent 30 and closing 70.
        String rebuilt = TestServer.post(check, "opera", "calc", "ym_", month(-2), "obj_code_", corp).body();
        assertTrue(rebuilt.contains("回算完成：" + month(-2) + " 至 " + month(0)) && rebuilt.contains(
                "<td>I11R01</td><td>" + month(-2) + "</td><td>0</td><td>100</td><td>30</td><td>70</td>"), rebuilt);

        // Over the two past months the report must show opening 0.00, added 100.00 and closing
        // 50.00, since 100 - 30 - 20 = 50; the unfinished 50 is not counted.
        String list = TestServer.post("/forms/FrmCorpExpenseReport", "submit", "search", "search_text_", corp,
                "ym_from_", month(-2), "ym_end_", month(-1), "status_", "", "payment_type_", "").body();
        assertTrue(list.contains(">I11报表</a></td><td>") && list.contains("<td>0.00</td><td><a href=\"FrmCorpExpense"
                + "Report.getAddAmount?objCode=I11R01&amp;ymFrom=" + month(-2) + "&amp;ymEnd=" + month(-1)
                + "\">100.00</a></td><td><a href=\"FrmCorpExpenseReport.getFinishAmount"), list);
        assertTrue(list.contains(">50.00</a></td><td><a href=\"FrmCorpExpenseReport.getEndAmount"), list);
        // With end_amount_ -1 the corp, which closes at 50, must not be listed.
        assertFalse(TestServer.post("/forms/FrmCorpExpenseReport", "submit", "search", "search_text_", corp,
                "ym_from_", month(-2), "ym_end_", month(-1), "status_", "", "payment_type_", "", "end_amount_", "-1")
                .body().contains(">I11报表</a>"));

        // the file holds the rows on screen
        assertTrue(ExpenseBillRows.export(list).contains("I11R01|I11报表|0|"));

        // This range limits the drill-down pages to last month alone.
        String range = "&ymFrom=" + month(-1) + "&ymEnd=" + month(-1);
        assertTrue(TestServer.get("/forms/FrmCorpExpenseReport.getFinishAmount?objCode=" + corp + range).body()
                .contains("本期减少: <strong>20</strong>"));
        // Across all three months, the bill's 100 counts as a single addition.
        assertTrue(TestServer.get("/forms/FrmCorpExpenseReport.getAddAmount?objCode=" + corp + "&ymFrom=" + month(-2)
                + "&ymEnd=" + month(0)).body().contains("本期增加: <strong>100</strong>"));
        // last month opens with 70 left, spends 20 and closes with 50
        String end = TestServer.get("/forms/FrmCorpExpenseReport.getEndAmount?objCode=" + corp + range).body();
        // The detail opens with a row of 70, then shows line I11R-B1-2, dated the first of last
        // month, with 20 spent and 50 left.
        assertTrue(end.contains(">（期初余额）</td>") && end.contains("I11R-B1-2</a></td><td>" + day(-1)) && end
                .contains("<td>20.00</td><td>50.00</td>") && end.contains("<td>70.00</td>"), end);
    }
}

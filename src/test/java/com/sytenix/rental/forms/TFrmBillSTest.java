/*
 * Gives two accounts charge standards for this month, a payment and expenses, then triggers 回算 and
 * waits for the background job. It then checks the bill list, its Excel export, the detail and
 * history pages, the payer view and the 催款 list. The class fields fix the current month and the
 * month twelve ahead once, so every request and assertion uses the same pair.
 */
package com.sytenix.rental.forms;

import static com.sytenix.rental.forms.RentalRows.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.Datetime;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 平台费用账单查询 of this month for I10S01 (paid 200, spent 50, standard 1100) and I10S02 (spent 30,
 * free standard of 800).
 */
class TFrmBillSTest {
    private static final String YM = new Datetime().getYearMonth();
    /**
     * Twelve months ahead is what the detail page should offer as the default PaymentDate_, and
     * the date the 催款 search is posted with.
     */
    private static final String NEXT = new Datetime().inc(Datetime.DateType.Month, 12).getYearMonth();

    @BeforeEach
    void setUp() throws Exception {
        RentalRows.account("I10S01", "I10账单甲");
        RentalRows.account("I10S02", "I10账单乙");
        TestContext.exec("insert into charges (CorpNo_,StartYM_,PayStandard_,Tcoin_,Status_,Free_,AppUser_,AppDate_,"
                + "UpdateUser_,UpdateDate_) values ('I10S01',?,1100,1100,1,0,'t',now(),'t',now()),"
                + "('I10S02',?,800,800,1,1,'t',now(),'t',now())", YM, YM);
        TestContext.exec("insert into payrecord (CorpNo_,PayDate_,PayMoney_,PayTcoin_,Status_)"
                + " values ('I10S01',now(),200,200,1)");
        TestContext.exec("insert into expenserecord (CorpNo_,ExpenseDate_,ExpenseProject_,ExpenseTcoin_,Status_) values"
                + " ('I10S01',now(),2,50,1),('I10S02',now(),0,30,1)");
    }

    /**
     * Searches both accounts through the prefix I10S0 for YM only; endAmount goes straight into
     * EndAmount_. The test passes an empty value for the full list and "2" to check that the
     * filter drops I10S01.
     */
    private static String search(String endAmount) throws Exception {
        return TestServer.post("/forms/TFrmBillS", "submit", "search", "SearchText_", "I10S0", "Status_", "", "YMFrom_",
                YM, "YMEnd_", YM, "EndAmount_", endAmount).body();
    }

    private static HttpResponse<String> export(String page) throws Exception {
        // Takes the first export link in the page, whatever follows TFrmBillS.export, and turns
        // its &amp; back into & before requesting it; with no link the assert fails and reports
        // the page.
        Matcher m = Pattern.compile("href=\"(TFrmBillS\\.export\\w*\\?[^\"]+)\"").matcher(page);
        assertTrue(m.find(), page);
        return TestServer.get("/forms/" + m.group(1).replace("&amp;", "&"));
    }

    @Test
    void recalculatesListsAndExportsTheBills() throws Exception {
        // 回算 with nothing ticked only asks to tick; with both ticked it builds their months
        HttpResponse<String> none = TestServer.post("/forms/TFrmBillS.backCount", "opera", "submit");
        // Without ticks the form only redirects back to the first page, and the warning appears on
        // the next search.
        assertEquals("/forms/TFrmBillS?pageno=1", none.headers().firstValue("Location").orElse(""));
        assertTrue(search("").contains("您未选中需回算的账单，请选中后再执行回算！"));
        TestServer.post("/forms/TFrmBillS.backCount", "checkboxName", "I10S01", "checkboxName", "I10S02");
        // 回算 runs in the background, so this polls up to 50 times, 100 ms apart (about five
        // seconds), until both accounts have a checkoutrecord row.
        for (int i = 0; i < 50 && number("select count(*) from checkoutrecord where CorpNo_ like 'I10S0%'") < 2; i++)
            Thread.sleep(100);

        String page = search("");
        assertTrue(page.contains("回算申请正在执行中"), page);
        // I10S01 opens at 0, takes 200 in and 50 out.
        assertTrue(page.contains("I10账单甲</a></td><td>0</td><td>200</td><td>50</td>"), page);
        // Balances sum to 120: I10S01 holds 200 - 50 = 150 and I10S02 holds -30, and that 30 is
        // also the total advanced.
        assertTrue(page.contains("总余额: <strong>120</strong>") && page.contains("总垫付: <strong>30</strong>"), page);
        assertFalse(search("2").contains("I10账单甲"));
        HttpResponse<String> file = export(page);
        assertTrue(file.headers().firstValue("Content-Type").orElse("").startsWith("application/vnd.openxml"));
        assertTrue(file.body().length() > 1000);

        // the month's detail and the history of I10S01
        String detail = TestServer.get("/forms/TFrmBillS.detailS?corpNo=I10S01&checkoutym=" + YM).body();
        assertTrue(detail.contains("<td>缴费</td>") && detail.contains("<td>消费</td>"), detail);
        assertTrue(detail.contains("id=\"PaymentDate_\" name=\"PaymentDate_\" value=\"" + NEXT + "\""), detail);
        String history = TestServer.get("/forms/TFrmBillS.searchDetail?corpNo=I10S01&checkoutym=" + YM).body();
        assertTrue(history.contains("总充值: <strong>200</strong>") && history.contains("短信费: <strong>50</strong>")
                && history.contains("name=\"TBDate_From\" value=\"" + new Datetime(YM).getDate() + "\""), history);

        // I10S02, paid for by I10S01, owes 30; its free standard leaves only that to collect
        TestContext.exec("update ourinfo set PayCorpNo_='I10S01' where CorpNo_='I10S02'");
        String check = TestServer.get("/forms/TFrmBillS.checkDetail?corpNo=I10S02").body();
        assertTrue(check.contains("name=\"PadPayment_\" value=\"30\"")
                && check.contains("name=\"PayShortName_\" value=\"I10账单甲\""), check);
        // batchMakeCharge, given the account, redirects to checkDetail, which then shows the 回算
        // notice.
        assertEquals("/forms/TFrmBillS.checkDetail", TestServer.get("/forms/TFrmBillS.batchMakeCharge?corpNo=I10S02")
                .headers().firstValue("Location").orElse(""));
        assertTrue(TestServer.get("/forms/TFrmBillS.checkDetail").body().contains("回算申请正在执行中"));
        String urge = TestServer.post("/forms/TFrmBillS.urgePayment", "submit", "search", "PaymentDate_", NEXT).body();
        // I10S01 is urged for 950, its 1100 standard less its 150 balance.
        assertTrue(urge.contains("I10账单甲</a></td><td>950</td>"), urge);
        assertTrue(urge.contains("I10账单乙</a></td><td>30</td>"), urge);
        assertTrue(export(urge).body().length() > 1000);
    }
}

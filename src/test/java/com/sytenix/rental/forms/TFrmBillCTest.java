/*
 * Seeds one closed month, January 1910, for the signed-in account: a balance row, an effective and
 * a pending payment, an expense and a menu order. It then checks the bill list, the month's detail
 * and the order list reached from that detail.
 */
package com.sytenix.rental.forms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 平台使用账单查询 shows the bills of the signed-in account (000000); the test's rows are those of
 * January 1910, remarked I10.
 */
class TFrmBillCTest {
    private static final String CORP = "000000";

    @BeforeEach
    void setUp() throws Exception {
        // Deletes only the 191001 balance row and rows remarked or coded I10, so the account's
        // other data survives every run.
        TestContext.start();
        TestContext.exec("delete from checkoutrecord where CorpNo_=? and CheckOutYM_=191001", CORP);
        TestContext.exec("delete from payrecord where CorpNo_=? and Remark_ like 'I10%'", CORP);
        TestContext.exec("delete from expenserecord where CorpNo_=? and Remark_ like 'I10%'", CORP);
        TestContext.exec("delete from menuorder where CorpNo_=? and MenuCode_ like 'I10%'", CORP);
        // The balance row is consistent: 10 opening plus 20 in minus 5 out gives the 25 end amount
        // the list must show.
        TestContext.exec("insert into checkoutrecord (CorpNo_,CheckOutYM_,InitAmount_,InAmount_,OutAmount_,EndAmount_)"
                + " values (?,191001,10,20,5,25)", CORP);
        // The second payment has Status_ 0 and must stay out of the detail.
        TestContext.exec("insert into payrecord (CorpNo_,PayDate_,PayMoney_,PayTcoin_,Status_,Remark_) values"
                + " (?,'1910-01-05',18,20,1,'I10缴'),(?,'1910-01-06',1,1,0,'I10未审')", CORP, CORP);
        TestContext.exec("insert into expenserecord (CorpNo_,ExpenseDate_,ExpenseProject_,ExpenseTcoin_,Status_,Remark_)"
                + " values (?,'1910-01-09',4,5,1,'I10订购')", CORP);
        TestContext.exec("insert into menuorder (CorpNo_,MenuCode_,MenuName_,MenuPrice_,OrderDate_) values"
                + " (?,'I10M1','I10进销存',5,'1910-01-09')", CORP);
    }

    @Test
    void showsTheMonthsBillAndItsDetail() throws Exception {
        // SearchText_ carries the year-month as six digits, the same form as CheckOutYM_.
        String page = TestServer.post("/forms/TFrmBillC", "submit", "search", "SearchText_", "191001").body();
        assertTrue(page.contains("<td>191001</td><td>10</td><td>20</td><td>5</td><td>25</td>"), page);
        assertTrue(page.contains("TFrmBillC.detailC?corpNo=" + CORP + "&amp;checkoutYM=191001"), page);

        // only effective payments and expenses are detailed; the app-store one links to its orders
        String detail = TestServer.get("/forms/TFrmBillC.detailC?corpNo=" + CORP + "&checkoutYM=191001").body();
        // A payment row lists its 20 藤币 in the in column, leaves the out column blank and ends
        // with the 18 paid.
        assertTrue(detail.contains("<td>缴费</td><td>1910-01-05</td><td>平台使用费</td><td>20</td><td></td><td>18</td>"),
                detail);
        assertTrue(detail.contains("TFrmBillC.getOrderMenu?ym=191001"), detail);
        assertTrue(!detail.contains("I10未审"), detail);
        String orders = TestServer.get("/forms/TFrmBillC.getOrderMenu?ym=191001").body();
        // The order list shows the I10M1 row's name, price and order date.
        assertTrue(orders.contains("<td>I10进销存</td><td>5</td><td>1910-01-09</td>"), orders);
    }
}

/*
 * Seeds one shop with its order totals plus two withdrawals of 120 and 80. The test then checks
 * that the analysis page shows the row: company short name, shop name, 1000 total, 300 offline,
 * 700 online, 200 withdrawn and a 500 balance.
 */
package com.sytenix.books.forms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Shop I7MS1 of company I7M01: 1000 ordered, 300 paid offline, 700 online, 200 asked to withdraw.
 */
class FrmMoneyAnalysisTest {

    @Test
    void eachShopShowsItsTakingsWithdrawalsAndBalance() throws Exception {
        TestServer.port();
        TestContext.exec("delete from s_link_shop where corp_no_='I7M01'");
        TestContext.exec("delete from s_link_shop_withdrawal where corp_no_='I7M01'");
        TestContext.exec("delete from ourinfo where CorpNo_='I7M01'");
        TestContext.exec("insert into ourinfo (CorpNo_,ShortName_,Name_) values ('I7M01','I7商户','I7商户公司')");
        TestContext.exec("insert into s_link_shop (corp_no_,shop_code_,shop_name_,total_amount_,offline_amount_,"
                + "online_amount_) values ('I7M01','I7MS1','I7店铺',1000,300,700)");
        TestContext.exec("insert into s_link_shop_withdrawal (corp_no_,shop_code_,order_sn_,amount_) values "
                + "('I7M01','I7MS1','I7SN0',120),('I7M01','I7MS1','I7SN1',80)");
        String page = TestServer.get("/forms/FrmMoneyAnalysis").body();
        // Cuts the page from the company cell to the end of that table row, so the regex sees just
        // this shop.
        String row = page.substring(page.indexOf("<td>I7商户</td>"));
        row = row.substring(0, row.indexOf("</tr>"));
        // Cells may carry attributes. Amounts may have a thousands comma and trailing zero
        // decimals, so 1000, "1,000" and "1000.00" all pass.
        assertTrue(row.matches("<td>I7商户</td><td>I7店铺</td><td[^>]*>1,?000(\\.0+)?</td><td[^>]*>300(\\.0+)?</td>"
                + "<td[^>]*>700(\\.0+)?</td><td[^>]*>200(\\.0+)?</td><td[^>]*>500(\\.0+)?</td>"), row);
        assertTrue(page.contains("订单总额"), page);
    }
}

/*
 * Seeds one withdrawal with status_ 0 and checks that the review list offers a transfer link for
 * it. It then confirms the transfer and tries two bad requests. The transfer helper expects a
 * redirect back to the list both on success and on error, and returns the list page, where the
 * resulting message is shown.
 */
package com.sytenix.books.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.SqlQuery;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Withdrawal I7SN1 of shop I7RS1 waiting for its transfer, confirmed from the list.
 */
class FrmMoneyReviewTest {

    private static String transfer(String query) throws Exception {
        // The query string is appended as given, so callers pass it with its leading "?".
        HttpResponse<String> response = TestServer.get("/forms/FrmMoneyReview.transfer" + query);
        assertTrue(response.headers().firstValue("Location").orElse("").endsWith("/forms/FrmMoneyReview"));
        return TestServer.get("/forms/FrmMoneyReview").body();
    }

    @Test
    void confirmTheTransferOfAWaitingWithdrawal() throws Exception {
        TestServer.port();
        TestContext.exec("delete from s_link_shop_withdrawal where corp_no_='I7R01'");
        TestContext.exec("insert into s_link_shop_withdrawal (corp_no_,shop_code_,order_sn_,amount_,fee_,status_,"
                + "app_date_) values ('I7R01','I7RS1','I7SN1',88,1,0,now())");
        // Filters by order number text and status_ 0. MaxRecord_ 500 keeps the seeded row within
        // the page.
        String list = TestServer.post("/forms/FrmMoneyReview", "submit", "search", "SearchText_", "I7SN",
                "status_", "0", "MaxRecord_", "500").body();
        assertTrue(list.contains("<td>I7SN1</td>")
                && list.contains("FrmMoneyReview.transfer?shop_code=I7RS1&order_sn=I7SN1"), list);

        assertTrue(transfer("?shop_code=I7RS1&order_sn=I7SN1").contains("订单状态改为已转账"));
        SqlQuery row = new SqlQuery(null);
        row.add("select status_,update_user_ from s_link_shop_withdrawal where corp_no_='I7R01'").openReadonly();
        // Confirming sets status_ from 0 to 1 and records admin as update_user_.
        assertEquals("1:admin", row.getInt("status_") + ":" + row.getString("update_user_"));
        assertTrue(transfer("?shop_code=I7RS1&order_sn=I7SN9").contains("申请提现记录不存在"));
        // With order_sn missing, the required-field message is given instead of a lookup miss.
        assertTrue(transfer("?shop_code=I7RS1").contains("提现单号不允许为空"));
    }
}

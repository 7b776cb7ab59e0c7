/*
 * Inserts three paylog rows for one account and posts the 充值记录 search filtered to Platform_ 1 and
 * Status_ 1, so only the first row should match and the total counts just its 88.5.
 */
package com.sytenix.rental.forms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/** 充值记录查询 of account I11P01 in March 2024. */
class FrmPayLogTest {

    @Test
    void listsThePaymentsOfThePlatformAndState() throws Exception {
        TestContext.start();
        TestContext.exec("delete from paylog where CorpNo_='I11P01'");
        String sql = "insert into paylog (CorpNo_,UserCode_,Platform_,TradeNo_,Fee_,Status_,TransactionId_,AppDate_)"
                + " values ('I11P01','I11U1',?,?,?,?,?,?)";
        // Only this row passes both filters: I11T2 has Status_ 2 and I11T3 has Platform_ 2.
        TestContext.exec(sql, 1, "I11T1", 88.5, 1, "I11X1", "2024-03-06 10:00:00");
        TestContext.exec(sql, 1, "I11T2", 10, 2, "I11X2", "2024-03-07 10:00:00");
        TestContext.exec(sql, 2, "I11T3", 20, 1, "I11X3", "2024-03-08 10:00:00");

        String list = TestServer.post("/forms/FrmPayLog", "submit", "search", "CorpNo_", "I11P01", "Platform_", "1",
                "Status_", "1", "PayStartDate_", "2024-03-01", "PayEndDate_", "2024-03-31", "TransactionId_", "").body();
        // Platform_ 1 is rendered as 微信 in its own centered cell.
        assertTrue(list.contains("<td>I11P01</td><td>I11U1</td><td align=\"center\">微信</td><td>I11T1</td>")
                && list.contains(">I11X1</td>") && !list.contains("I11T2") && !list.contains("I11T3")
                && list.contains("总收款: <strong>88.5</strong>"), list);
    }
}

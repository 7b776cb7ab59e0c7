/*
 * Compares two accounts created through the same AccountRows.corp call, where only I5C02 gets a
 * user and a currentuser login row. The status check search with Status_ 2 and a wide date range
 * marks only I5C01, with a checkbox and a red bold code. The detail page of I5C02 lists its login.
 * A batch stop then needs at least one chosen account, and it sets only the chosen one to Status_
 * 4.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.AccountRows.body;
import static com.sytenix.books.forms.AccountRows.location;
import static com.sytenix.books.forms.AccountRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/** 帐套使用状态检查: I5C01 has had no login for five months, I5C02 logged in today. */
class FrmOurInfoCheckTest {

    @Test
    void marksLongUnusedAccountsAndStopsThemInBatch() throws Exception {
        AccountRows.clear();
        AccountRows.corp("I5C01", "I5甲", 2, 5);
        AccountRows.corp("I5C02", "I5乙", 2, 5);
        TestContext.exec("insert into s_userinfo (CorpNo_,Code_,Name_) values ('I5C02','I5U01','I5登录者')");
        TestContext.exec("insert into currentuser (CorpNo_,Account_,LoginServer_,LoginTime_,Viability_,Computer_)"
                + " values ('I5C02','I5U01','I5srv',now(),1,'I5pc')");

        // The date range 2000-01-01 to 2099-12-31 covers any seeded date, so only the search text
        // and Status_ decide the rows.
        String page = TestServer.post("/forms/FrmOurInfoCheck", "submit", "search", "SearchText_", "I5", "Status_",
                "2", "DateFrom_", "2000-01-01", "DateTo_", "2099-12-31").body();
        assertTrue(page.contains("<input type='checkbox' name='corp_no_' value='I5C01' />"), page);
        assertTrue(page.contains("<span style='color:red;font-weight:bold;'>I5C01</span>"), page);
        assertFalse(page.contains("value='I5C02'") || page.contains("bold;'>I5C02"), page);

        String detail = body("/forms/FrmOurInfoCheck.detail?CorpNo=I5C02");
        // Login server, corp, company name, user code and user name, taken from the currentuser
        // and s_userinfo rows above.
        assertTrue(detail.contains("<td>I5srv</td><td>I5C02</td><td>I5乙公司</td><td>I5U01</td><td>I5登录者</td>"), detail);

        // With no corp_no_ field the batch stop is refused and the page re-renders with the
        // message.
        assertTrue(TestServer.post("/forms/FrmOurInfoCheck", "opera", "batchStop").body()
                .contains("请选择至少一个帐套进行操作"));
        assertEquals("/forms/FrmOurInfoCheck",
                location(TestServer.post("/forms/FrmOurInfoCheck", "opera", "batchStop", "corp_no_", "I5C01")));
        assertTrue(body("/forms/FrmOurInfoCheck").contains("操作成功"));
        // group_concat ordered by CorpNo_ gives I5C01 then I5C02, so "4 2" means only the chosen
        // account was stopped.
        assertEquals("4 2", value("select group_concat(Status_ order by CorpNo_ separator ' ') from ourinfo"
                + " where CorpNo_ in ('I5C01','I5C02')"));
    }
}

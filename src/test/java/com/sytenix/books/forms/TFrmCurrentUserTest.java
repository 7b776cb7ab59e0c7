/*
 * Before each test, inserts one account set, one user and three sessions: live today, ended today
 * (Viability_ -1), and live but logged in on an old date. The first test checks which sessions the
 * online-users page lists under each viability filter, then takes the live session offline. The
 * second test checks the messages killSession gives for an ended session, an unknown login ID and
 * a missing one. Each message is read from the list page that the redirect leads to.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.PageSteps.message;
import static com.sytenix.books.forms.PageSteps.open;
import static com.sytenix.books.forms.PageSteps.redirect;
import static com.sytenix.books.forms.PageSteps.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The online users page on the sessions of account set I6C21. */
class TFrmCurrentUserTest {

    @BeforeEach
    void rows() throws Exception {
        TestContext.start();
        // Rows from earlier runs are removed first so the fixed keys inserted below do not
        // collide.
        TestContext.exec("delete from currentuser where CorpNo_='I6C21'");
        TestContext.exec("delete from ourinfo where CorpNo_='I6C21'");
        TestContext.exec("delete from s_userinfo where Code_='I6U21'");
        TestContext.exec("insert into ourinfo(CorpNo_,ShortName_) values('I6C21','I6在线公司')");
        TestContext.exec("insert into s_userinfo(CorpNo_,Code_,Name_) values('I6C21','I6U21','I6王五')");
        // I6T21 is live and current, I6T22 has ended (Viability_ -1), and I6T23 is live but dated
        // long ago.
        TestContext.exec("insert into currentuser(LoginID_,CorpNo_,Account_,Computer_,LoginTime_,Viability_) values"
                + "('I6T21','I6C21','I6U21','I6-live',now(),100),('I6T22','I6C21','I6U21','I6-ended',now(),-1),"
                + "('I6T23','I6C21','I6U21','I6-old','2020-01-01 09:00:00',100)");
    }

    @Test
    void listsTodaysSessionsAndTakesOneOffline() throws Exception {
        // Viability_ is sent twice, as 1 and 0. With both values, only the live session from today
        // is listed, with a link to take it offline.
        String live = open("/forms/TFrmCurrentUser?submit=search&CorpNo_=I6C21&Viability_=1&Viability_=0");
        assertTrue(live.contains("<td>I6在线公司</td><td>I6U21</td><td>I6王五</td>"), live);
        assertTrue(live.contains("TFrmCurrentUser.killSession?loginID=I6T21\">下线</a>"), live);
        assertFalse(live.contains("I6-ended") || live.contains("I6-old"), live);

        // With only 0, the ended session is also listed and marked as expired. The old session is
        // still excluded, so dates are filtered on their own.
        String all = open("/forms/TFrmCurrentUser?submit=search&CorpNo_=I6C21&Viability_=0");
        assertTrue(all.contains("I6-ended</td><td align=\"center\">已过期</td>"), all);
        assertFalse(all.contains("I6-old"), all);

        // Taking I6T21 offline sets its Viability_ to -1 and fills LogoutTime_.
        assertEquals("/forms/TFrmCurrentUser", redirect(TestServer.get("/forms/TFrmCurrentUser.killSession?loginID=I6T21")));
        DataRow row = row("select * from currentuser where LoginID_='I6T21'");
        assertEquals(-1, row.getInt("Viability_"));
        assertNotNull(row.getValue("LogoutTime_"));
        assertEquals("成功下线", message(open("/forms/TFrmCurrentUser")));
    }

    @Test
    void endedAndUnknownSessionsAreNotTakenOffline() throws Exception {
        // I6T22 has already ended, so it is refused with the already-offline message.
        redirect(TestServer.get("/forms/TFrmCurrentUser.killSession?loginID=I6T22"));
        assertEquals("该会话已经下线", message(open("/forms/TFrmCurrentUser")));
        redirect(TestServer.get("/forms/TFrmCurrentUser.killSession?loginID=I6NONE"));
        assertEquals("会话 I6NONE 不存在", message(open("/forms/TFrmCurrentUser")));
        // A request with no loginID still redirects to the list, which then shows the empty-ID
        // message.
        assertEquals("/forms/TFrmCurrentUser", redirect(TestServer.get("/forms/TFrmCurrentUser.killSession")));
        assertEquals("LoginID 不允许为空", message(open("/forms/TFrmCurrentUser")));
    }
}

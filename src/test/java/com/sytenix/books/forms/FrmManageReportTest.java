/*
 * Seeds one message and two unhandled reports on it, then walks the admin path: search the
 * reports, open the reported message, refuse an empty verdict, and save a verdict. The content
 * post carries no msgId; it acts on the message opened by the GET before it. Saving a verdict
 * updates every report of that message, as the distinct query shows.
 */
package com.sytenix.books.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.SqlQuery;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * A message from I7U01 to I7U02, reported twice as "I7 垃圾广告", looked at and handled.
 */
class FrmManageReportTest {

    @Test
    void listShowTheReportedMessageAndHandleItsReports() throws Exception {
        TestServer.port();
        TestContext.exec("delete from s_message_report where desc_ like 'I7%'");
        TestContext.exec("delete from s_user_message where UserCode_ like 'I7%'");
        TestContext.exec("insert into s_user_message (CorpNo_,UserCode_,Sender_,Subject_,AppDate_) values "
                + "('I7R01','I7U02','I7U01','I7 优惠券',now())");
        SqlQuery message = new SqlQuery(null);
        // The message's UID_ is assigned by the database, so it is read back by recipient to link
        // the reports to it.
        String msgId = message.add("select UID_ from s_user_message where UserCode_='I7U02'").openReadonly()
                .getString("UID_");
        String insert = "insert into s_message_report (msg_id_,desc_,status_,create_time_) values (?,?,0,now())";
        TestContext.exec(insert, msgId, "I7 垃圾广告");
        TestContext.exec(insert, msgId, "I7 骚扰");

        // The search text "I7 垃圾" matches only the first report's desc_. An empty msg_id_ filters
        // nothing, and status_ 0 keeps unhandled reports.
        String list = TestServer.post("/forms/FrmManageReport", "submit", "search", "SearchText_", "I7 垃圾",
                "msg_id_", "", "status_", "0").body();
        assertTrue(list.contains("<td>I7 垃圾广告</td>") && !list.contains("I7 骚扰") && list.contains("未处理")
                && list.contains("FrmManageReport.content?msgId=" + msgId), list);

        String content = TestServer.get("/forms/FrmManageReport.content?msgId=" + msgId).body();
        // Sender then recipient, followed by the message subject.
        assertTrue(content.contains("<td>I7U01</td><td>I7U02</td>") && content.contains("I7 优惠券"), content);
        assertTrue(TestServer.post("/forms/FrmManageReport.content", "opera", "modify", "detail_", "").body()
                .contains("处理意见 不允许为空"));
        HttpResponse<String> judged = TestServer.post("/forms/FrmManageReport.content", "opera", "modify",
                "detail_", "I7 已警告");
        assertTrue(judged.headers().firstValue("Location").orElse("").endsWith("/forms/FrmManageReport"));
        SqlQuery reports = new SqlQuery(null);
        // distinct folds the two reports into one row only if both got the same status, verdict
        // and user. So "1:1:I7 已警告:admin" means size 1, status_ 1, the verdict text and
        // update_user_ admin.
        reports.add("select distinct status_,detail_,update_user_ from s_message_report where msg_id_=?")
                .sql().addParam(msgId);
        reports.openReadonly();
        assertEquals("1:1:I7 已警告:admin", reports.size() + ":" + reports.getInt("status_") + ":"
                + reports.getString("detail_") + ":" + reports.getString("update_user_"));
        String after = TestServer.post("/forms/FrmManageReport", "submit", "search", "SearchText_", "I7 垃圾",
                "msg_id_", msgId, "status_", "1").body();
        assertTrue(after.contains("保存成功") && after.contains("<td>I7 已警告</td>"), after);
        // msgId 0 matches no message: no sender row is shown, only the not-found text.
        assertFalse(TestServer.get("/forms/FrmManageReport.content?msgId=0").body().contains("<td>I7U01</td>"));
        assertTrue(TestServer.get("/forms/FrmManageReport.content?msgId=0").body().contains("消息 0 不存在"));
    }
}

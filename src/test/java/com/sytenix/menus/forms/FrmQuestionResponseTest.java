/*
 * Exercises the question-response page through the test server by seeding dialog and staff rows,
 * fetching the page and its staffStatus and modifyStaffStatus endpoints, and checking fragments of
 * the returned HTML. Each test starts from QaRows.clear, which also deletes the admin row in
 * s_ai_staff, so the requesting admin user begins with no staff row. The first two tests show the
 * status button switching once admin is online, and the staff list rendering online and offline
 * differently. The last test checks that the McMenus module page links all seven Q&A and document
 * pages.
 */
package com.sytenix.menus.forms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FrmQuestionResponseTest {

    @BeforeEach
    void setUp() throws Exception {
        // Removing the admin staff row here keeps the status button in its first form whichever
        // test ran before.
        QaRows.clear();
    }

    @Test
    void dialogsAndStaffStatusAreShown() throws Exception {
        TestContext.exec("insert into s_question_response (corp_no_,user_code_,user_name_,question_,response_,create_time_)"
                + " values ('I9C01','I9U1','I9甲','I9 怎么退货','请开退货单',now())");
        TestContext.exec("insert into s_ai_staff (user_code_,user_name_,status_) values ('I9S1','I9客服乙','offline')");
        String page = TestServer.get("/forms/FrmQuestionResponse").body();
        // Admin has no staff row at this point, so the page must offer the 我在线上 button; the page
        // itself is the failure message.
        assertTrue(page.contains("<td>I9 怎么退货</td><td>请开退货单</td>") && page.contains("我在线上"), page);

        TestContext.exec("insert into s_ai_staff (user_code_,user_name_,status_) values ('admin','I9管理员','online')");
        // With an online row for admin, the button now calls modifyCusServiceStatus(false).
        assertTrue(TestServer.get("/forms/FrmQuestionResponse").body().contains("modifyCusServiceStatus(false)\">暂时离开"));
        String staff = TestServer.get("/forms/FrmQuestionResponse.staffStatus").body();
        // Online staff show a green 在线 and offline staff a grey 离线.
        assertTrue(staff.contains("I9管理员</td><td align=\"center\"><a style ='color:green'>在线</a>")
                && staff.contains("I9客服乙</td><td align=\"center\"><a style ='color:grey'>离线</a>"), staff);
    }

    @Test
    void theStatusButtonSetsTheUserOnlineOrAway() throws Exception {
        // The staff list checked next shows admin, so this post writes the status of the user the
        // test server acts as.
        assertTrue(TestServer.post("/forms/FrmQuestionResponse.modifyStaffStatus", "online", "true").body()
                .contains("\"result\":true"));
        assertTrue(TestServer.get("/forms/FrmQuestionResponse.staffStatus").body()
                .contains("admin</td><td align=\"center\"><a style ='color:green'>在线</a>"));
        assertTrue(TestServer.get("/forms/FrmQuestionResponse").body().contains("modifyCusServiceStatus(false)\">暂时离开"));

        // Posting false keeps admin in the list but shows it grey, so the row is switched rather
        // than removed.
        TestServer.post("/forms/FrmQuestionResponse.modifyStaffStatus", "online", "false");
        assertTrue(TestServer.get("/forms/FrmQuestionResponse.staffStatus").body()
                .contains("admin</td><td align=\"center\"><a style ='color:grey'>离线</a>"));
    }

    @Test
    void moduleMcMenusListsTheQaAndDocumentPages() throws Exception {
        String module = TestServer.get("/forms/McMenus").body();
        for (String page : new String[] { "FrmQuestionManager\">BDAI问题管理", "FrmAnswerManager\">BDAI答案管理",
                "FrmQuestionResponse\">BDAI对话管理", "FrmLaterResponseManage\">事后回复管理",
                "FrmDocMenuManage\">系统文档维护", "FrmDocWordManage\">系统名词维护", "TFrmModuleManual\">模块操作说明" })
            assertTrue(module.contains("<a href=\"/forms/" + page + "</a>"), page);
    }
}

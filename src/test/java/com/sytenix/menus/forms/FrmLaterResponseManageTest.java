/*
 * Drives the later-response management pages end to end over HTTP against the test server and
 * database. The test seeds a question, two answers and a pending later-response row, then checks
 * the list and detail pages, reply validation, the stored answer and user message, the redirect
 * for an unknown code, adding and editing an answer, and appending a new question. setUp calls
 * QaRows.clear before each test.
 */
package com.sytenix.menus.forms;

import static com.sytenix.menus.forms.QaRows.insert;
import static com.sytenix.menus.forms.QaRows.location;
import static com.sytenix.menus.forms.QaRows.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataSet;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FrmLaterResponseManageTest {
    /**
     * Carries code I9LR1 and corp I9C01, which match the later-response row the test seeds.
     */
    private static final String REPLY = "/forms/FrmLaterResponseManage.laterResponse?code=I9LR1&toCorpNo=I9C01";

    @BeforeEach
    void setUp() throws Exception {
        QaRows.clear();
    }

    /**
     * Pairs alternate form field names and values. The post must redirect to the modify page; that
     * page is then fetched and the text between the message div's opening tag (21 characters long)
     * and the next closing div is returned.
     */
    private static String replyMessage(String... pairs) throws Exception {
        assertEquals("/forms/FrmLaterResponseManage.modify", location(TestServer.post(REPLY, pairs)));
        String page = TestServer.get("/forms/FrmLaterResponseManage.modify").body();
        return page.substring(page.indexOf("<div class=\"message\">") + 21, page.indexOf("</div>", page.indexOf("<div class=\"message\">")));
    }

    @Test
    void laterQuestionIsRepliedWithOneAnswer() throws Exception {
        int question = insert("insert into s_question (corp_no_,question_,used_) values ('I9C01','I9 开单',1)");
        int a1 = insert("insert into s_answer (corp_no_,question_id_,answer_,used_) values ('I9C01',?,'I9 用销售单',1)", question);
        int a2 = insert("insert into s_answer (corp_no_,question_id_,answer_,used_) values ('I9C01',?,'I9 用出货单',1)", question);
        TestContext.exec("insert into s_later_response (code_,corp_no_,asker_code_,asker_name_,question_id_,user_question_,"
                + "create_time_) values ('I9LR1','I9C01','I9U1','I9提问人',?,'I9 怎样开单',now())", question);

        String list = TestServer.get("/forms/FrmLaterResponseManage").body();
        assertTrue(list.contains("<td>I9 怎样开单</td>") && list.contains("FrmLaterResponseManage.modify?code=I9LR1"), list);
        String detail = TestServer.get("/forms/FrmLaterResponseManage.modify?code=I9LR1").body();
        // substring(7) drops the leading "/forms/" (7 characters), so the check looks for the
        // relative reply action with its ampersand HTML-escaped.
        assertTrue(detail.contains(">I9 开单</textarea>") && detail.contains("value='" + a1 + "'")
                && detail.contains("value='" + a2 + "'") && detail.contains(REPLY.substring(7).replace("&", "&amp;")), detail);

        // An empty submission and a two-answer submission are both rejected first, so only the
        // single-answer reply with a2 writes the row checked below.
        assertEquals("请选择答案回复", replyMessage("opera", "submit"));
        assertEquals("一次只能回复一条答案", replyMessage("checkBoxName", "" + a1, "checkBoxName", "" + a2));
        assertEquals("回复成功", replyMessage("checkBoxName", "" + a2));
        DataSet row = rows("select * from s_later_response where code_='I9LR1'");
        assertEquals(a2, row.getInt("answer_id_"));
        assertTrue(!row.getDatetime("response_time_").isEmpty());
        DataSet message = rows("select * from s_user_message where CorpNo_='I9C01' and UserCode_='I9U1'");
        // The user message pairs the asker's own wording with the text of the chosen answer a2.
        assertEquals("问题：I9 怎样开单\n回复：I9 用出货单", message.getString("Content_"));

        // An unknown code redirects to the list, and the not-found message appears on the next
        // list load.
        assertEquals("/forms/FrmLaterResponseManage", location(TestServer.get("/forms/FrmLaterResponseManage.modify?code=I9XX")));
        assertTrue(TestServer.get("/forms/FrmLaterResponseManage").body().contains("未查询到代码为I9XX的事后回复记录"));

        // The following POST carries no question id, so the new answer is tied to the question
        // only through this preceding GET; the query below finds it by that id and command class.
        TestServer.get("/forms/FrmLaterResponseManage.appendAnswer?questionId=" + question);
        location(TestServer.post("/forms/FrmLaterResponseManage.appendAnswer", "opera", "append", "answer_type_", "0",
                "command_class_", "I9Cmd", "weight_", "2"));
        int added = rows("select UID_ from s_answer where question_id_=? and command_class_='I9Cmd'", question).getInt("UID_");
        assertTrue(TestServer.get("/forms/FrmLaterResponseManage.modifyAnswer?answerId=" + added).body()
                .contains("<option value=\"I9Cmd\" selected>I9指令</option>"));
        // The POST names no answer id either and relies on the modifyAnswer GET for the added
        // answer just above.
        location(TestServer.post("/forms/FrmLaterResponseManage.modifyAnswer", "opera", "modify", "answer_", "I9 新答",
                "weight_", "2", "used_", "1"));
        assertEquals("I9 新答", rows("select answer_ from s_answer where UID_=?", added).getString("answer_"));

        // The new question is created for corp I9C03, and the redirect must point to
        // FrmQuestionManager's modify page for the new row's UID_.
        String redirect = location(TestServer.post("/forms/FrmLaterResponseManage.append", "opera", "append", "question_type_", "0",
                "question_", "I9 事后新问题", "corp_no_", "I9C03"));
        DataSet newQuestion = rows("select * from s_question where corp_no_='I9C03' and question_='I9 事后新问题'");
        assertEquals(1, newQuestion.size());
        assertEquals("/forms/FrmQuestionManager.modify?id=" + newQuestion.getInt("UID_"), redirect);
        String shown = TestServer.get(redirect).body();
        assertTrue(shown.contains(">I9 事后新问题</textarea>") && shown.contains("增加成功"), shown);
    }
}

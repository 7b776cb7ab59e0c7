/*
 * Drives the answer manager pages over HTTP and checks s_answer and s_question after each step. It
 * covers appending an answer, viewing and changing it, attaching a question, and searching. The
 * modify and appendQuestion posts carry no answer id, yet they change the answer whose page was
 * just opened. Each step therefore needs the GET of the earlier step to have happened first.
 */
package com.sytenix.menus.forms;

import static com.sytenix.menus.forms.QaRows.id;
import static com.sytenix.menus.forms.QaRows.location;
import static com.sytenix.menus.forms.QaRows.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataSet;

import com.sytenix.TestServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FrmAnswerManagerTest {

    @BeforeEach
    void setUp() throws Exception {
        QaRows.clear();
    }

    @Test
    void answerIsAddedChangedListedAndGetsAQuestion() throws Exception {
        // The append redirects to the new answer's modify page, and id reads the answer's UID from
        // that location.
        String modify = location(TestServer.post("/forms/FrmAnswerManager.append", "opera", "append", "answer_type_",
                "0", "command_class_", "I9Cmd", "weight_", "7"));
        int id = id(modify);
        DataSet answer = rows("select * from s_answer where UID_=?", id);
        // The row holds corp 000000 and used_ 1, though neither was posted.
        assertEquals("000000:0:I9Cmd:7:1", answer.getString("corp_no_") + ":" + answer.getInt("answer_type_") + ":"
                + answer.getString("command_class_") + ":" + answer.getInt("weight_") + ":" + answer.getInt("used_"));

        // Opening the modify page by the id also sets which answer the following posts without an
        // id will change.
        assertTrue(TestServer.get(modify).body().contains("<option value=\"I9Cmd\" selected>I9指令</option>"));
        // An empty answer_ is refused with a message in the page, and nothing is saved.
        assertTrue(TestServer.post("/forms/FrmAnswerManager.modify", "opera", "modify", "answer_", "", "weight_", "8",
                "used_", "1").body().contains("参数 不允许为空"));
        assertEquals("/forms/FrmAnswerManager.modify", location(TestServer.post("/forms/FrmAnswerManager.modify",
                "opera", "modify", "answer_", "I9 参数", "weight_", "8", "used_", "0")));
        assertEquals("I9 参数:8:0", rows("select concat(answer_,':',weight_,':',used_) as v from s_answer where UID_=?",
                id).getString("v"));

        // The GET with answerId ties the next appendQuestion post to this answer.
        TestServer.get("/forms/FrmAnswerManager.appendQuestion?answerId=" + id);
        location(TestServer.post("/forms/FrmAnswerManager.appendQuestion", "opera", "append", "question_type_", "1",
                "question_", "I9 挂在答案上", "corp_no_", "I9C02"));
        DataSet question = rows("select * from s_question where corp_no_='I9C02'");
        assertEquals(id + ":1", question.getInt("answer_id_") + ":" + question.getInt("question_type_"));
        // The modify page lists the attached question, with a link back to this page as its
        // source.
        assertTrue(TestServer.get("/forms/FrmAnswerManager.modify").body()
                .contains("FrmQuestionManager.modify?id=" + question.getInt("UID_") + "&amp;sourcePage=FrmAnswerManager.modify"));

        String list = TestServer.post("/forms/FrmAnswerManager", "submit", "search", "answer_", "I9 参", "answer_type_",
                "0", "command_class_", "I9Cmd", "used_", "", "corp_no_", "").body();
        assertTrue(list.contains("<td>I9 参数</td>") && list.contains("FrmAnswerManager.modify?id=" + id), list);
        // The answer now has used_ 0, so a search for used_ 1 must leave it out.
        assertTrue(!TestServer.post("/forms/FrmAnswerManager", "submit", "search", "answer_", "I9 参", "answer_type_",
                "0", "command_class_", "I9Cmd", "used_", "1", "corp_no_", "").body().contains("<td>I9 参数</td>"));
    }
}

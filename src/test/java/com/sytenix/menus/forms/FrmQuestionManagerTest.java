/*
 * Drives the question-and-answer admin form over HTTP. The first test appends a question, edits
 * it, adds two answers and edits one, then adds a child question. Several posts carry no record
 * key and act on the record that a GET just before them opened. The second test seeds a question,
 * answers and ratings directly, then checks the per-answer rating counts and switching the
 * question's answer.
 */
package com.sytenix.menus.forms;

import static com.sytenix.menus.forms.QaRows.id;
import static com.sytenix.menus.forms.QaRows.insert;
import static com.sytenix.menus.forms.QaRows.location;
import static com.sytenix.menus.forms.QaRows.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataSet;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FrmQuestionManagerTest {

    @BeforeEach
    void setUp() throws Exception {
        QaRows.clear();
    }

    @Test
    void questionIsAddedChangedAnsweredAndGetsAChild() throws Exception {
        // The append redirects to the new question's modify page. Its id is parsed from that URL
        // and used throughout.
        String modify = location(TestServer.post("/forms/FrmQuestionManager.append", "opera", "append",
                "question_type_", "1", "question_", "I9 怎么开单", "lowest_relevance_", "60", "corp_no_", "I9C01"));
        int id = id(modify);
        assertTrue(TestServer.get(modify).body().contains("增加成功"));
        String list = TestServer.post("/forms/FrmQuestionManager", "submit", "search", "question_", "I9",
                "question_type_", "1", "used_", "1", "corp_no_", "I9C01").body();
        assertTrue(list.contains("<th>帐套</th>") && list.contains("<td>I9 怎么开单</td>"), list);

        location(TestServer.post("/forms/FrmQuestionManager.modify?id=" + id, "opera", "modify", "question_",
                "I9 怎么开销售单", "used_", "2", "lowest_relevance_", "30"));
        DataSet question = rows("select * from s_question where UID_=?", id);
        assertEquals("I9 怎么开销售单:2:30", question.getString("question_") + ":" + question.getInt("used_") + ":"
                + question.getString("lowest_relevance_"));

        // two answers: the first becomes the question's answer, the second makes it 一问多答
        assertTrue(TestServer.get("/forms/FrmQuestionManager.appendAnswer?questionId=" + id).body()
                .contains("<option value=\"I9Cmd\">I9指令</option>"));
        // These posts carry no questionId, so the answers attach to the question opened by the
        // appendAnswer GET above. Each redirects to the question's modify page.
        for (String weight : new String[] { "3", "5" })
            assertEquals("/forms/FrmQuestionManager.modify", location(TestServer.post(
                    "/forms/FrmQuestionManager.appendAnswer", "opera", "append", "answer_type_", "1",
                    "command_class_", "I9Cmd", "weight_", weight)));
        DataSet answers = rows("select * from s_answer where question_id_=? order by UID_", id);
        assertEquals(2, answers.size());
        // The answer with the lower UID, the one added first, becomes answer_id_, and a second
        // answer sets multi_answer_.
        int first = answers.records().get(0).getInt("UID_");
        question = rows("select answer_id_,multi_answer_ from s_question where UID_=?", id);
        assertEquals(first, question.getInt("answer_id_"));
        assertTrue(question.getBoolean("multi_answer_"));
        String detail = TestServer.get("/forms/FrmQuestionManager.modify?id=" + id).body();
        // The detail page lists the answer command I9指令 and links to the second answer's edit
        // page.
        assertTrue(detail.contains("增加成功!") && detail.contains("I9指令") && detail.contains(
                "FrmAnswerManager.modify?id=" + answers.records().get(1).getInt("UID_")), detail);

        assertTrue(TestServer.get("/forms/FrmQuestionManager.modifyAnswer?answerId=" + first).body()
                .contains("name=\"UID_\" value=\"" + first + "\""));
        // No UID_ is posted. The row checked is first's, the answer the GET above opened.
        location(TestServer.post("/forms/FrmQuestionManager.modifyAnswer", "opera", "modify", "answer_", "I9 参数",
                "weight_", "4", "used_", "1"));
        assertEquals("I9 参数:4", rows("select concat(answer_,':',weight_) as v from s_answer where UID_=?", first)
                .getString("v"));

        // This GET supplies the parent id, question type and account. The following post sends
        // only the question text and an empty relevance.
        TestServer.get("/forms/FrmQuestionManager.appendChildQuestion?questionId=" + id + "&questionType=1&corpNo=I9C01");
        String child = location(TestServer.post("/forms/FrmQuestionManager.appendChildQuestion", "opera", "append",
                "question_", "I9 子问题", "lowest_relevance_", ""));
        // The child row takes parent_id_, question_type_ 1 and account I9C01 from that GET.
        DataSet row = rows("select * from s_question where UID_=?", id(child));
        assertEquals(id + ":1:I9C01", row.getInt("parent_id_") + ":" + row.getInt("question_type_") + ":"
                + row.getString("corp_no_"));
        assertTrue(TestServer.get("/forms/FrmQuestionManager.childQuestion?parentId=" + id).body()
                .contains("<td>I9 子问题</td>"));
        String childPage = TestServer.get(child).body();
        // A child's page shows its parent's details but offers no way to add a further child.
        assertTrue(childPage.contains("父问题详情") && !childPage.contains("增加子问题"), childPage);
    }

    @Test
    void ratingsAreCountedPerAnswerOfTheQuestion() throws Exception {
        TestContext.start();
        // The question is seeded as multi-answer, and a1 is then made its answer.
        int question = insert("insert into s_question (corp_no_,question_,question_type_,used_,multi_answer_)"
                + " values ('I9C01','I9 评价',0,1,1)");
        int a1 = insert("insert into s_answer (corp_no_,question_id_,answer_,weight_,used_) values ('I9C01',?,'I9 甲',3,1)",
                question);
        int a2 = insert("insert into s_answer (corp_no_,question_id_,answer_,weight_,used_) values ('I9C01',?,'I9 乙',5,1)",
                question);
        TestContext.exec("update s_question set answer_id_=? where UID_=?", a1, question);
        // The seven parameters bind in order. I9U1 and I9U2 upvote a1, and I9U1 votes a2 with
        // upvote_ 0. The last row rates a2 under question 99999999, so it does not count for this
        // question.
        TestContext.exec("insert into s_answer_comments (corp_no_,user_code_,question_id_,answer_id_,upvote_) values"
                + " ('I9C01','I9U1',?,?,1),('I9C01','I9U2',?,?,1),('I9C01','I9U1',?,?,0),('I9C01','I9U1',99999999,?,0)",
                question, a1, question, a1, question, a2, a2);

        String list = TestServer.post("/forms/FrmQuestionManager.statisticsQuestion", "submit", "search", "question_",
                "I9", "question_type_", "0", "used_", "1", "corp_no_", "I9C01").body();
        // The link carries the question text URL-encoded, with + for the space, plus the
        // multi-answer flag and the current answer a1.
        String link = "FrmQuestionManager.statisticsComments?id=" + question + "&amp;question=I9+%E8%AF%84%E4%BB%B7"
                + "&amp;multiAnswer=true&amp;answerId=" + a1;
        assertTrue(list.contains(link), list);

        String all = TestServer.get("/forms/" + link.replace("&amp;", "&")).body();
        // Each answer row shows its weight, then its upvote and non-upvote counts. a1 reads 3, 2,
        // 0 and a2 reads 5, 0, 1, which leaves out the rating filed under the other question.
        assertTrue(all.contains("<td>I9 甲</td><td align=\"center\">3</td><td align=\"center\">2</td><td align=\"center\">0</td>")
                && all.contains("<td>I9 乙</td><td align=\"center\">5</td><td align=\"center\">0</td><td align=\"center\">1</td>"),
                all);
        // With multiAnswer false, only the answer given by answerId is counted.
        String one = TestServer.get("/forms/FrmQuestionManager.statisticsComments?id=" + question
                + "&question=I9&multiAnswer=false&answerId=" + a1).body();
        assertTrue(one.contains("<td>I9 甲</td>") && !one.contains("I9 乙"), one);

        // Searching by the text I9 乙 lists only a2 as a choice.
        String select = TestServer.post("/forms/FrmQuestionManager.selectAnswer?questionId=" + question, "submit",
                "search", "answer_", "I9 乙", "answer_type_", "", "used_", "1").body();
        assertTrue(select.contains("answerId=" + a2) && !select.contains("answerId=" + a1), select);
        // choosing it makes it the question's answer
        assertEquals("/forms/FrmQuestionManager.modify?id=" + question, location(TestServer.get(
                "/forms/FrmQuestionManager.updateAnswer?questionId=" + question + "&answerId=" + a2)));
        // updateAnswer replaces answer_id_ with a2, and the modify page then shows 保存成功.
        assertEquals(a2, rows("select answer_id_ from s_question where UID_=?", question).getInt("answer_id_"));
        assertTrue(TestServer.get("/forms/FrmQuestionManager.modify?id=" + question).body().contains("保存成功"));
    }
}

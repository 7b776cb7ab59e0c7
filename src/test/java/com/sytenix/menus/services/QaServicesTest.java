/*
 * Calls the question and answer services locally, and the later-response and doc-word APIs through
 * CspServer, all with the 000000 handle. Rows are written with QaRows.insert, which returns the
 * new auto-increment UID. The tests cover search filters, downloads that follow links from either
 * side, and the messages given for unknown records and empty fields.
 */
package com.sytenix.menus.services;

import static com.sytenix.menus.forms.QaRows.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

import com.sytenix.TestContext;
import com.sytenix.menus.forms.QaRows;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import site.diteng.common.sign.AdminServices;
import site.diteng.csp.api.ApiDocWord;
import site.diteng.csp.api.ApiLaterResponse;
import site.diteng.csp.api.CspServer;

class QaServicesTest {
    private IHandle handle;

    @BeforeEach
    void setUp() throws Exception {
        QaRows.clear();
        // Each test gets a fresh handle for corp 000000 after clear has removed the I9 rows.
        handle = TestContext.handle("000000");
    }

    private static String uids(DataSet dataSet) {
        // The UIDs are sorted as strings, so the result does not depend on the service's row
        // order.
        return dataSet.records().stream().map(row -> row.getString("UID_")).sorted().collect(Collectors.joining(","));
    }

    @Test
    void questionSearchNarrowsByTypeUseAndCorp() throws Exception {
        String sql = "insert into s_question (corp_no_,question_,question_type_,used_) values (?,?,?,?)";
        // Only this row has corp I9C05, type 1 and used 1; the next three differ in type, in used
        // and in corp.
        int hit = insert(sql, "I9C05", "I9 甲", 1, 1);
        insert(sql, "I9C05", "I9 乙", 0, 1);
        insert(sql, "I9C05", "I9 丙", 1, 2);
        insert(sql, "I9C06", "I9 丁", 1, 1);
        DataSet dataOut = AdminServices.SvrQuestion.search.callLocal(handle,
                DataRow.of("corp_no_", "I9C05", "question_type_", "1", "used_", "1")).dataOut();
        assertEquals(hit + "", uids(dataOut));
        // The corp name field reads I9C05 here.
        assertEquals("I9C05", dataOut.getString("corp_name_"));
    }

    @Test
    void downloadsListWhatIsLinkedEitherWay() throws Exception {
        // a1 is linked from the question's answer_id_, a2 links back through its own question_id_,
        // and other points at a question id that was not inserted.
        int a1 = insert("insert into s_answer (corp_no_,answer_) values ('I9C01','I9 先有的答案')");
        int q = insert("insert into s_question (corp_no_,question_,answer_id_) values ('I9C01','I9 问',?)", a1);
        int a2 = insert("insert into s_answer (corp_no_,question_id_,answer_) values ('I9C01',?,'I9 后加的答案')", q);
        int other = insert("insert into s_answer (corp_no_,question_id_,answer_) values ('I9C01',?,'I9 别的')", q + 100000);

        DataSet question = AdminServices.SvrQuestion.download.callLocal(handle, DataRow.of("UID_", q)).dataOut();
        assertEquals("I9 问", question.head().getString("question_"));
        // The question download lists both answers, one from each side of the link.
        assertEquals(a1 + "," + a2, uids(question));
        DataSet first = AdminServices.SvrAnswer.download.callLocal(handle, DataRow.of("UID_", a1)).dataOut();
        DataSet second = AdminServices.SvrAnswer.download.callLocal(handle, DataRow.of("UID_", a2)).dataOut();
        // Each answer download lists question q once, whether the link is held by the question
        // (a1) or by the answer (a2).
        assertEquals("I9 先有的答案:" + q + ":" + q, first.head().getString("answer_") + ":" + uids(first) + ":" + uids(second));
        // An answer pointing at an unknown question lists nothing.
        assertEquals("", uids(AdminServices.SvrAnswer.download.callLocal(handle, DataRow.of("UID_", other)).dataOut()));
    }

    @Test
    void unknownRecordsAndMissingFieldsGiveTheirMessage() throws Exception {
        int answer = insert("insert into s_answer (corp_no_,answer_) values ('I9C01','I9 答')");
        // The later response starts with no answer_id_.
        TestContext.exec("insert into s_later_response (code_,corp_no_,user_question_) values ('I9LR2','I9C01','I9 问')");
        var later = CspServer.target(ApiLaterResponse.class);
        assertEquals("问题 99999999 不存在", AdminServices.SvrQuestion.modify.callLocal(handle,
                DataRow.of("UID_", 99999999, "question_", "I9")).message());
        assertEquals("问题 不允许为空", AdminServices.SvrQuestion.append.callLocal(handle,
                DataRow.of("corp_no_", "I9C01")).message());
        assertEquals("答案 99999999 不存在", AdminServices.SvrAnswer.download.callLocal(handle,
                DataRow.of("UID_", 99999999)).message());
        // Without to_corp_no_, laterAnswer reports the empty field.
        assertEquals("提问者账套 不允许为空", later.laterAnswer(handle,
                DataRow.of("code_", "I9LR2", "answer_id_", answer).toDataSet()).message());
        assertEquals("事后回复记录 I9LR9 不存在", later.laterAnswer(handle,
                DataRow.of("code_", "I9LR9", "answer_id_", answer, "to_corp_no_", "I9C01").toDataSet()).message());
        assertEquals("答案 99999999 不存在", later.laterAnswer(handle,
                DataRow.of("code_", "I9LR2", "answer_id_", 99999999, "to_corp_no_", "I9C01").toDataSet()).message());
        // An unknown code is not an error for download: the result is ok with an empty code_.
        DataSet none = later.download(handle, DataRow.of("code_", "I9LR9").toDataSet());
        assertTrue(none.isOk() && none.head().getString("code_").isEmpty());
        assertEquals("名词 99999999 不存在", CspServer.target(ApiDocWord.class).download(handle,
                DataRow.of("UID_", 99999999)).message());
        // None of the failed calls linked an answer, so answer_id_ is still null and reads as an
        // empty string.
        assertEquals("", QaRows.rows("select ifnull(answer_id_,'') as v from s_later_response where code_='I9LR2'")
                .getString("v"));
    }
}

package com.sytenix.menus.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.mysql.MysqlQuery;

import com.sytenix.TestContext;

import java.net.http.HttpResponse;

/**
 * Rows of the Q&A and document tests: every code, corp, text or user starts with I9; the
 * command I9Cmd answers can run.
 */
public class QaRows {

    /** Deletes the rows of earlier runs and registers the command I9Cmd. */
    public static void clear() throws Exception {
        TestContext.start();
        // admin's staff row is removed too. insert ignore keeps I9Cmd registered across runs
        // without failing on a duplicate.
        for (String sql : new String[] {
                "delete from s_question where corp_no_ like 'I9%' or question_ like 'I9%'",
                "delete from s_answer where corp_no_ like 'I9%' or answer_ like 'I9%' or command_class_ like 'I9%'",
                "delete from s_answer_comments where corp_no_ like 'I9%'",
                "delete from s_later_response where code_ like 'I9%'",
                "delete from s_user_message where UserCode_ like 'I9%'",
                "delete from s_question_response where corp_no_ like 'I9%'",
                "delete from s_ai_staff where user_code_ like 'I9%' or user_code_='admin'",
                "delete from s_doc_word where name_ like 'I9%'",
                "delete from s_doc_menu where code_ like 'I9%'",
                "delete from t_modulemanual where ModuleID_ like 'I9%'",
                "delete from s_menus where Code_ like 'I9%'",
                "insert ignore into s_ai_command (command_class_,name_,it_) values ('I9Cmd','I9指令',1)" })
            TestContext.exec(sql);
    }

    /**
     * Opens a read-only query as corp 000000. The params bind to the ? marks in order.
     */
    public static DataSet rows(String sql, Object... params) throws Exception {
        MysqlQuery query = new MysqlQuery(TestContext.handle("000000"));
        query.add(sql);
        for (Object param : params)
            query.sql().addParam(param);
        return query.openReadonly();
    }

    /** The UID_ of the row the insert just wrote. */
    public static int insert(String sql, Object... params) throws Exception {
        TestContext.exec(sql, params);
        // MySQL's last_insert_id() is per connection. It returns this insert's UID_ only when exec
        // and this query share a connection.
        return rows("select last_insert_id() as id").getInt("id");
    }

    /** The address a redirect goes to. */
    public static String location(HttpResponse<String> response) {
        // A non-302 fails the test with the page body as its message.
        assertEquals(302, response.statusCode(), response.body());
        // The result is empty when no Location header is sent.
        return response.headers().firstValue("Location").orElse("");
    }

    /** The id parameter the address ends with. */
    public static int id(String location) {
        // Everything after the last "id=" is parsed. For example,
        // "/forms/FrmQuestionManager.modify?id=42" gives 42. A parameter after id would make
        // parseInt throw.
        return Integer.parseInt(location.substring(location.lastIndexOf("id=") + 3));
    }
}

/*
 * Exercises the report-template page in two tests. In the first, a template is added, found by a
 * name filter and its enabled state, then saved disabled with a new name and SQL; the test expects
 * that save to switch off the warning linked to the template as well. The second test checks the
 * messages for an empty SQL and for an unknown code.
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
 * A template "I7 库存预警" added, listed and switched off with its warning of corp I7W01.
 */
class FrmERPWarnManageTest {

    /**
     * Builds the form's field and value pairs; only the name, enabled flag and SQL vary between
     * calls.
     */
    private static String[] form(String name, String enabled, String sql) {
        return new String[] { "opera", "save", "Name_", name, "Enabled_", enabled, "Type_", "0", "Level_", "1",
                "Source_", "1", "Sql_", sql, "FieldContrast_", "Code_=代码", "Remark_", "I7" };
    }

    @Test
    void appendListAndSwitchOffATemplateWithItsWarnings() throws Exception {
        // Starts the program before the raw SQL below runs.
        TestServer.port();
        TestContext.exec("delete from s_erp_warnh where Name_ like 'I7%'");
        TestContext.exec("delete from s_erp_warnb where CorpNo_ like 'I7%'");
        HttpResponse<String> added = TestServer.post("/forms/FrmERPWarnManage.appendWarnh",
                form("I7 库存预警", "1", "select 1"));
        assertEquals(302, added.statusCode(), added.body());
        assertTrue(added.headers().firstValue("Location").orElse("").endsWith("/forms/FrmERPWarnManage"));
        SqlQuery row = new SqlQuery(null);
        row.add("select * from s_erp_warnh where Name_='I7 库存预警'").openReadonly();
        String code = row.getString("Code_");
        // Template codes are WH followed by five digits, for example WH00012.
        assertTrue(code.matches("WH\\d{5}") && row.getInt("Level_") == 1, code);

        // With Enabled_ -2 the enabled template is listed; with 0, in the next search, it is not.
        String list = TestServer.post("/forms/FrmERPWarnManage", "submit", "search", "SearchText_", "I7 库存",
                "Enabled_", "-2").body();
        assertTrue(list.contains("报表执行模板【I7 库存预警】保存成功！") && list.contains("<td>" + code + "</td>")
                && list.contains("已启用") && list.contains("FrmERPWarnManage.modifyWarnh?code=" + code), list);
        assertFalse(TestServer.post("/forms/FrmERPWarnManage", "submit", "search", "SearchText_", "I7 库存",
                "Enabled_", "0").body().contains("<td>" + code + "</td>"));

        // An enabled warning of corp I7W01 is linked to the template so that the effect of the
        // save below on it can be checked.
        TestContext.exec("insert into s_erp_warnb (WarnhCode_,CorpNo_,Enabled_) values (?,'I7W01',1)", code);
        assertTrue(TestServer.get("/forms/FrmERPWarnManage.modifyWarnh?code=" + code).body().contains("select 1"));
        // The save posts no code; the test expects it to change the template opened by the page
        // just fetched.
        String saved = TestServer.post("/forms/FrmERPWarnManage.modifyWarnh", form("I7 库存预警2", "0", "select 2"))
                .body();
        assertTrue(saved.contains("保存成功！"), saved);
        row = new SqlQuery(null);
        row.add("select h.Name_,h.Sql_,h.Enabled_,b.Enabled_ as body_ from s_erp_warnh h")
                .add("join s_erp_warnb b on b.WarnhCode_=h.Code_ where h.Code_=?").sql().addParam(code);
        row.openReadonly();
        // The template and its linked warning both end disabled after the single save.
        assertEquals("I7 库存预警2,select 2,0,0", String.join(",", row.getString("Name_"), row.getString("Sql_"),
                row.getString("Enabled_"), row.getString("body_")));
    }

    @Test
    void anEmptyRequiredFieldOrAnUnknownCodeShowsItsMessage() throws Exception {
        // An empty SQL is refused with a message rather than saved.
        assertTrue(TestServer.post("/forms/FrmERPWarnManage.appendWarnh", form("I7 空语句", "1", "")).body()
                .contains("SQL语句不允许为空！"));
        assertTrue(TestServer.get("/forms/FrmERPWarnManage.modifyWarnh?code=I7NONE").body()
                .contains("报表执行模板 I7NONE 不存在"));
    }
}

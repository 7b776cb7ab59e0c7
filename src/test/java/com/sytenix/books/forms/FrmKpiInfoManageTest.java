/*
 * Drives the indicator form through a chain of requests in which later calls often send no corpNo
 * or kpiId. These calls rely on the indicator, and later the field, picked by an earlier GET with
 * query parameters. The post helper returns the status code and the redirect target, so success is
 * tested with endsWith on the path and a rejection with contains on the re-rendered page. The row
 * helper reads the name and version stored in the database after a change. Reordering steps or
 * dropping a GET with parameters changes which record the later posts act on.
 */
package com.sytenix.books.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.SqlQuery;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Indicator I7KPI of company I7K01: added and renamed, its fields added, listed, previewed on a data
 * row, changed and deleted.
 */
class FrmKpiInfoManageTest {

    /**
     * Gives the status code, a space, then the Location header when there is one and the body
     * otherwise.
     */
    private static String post(String path, String... pairs) throws Exception {
        HttpResponse<String> response = TestServer.post(path, pairs);
        return response.statusCode() + " " + response.headers().firstValue("Location").orElse(response.body());
    }

    private static String get(String path) throws Exception {
        return TestServer.get(path).body();
    }

    /**
     * Gives an empty string when no row matches, otherwise the name, then ":" and version_. The
     * same helper reads s_kpi_info and s_kpi_field: the expected values "销售指标2:2" and "销售额:2" show
     * that the name column absent from each table adds nothing.
     */
    private static String row(String sql) {
        SqlQuery query = new SqlQuery(null);
        query.add(sql).openReadonly();
        return query.eof() ? "" : query.getString("kpiName_") + query.getString("fieldName_") + ":"
                + query.getInt("version_");
    }

    @Test
    void indicatorWithItsFieldsAndPreview() throws Exception {
        TestServer.port();
        // Clears all four tables for every I7K corp, so the duplicate checks below start from an
        // empty state.
        for (String table : new String[] { "s_kpi_info", "s_kpi_field", "s_kpi_data", "ourinfo" })
            TestContext.exec("delete from " + table + " where CorpNo_ like 'I7K%'");
        TestContext.exec("insert into ourinfo (CorpNo_,ShortName_,Name_) values ('I7K01','I7指标','I7指标公司')");
        String kpi = "/forms/FrmKpiInfoManage";
        assertTrue(post(kpi + ".append", "opera", "append", "CorpNo_", "I7K01", "kpiId_", "I7KPI", "kpiName_", "销售指标",
                "remark_", "r").endsWith(kpi + ".append"));
        // The success message is shown on the page the append redirected to.
        assertTrue(get(kpi + ".append").contains("新增成功"));
        // The same kpiId in the same corp is rejected, and a corp missing from ourinfo is rejected
        // next.
        assertTrue(post(kpi + ".append", "opera", "append", "CorpNo_", "I7K01", "kpiId_", "I7KPI", "kpiName_", "x")
                .contains("指标 I7KPI 已存在"));
        assertTrue(post(kpi + ".append", "opera", "append", "CorpNo_", "I7K99", "kpiId_", "I7KPI", "kpiName_", "x")
                .contains("帐套 I7K99 不存在"));
        // The list links to the field list. The & is written as &amp; in the HTML, hence the
        // escaped form in the expected text.
        assertTrue(post(kpi, "submit", "search", "SearchText_", "I7KPI")
                .contains("FrmKpiInfoManage.listField?corpNo=I7K01&amp;kpiId=I7KPI\">销售指标"));

        assertTrue(get(kpi + ".modify?corpNo=I7K01&kpiId=I7KPI").contains("销售指标"));
        // This post has no corpNo or kpiId, so it changes the indicator loaded by the GET above.
        // The row check expects version 2 after this one change.
        assertTrue(post(kpi + ".modify", "opera", "modify", "kpiName_", "销售指标2").endsWith(kpi + ".modify"));
        assertEquals("销售指标2:2", row("select * from s_kpi_info where CorpNo_='I7K01'"));

        // With no fields yet, the field form proposes it_ 1. After the two fields added below it
        // proposes 3.
        assertTrue(get(kpi + ".appendField?corpNo=I7K01&kpiId=I7KPI").contains("name=\"it_\" value=\"1\""));
        assertTrue(post(kpi + ".appendField", "opera", "append", "fieldCode_", "S01_", "it_", "1", "fieldName_", "客户")
                .endsWith(kpi + ".appendField"));
        post(kpi + ".appendField", "opera", "append", "fieldCode_", "N1_", "it_", "2", "fieldName_", "金额");
        assertTrue(get(kpi + ".appendField").contains("name=\"it_\" value=\"3\""));
        // A repeated fieldCode_ is refused even with a fresh it_.
        assertTrue(post(kpi + ".appendField", "opera", "append", "fieldCode_", "N1_", "it_", "3", "fieldName_", "x")
                .contains("字段 N1_ 已存在"));
        String fields = get(kpi + ".listField?corpNo=I7K01&kpiId=I7KPI");
        // 客户 (it_ 1) must come before 金额 (it_ 2).
        assertTrue(fields.indexOf("<td>客户</td>") > 0 && fields.indexOf("<td>客户</td>") < fields.indexOf("<td>金额</td>"),
                fields);

        // S02_ has no field defined. The preview must show only the S01_ and N1_ columns with
        // their field names as headers, so the value x must not appear.
        TestContext.exec("insert into s_kpi_data (CorpNo_,kpiId_,S01_,S02_,N1_) values ('I7K01','I7KPI','I7客户A','x',12.5)");
        String preview = get(kpi + ".preview");
        assertTrue(preview.contains("<th>客户</th><th>金额</th></tr>") && preview.contains("<td>I7客户A</td>")
                && preview.contains("12.5") && !preview.contains("<td>x</td>"), preview);

        get(kpi + ".modifyField?corpNo=I7K01&kpiId=I7KPI&fieldCode=N1_");
        // Renames N1_ and moves it to it_ 5. The version read back is 2.
        assertTrue(post(kpi + ".modifyField", "opera", "modify", "fieldName_", "销售额", "it_", "5")
                .endsWith(kpi + ".modifyField"));
        assertEquals("销售额:2", row("select * from s_kpi_field where CorpNo_='I7K01' and fieldCode_='N1_'"));

        // The delete redirects to the field list, which then carries 删除成功. A second delete of the
        // same code gives a not-found message.
        HttpResponse<String> deleted = TestServer.get(kpi + ".deleteField?corpNo=I7K01&kpiId=I7KPI&fieldCode=S01_");
        assertTrue(deleted.headers().firstValue("Location").orElse("").endsWith(kpi + ".listField"));
        String after = get(kpi + ".listField");
        assertTrue(after.contains("删除成功") && !after.contains("<td>客户</td>"), after);
        get(kpi + ".deleteField?corpNo=I7K01&kpiId=I7KPI&fieldCode=S01_");
        assertTrue(get(kpi + ".listField").contains("字段 S01_ 不存在"));
        assertTrue(get(kpi + ".modify?corpNo=I7K01&kpiId=I7NONE").contains("指标 I7NONE 不存在"));
    }
}

/*
 * Drives the timeout-management pages through the test server, using rows named with an I7 prefix
 * that each test deletes first so reruns start clean. The first test inserts two slow calls of one
 * service and follows them from the search list to the detail page and then to deletion, reading
 * the message on the page that the redirect leads to. The second inserts per-function call counts
 * and a bad URL count, then reads them back from the summary, count, count-detail and error pages.
 * The third alters a service row and checks that fixService restores it and redirects onward.
 */
package com.sytenix.books.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.SqlQuery;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Slow calls of service I7Svr.a today, call counts of I7Svr and a bad address /I7/bad.
 */
class FrmTimeoutManageTest {
    /**
     * The date string serves both as the search bounds and inside expected cells. The seeded rows
     * use now() and curdate() from the database, so they match only when the database's date
     * equals this one.
     */
    private final String today = new Datetime().getDate();

    /**
     * Combines the status code with the Location header, falling back to the body when there is no
     * Location. One string then shows either where a redirect goes or what the page said, for
     * example "302 /forms/FrmTimeoutManage".
     */
    private static String location(HttpResponse<String> response) {
        return response.statusCode() + " " + response.headers().firstValue("Location").orElse(response.body());
    }

    @Test
    void slowServicesAreListedInDetailAndDeleted() throws Exception {
        TestServer.port();
        // Clears earlier I7 rows so the list below shows only the two timers inserted here.
        TestContext.exec("delete from s_timeout_service where Name_ like 'I7%'");
        // Timer_ and DataIn_ are bound separately for each insert. Type_ is 0, which matches the
        // Type_ filter sent with the search.
        String insert = "insert into s_timeout_service (CorpNo_,UserCode_,Name_,Type_,Timer_,DataIn_,CreateTime_)"
                + " values ('I7T01','I7U01','I7Svr.a',0,?,?,now())";
        TestContext.exec(insert, 1500, "{\"I7\":1}");
        TestContext.exec(insert, 3500, "{\"I7\":2}");
        String list = TestServer.post("/forms/FrmTimeoutManage", "submit", "search", "SearchText_", "I7Svr",
                "DateFrom_", today, "DateTo_", today, "Type_", "0").body();
        // The two timer cells are asserted as one adjacent string, which fixes their order: 3500
        // before 1500.
        assertTrue(list.contains("<td>I7Svr.a</td>") && list.contains("<td>3500</td><td>1500</td>")
                && list.contains("FrmTimeoutManage.list?service=I7Svr.a"), list);
        String detail = TestServer.get("/forms/FrmTimeoutManage.list?service=I7Svr.a").body();
        // The detail page escapes quotes as &quot;. The call inserted second, with DataIn_
        // {"I7":2} and timer 3500, must be listed before the first one.
        assertTrue(detail.indexOf("{&quot;I7&quot;:2}") < detail.indexOf("{&quot;I7&quot;:1}"), detail);
        assertTrue(detail.contains("FrmTimeoutManage.delete?service=I7Svr.a"), detail);

        // Deleting redirects back to the list, and the message is read from the next GET of that
        // list.
        assertTrue(location(TestServer.get("/forms/FrmTimeoutManage.delete?service=I7Svr.a"))
                .endsWith("/forms/FrmTimeoutManage"));
        assertTrue(TestServer.get("/forms/FrmTimeoutManage").body().contains("已删除 I7Svr.a"));
        // The table is queried directly to confirm that both rows are gone from the database, not
        // just from the page.
        SqlQuery rows = new SqlQuery(null);
        assertEquals(0, rows.add("select * from s_timeout_service where Name_='I7Svr.a'").openReadonly().size());
        // A delete with no service parameter still redirects, and the list then shows the
        // empty-service-code message.
        assertTrue(location(TestServer.get("/forms/FrmTimeoutManage.delete")).endsWith("/forms/FrmTimeoutManage"));
        assertTrue(TestServer.get("/forms/FrmTimeoutManage").body().contains("服务代码不允许为空"));
    }

    @Test
    void dailyCountsServiceCountsAndBadAddressesShow() throws Exception {
        TestServer.port();
        // Clears earlier I7 counts and I7 error URLs so the sums and cells below come only from
        // these inserts.
        TestContext.exec("delete from s_exec_service_count where service_ like 'I7%'");
        TestContext.exec("delete from s_url_error where url_ like '/I7/%'");
        // Two functions of one service on the current date, with counts 3 and 4. The service-count
        // page sums them to the 7 asserted below.
        TestContext.exec("insert into s_exec_service_count (service_,function_,num_,date_) values "
                + "('I7Svr','a',3,curdate()),('I7Svr','b',4,curdate())");
        TestContext.exec("insert into s_url_error (url_,num_,create_time_) values ('/I7/bad',9,now())");
        // The summary and monitoring pages each show a cell that starts with today's date followed
        // by a full-width parenthesis.
        assertTrue(TestServer.get("/forms/FrmTimeoutManage.summary").body().contains("<td>" + today + "（"));
        assertTrue(TestServer.get("/forms/FrmTimeoutManage.monitoring").body().contains("<td>" + today + "（"));

        String counts = TestServer.post("/forms/FrmTimeoutManage.serviceCount", "search", "search", "service_", "I7Svr",
                "date_from_", today, "date_to_", today).body();
        // The link to the count detail is HTML-escaped, so its & appears as &amp; in the body.
        assertTrue(counts.contains("<td>I7Svr</td><td>7</td>") && counts.contains(
                "FrmTimeoutManage.countDetail?service_=I7Svr&amp;date_from_=" + today), counts);
        String detail = TestServer.get("/forms/FrmTimeoutManage.countDetail?service_=I7Svr&date_from_=" + today
                + "&date_to_=" + today).body();
        // Function b (count 4) must appear, and must appear before function a (count 3).
        assertTrue(detail.indexOf("I7Svr.b") > 0 && detail.indexOf("I7Svr.b") < detail.indexOf("I7Svr.a"), detail);

        String errors = TestServer.post("/forms/FrmTimeoutManage.searchIErrorPage", "submit", "search", "search_text_",
                "/I7/", "date_from_", today, "date_to_", today).body();
        // The URL error row inserted above is found by its path prefix and shows its count of 9.
        assertTrue(errors.contains("<td>/I7/bad</td><td>9</td>"), errors);
    }

    @Test
    void fixServiceRegistersTheServicesAndGoesOnToTheNextSite() throws Exception {
        TestServer.port();
        // Alters the description and proc code of SvrAccountManage so that fixService has a
        // changed row to restore.
        TestContext.exec("update s_service set desc_='I7 old',proc_code_='I7' where service_='SvrAccountManage'");
        // The redirect leaves /forms/ and goes to the same action under the /000000-odm/ path. The
        // whole status-and-location string must match exactly.
        assertEquals("302 /000000-odm/FrmTimeoutManage.fixService",
                location(TestServer.get("/forms/FrmTimeoutManage.fixService")));
        SqlQuery row = new SqlQuery(null);
        row.add("select proc_code_ from s_service where service_='SvrAccountManage'").openReadonly();
        // After the fix, the proc code of the altered row reads "users" again.
        assertEquals("users", row.getString("proc_code_"));
    }
}

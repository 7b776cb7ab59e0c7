package com.sytenix.books.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.SqlQuery;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Steps of the page tests: pages that must open, redirects, messages and rows. */
final class PageSteps {
    /**
     * Captures the message text up to the first tag. A message with markup inside is cut there.
     */
    private static final Pattern MESSAGE = Pattern.compile("<div class=\"message\">([^<]*)");

    private PageSteps() {
    }

    /** The page, which must open. */
    static String open(String path) throws Exception {
        return ok(TestServer.get(path));
    }

    /**
     * The body of a response that must be 200. On failure the body becomes the assertion message.
     */
    static String ok(HttpResponse<String> response) {
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    /** The address a step redirects to. */
    static String redirect(HttpResponse<String> response) {
        assertEquals(302, response.statusCode(), response.body());
        // "" when the response has no Location header.
        return response.headers().firstValue("Location").orElse("");
    }

    /** The message the page shows, or "". */
    static String message(String body) {
        Matcher m = MESSAGE.matcher(body);
        return m.find() ? m.group(1) : "";
    }

    /** The first row of the query, or null. */
    static DataRow row(String sql, Object... params) throws Exception {
        // Started here, so row() works even before a test's other steps.
        TestContext.start();
        SqlQuery query = new SqlQuery(null);
        query.add(sql);
        // Parameters are bound in order, one per ? in the SQL.
        for (Object param : params)
            query.sql().addParam(param);
        query.openReadonly();
        // Only the first row is returned, and null when the query finds none.
        return query.eof() ? null : query.current();
    }
}

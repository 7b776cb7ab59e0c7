/*
 * Tests the slow-call admin service and the service-count API. setUp clears type 93 and every I3
 * row, then logs four slow calls across today and yesterday. The first test checks the per-name
 * search, the per-call list, deletion, daily function counts and URL errors. The second checks
 * that the summary caches past days in Redis under a key per type, while today is recounted on
 * every call.
 */
package com.sytenix.books.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.other.MemoryBuffer;

import com.sytenix.TestContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

import site.diteng.common.sign.AdminServices;
import site.diteng.csp.api.ApiTimeoutManage;
import site.diteng.csp.api.CspServer;

/**
 * Slow calls of type 93 of services I3Svr.a and I3Svr.b, today and yesterday; counts of I3SvrA.
 */
class SvrTimeoutManageTest {
    /**
     * Every slow-call row here uses this type, and setUp deletes all rows of it, so the counts
     * asserted are exact.
     */
    private static final int TYPE = 93;
    private IHandle handle;
    private String today;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("000000");
        today = new Datetime().getDate();
        // Rows are removed by type or by name, so no earlier slow calls of either kind remain.
        TestContext.exec("delete from s_timeout_service where Type_=? or Name_ like 'I3%'", TYPE);
        TestContext.exec("delete from s_exec_service_count where service_ like 'I3%'");
        TestContext.exec("delete from s_url_error where url_ like '/I3/%'");
        // Today's calls are I3Svr.a at 1500 and 3500 ms and I3Svr.b at 9500 ms. Yesterday has
        // I3Svr.a at 6500 ms.
        slow("I3Svr.a", 1500, 0);
        slow("I3Svr.a", 3500, 0);
        slow("I3Svr.b", 9500, 0);
        slow("I3Svr.a", 6500, 1);
    }

    /**
     * Inserts one slow call for user I3U011 of I3C01, with CreateTime_ moved back daysAgo days
     * from now.
     */
    private static void slow(String name, int timer, int daysAgo) throws Exception {
        TestContext.exec("insert into s_timeout_service (CorpNo_,UserCode_,Name_,Type_,Timer_,CreateTime_)"
                + " values ('I3C01','I3U011',?,?,?,now() - interval ? day)", name, TYPE, timer, daysAgo);
    }

    @Test
    void slowServicesAndCountsAreListed() throws Exception {
        // The range runs from yesterday to today, so all four calls fall inside it.
        DataRow headIn = DataRow.of("DateFrom_", new Datetime().inc(Datetime.DateType.Day, -1).getDate(),
                "DateTo_", today, "Type_", TYPE);
        DataSet found = AdminServices.SvrTimeoutManage.search.callLocal(handle, headIn).dataOut();
        assertEquals(2, found.size());
        // I3Svr.a has three calls in range, and its maximum is yesterday's 6500.
        assertEquals("I3Svr.a:3:6500", found.getString("Name_") + ":" + found.getInt("Times_") + ":"
                + found.getInt("MaxTimer_"));
        DataSet list = AdminServices.SvrTimeoutManage.list.callLocal(handle, headIn.setValue("Name_", "I3Svr.a"))
                .dataOut();
        // The expected first and third values fit an order of Timer_ descending: 6500, 3500, 1500.
        assertEquals("6500,1500", list.getInt("Timer_") + "," + list.records().get(2).getInt("Timer_"));
        assertTrue(AdminServices.SvrTimeoutManage.delete.callLocal(handle, DataRow.of("Name_", "I3Svr.b")).isOk());
        headIn.setValue("Name_", "I3Svr.b");
        // After deleting by name, listing I3Svr.b over the same range finds no calls.
        assertEquals(0, AdminServices.SvrTimeoutManage.list.callLocal(handle, headIn).dataOut().size());

        // The f1 row dated nine days ago falls outside today's range, so the sum is 3 + 4 = 7.
        TestContext.exec("insert into s_exec_service_count (service_,function_,num_,date_) values"
                + " ('I3SvrA','f1',3,curdate()),('I3SvrA','f2',4,curdate()),('I3SvrA','f1',9,curdate() - interval 9 day)");
        DataRow days = DataRow.of("date_from_", today, "date_to_", today, "service_", "I3SvrA");
        ApiTimeoutManage api = CspServer.target(ApiTimeoutManage.class);
        assertEquals(7, api.serviceCount(handle, days).getInt("sum_"));
        DataSet detail = api.serviceCountDetail(handle, days);
        // The expected order puts f2, with 4, before f1, with 3.
        assertEquals("f2:4,f1:3", detail.getString("function_") + ":" + detail.getInt("sum_") + ","
                + detail.records().get(1).getString("function_") + ":" + detail.records().get(1).getInt("sum_"));

        TestContext.exec("insert into s_url_error (url_,num_,create_time_) values ('/I3/a',2,now()),('/I3/b',5,now())");
        DataSet urls = AdminServices.SvrTimeoutManage.searchUrlError.callLocal(handle,
                DataRow.of("date_from_", today, "date_to_", today, "search_text_", "/I3/")).dataOut();
        assertEquals("/I3/b", urls.getString("url_"));
        // Both URLs match the /I3/ text, and /I3/b, with 5 errors, comes first.
        assertEquals(2, urls.size());
    }

    @Test
    void summaryKeepsThePastDaysInRedisAndCountsTodayAgain() throws Exception {
        // Deleting the summary key first forces the first call to compute every day from the
        // table.
        String key = MemoryBuffer.buildObjectKey(SvrTimeoutManage.class, 10) + "." + TYPE;
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.del(key);
        }
        DataRow headIn = DataRow.of("Type_", TYPE);
        DataSet first = AdminServices.SvrTimeoutManage.summary.callLocal(handle, headIn).dataOut();
        // Fifteen rows come back: record 14 is today, and record 0 holds yesterday's 6500 call.
        assertEquals(15, first.size());
        DataRow yesterday = first.records().get(0);
        assertEquals(1, yesterday.getInt("Timer6_"));
        DataRow now = first.records().get(14);
        assertEquals(today, now.getString("Date_"));
        // Today's calls fall into buckets by time: 1500 in Timer1_, 3500 in Timer3_, 9500 in
        // Timer9_, and none in Timer6_.
        assertEquals("1,1,0,1", now.getInt("Timer1_") + "," + now.getInt("Timer3_") + "," + now.getInt("Timer6_") + ","
                + now.getInt("Timer9_"));

        // later calls of the day take the past days from Redis: only today is counted again
        slow("I3Svr.c", 7000, 1);
        slow("I3Svr.c", 7000, 0);
        DataSet second = AdminServices.SvrTimeoutManage.summary.callLocal(handle, headIn).dataOut();
        assertEquals(15, second.size());
        // The 7000 ms call added for yesterday is not counted: the past days came from Redis, so
        // Timer6_ there stays 1.
        assertEquals(1, second.records().get(0).getInt("Timer6_"));
        // The 7000 ms call added for today is counted, because today is recomputed on each call.
        assertEquals(1, second.records().get(14).getInt("Timer6_"));
        // another type keeps its own past days
        DataSet other = AdminServices.SvrTimeoutManage.summary.callLocal(handle, DataRow.of("Type_", TYPE + 1)).dataOut();
        // Type 94 has its own key, so yesterday's type 93 call does not appear in it.
        assertEquals(0, other.records().get(0).getInt("Timer6_"));
        try (Jedis redis = JedisFactory.getJedis()) {
            // A positive TTL means the cached summary was stored with an expiry.
            assertTrue(redis.ttl(key) > 0);
            redis.del(key, MemoryBuffer.buildObjectKey(SvrTimeoutManage.class, 10) + "." + (TYPE + 1));
        }
    }
}

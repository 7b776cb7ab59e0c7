/*
 * Seeds two background tasks for corp I7E01 and checks that the export monitor lists only the one
 * still running. It then switches exports off and on. The steps must run in this order: the stop
 * flag is only read after the shutdown request, and the startup request comes last so the server
 * is not left stopped. Success of startup is judged by the Redis key, not by the response.
 */
package com.sytenix.books.forms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.redis.JedisFactory;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * Background tasks of corp I7E01: one running, one done.
 */
class FrmExportMonitorTest {

    @Test
    void listsTheTasksStillQueuedAndSwitchesExportsOffAndOn() throws Exception {
        TestServer.port();
        // Clears rows from earlier runs for any I7E corp, so the page holds only the two rows
        // seeded below.
        TestContext.exec("delete from s_async_service where CorpNo_ like 'I7E%'");
        String insert = "insert into s_async_service (CorpNo_,UserCode_,Service_,Subject_,Process_,AppDate_)"
                + " values ('I7E01','I7U01','SvrI7.export',?,?,now())";
        // Process_ 1 is the task expected under 执行中. The Process_ 2 row below must not appear at
        // all.
        TestContext.exec(insert, "I7 导出中", 1);
        TestContext.exec(insert, "I7 已导出", 2);
        String page = TestServer.get("/forms/FrmExportMonitor").body();
        assertTrue(page.contains("<td>I7 导出中</td>") && page.contains("执行中") && !page.contains("I7 已导出"), page);

        HttpResponse<String> stop = TestServer.get("/forms/FrmExportMonitor.shutdown");
        assertTrue(stop.headers().firstValue("Location").orElse("").endsWith("/forms/FrmExportMonitor"));
        assertTrue(TestServer.get("/forms/FrmExportMonitor").body().contains("服务器运行标记： stop"));
        // Only the effect is checked: after startup, FrmExportMonitor.key is gone from Redis.
        TestServer.get("/forms/FrmExportMonitor.startup");
        try (Jedis redis = JedisFactory.getJedis()) {
            assertFalse(redis.exists(FrmExportMonitor.key));
        }
    }
}

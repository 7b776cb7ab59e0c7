/*
 * Seeds calls for corp I7Q01 aged 0, 0 and 5 days, and checks the monitor's filter by state: the
 * default shows only recent waiting calls, and Process_ 2 shows the done one. It checks that
 * another form's search text does not leak into this page. It then stops the services, queues a
 * call that must stay waiting, starts them again, and waits for that call to leave Process_ 0. The
 * 1.5 s sleep only shows the call did not run while stopped.
 */
package com.sytenix.books.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.SpringBean;
import cn.cerc.db.mysql.MysqlServer;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.queue.AsyncServiceData;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

import site.diteng.common.admin.task.AutoAsyncService;
import site.diteng.common.admin.task.QueueCallRequest;

/**
 * Background calls of corp I7Q01 (s_async_service): one waiting, one done, one waiting from five
 * days ago.
 */
class FrmQuartzMonitorTest {

    /**
     * Search text is empty, so only corp and the Process_ filter select rows. "" is the default
     * state, which shows waiting calls.
     */
    private static String search(String process) throws Exception {
        return TestServer.post("/forms/FrmQuartzMonitor", "submit", "search", "SearchText_", "", "CorpNo_", "I7Q01",
                "Process_", process).body();
    }

    private static int processOf(String sql) throws Exception {
        try (var st = MysqlServer.getConnection().createStatement(); var rs = st.executeQuery(sql)) {
            // Reads the first column of the first row over a plain JDBC connection, or -1 when
            // there is no row.
            return rs.next() ? rs.getInt(1) : -1;
        }
    }

    @Test
    void listsTheRecentCallsByStateAndSwitchesTheServiceOffAndOn() throws Exception {
        TestServer.port();
        TestContext.exec("delete from s_async_service where CorpNo_ like 'I7Q%'");
        // Also removes, by subject, the call queued in an earlier run of this test.
        TestContext.exec("delete from s_async_service where Subject_='I7 停止时'");
        String insert = "insert into s_async_service (CorpNo_,UserCode_,Service_,Subject_,Process_,AppDate_)"
                + " values ('I7Q01','I7U01','SvrI7.run',?,?,now() - interval ? day)";
        TestContext.exec(insert, "I7 等待任务", 0, 0);
        TestContext.exec(insert, "I7 完成任务", 2, 0);
        TestContext.exec(insert, "I7 旧任务", 0, 5);
        String waiting = search("");
        assertTrue(waiting.contains("<td>I7 等待任务</td>") && waiting.contains("待执行")
                && !waiting.contains("I7 完成任务") && !waiting.contains("I7 旧任务"), waiting);
        // the search text of FrmAccountManage is its own
        TestServer.post("/forms/FrmAccountManage", "submit", "search", "SearchText_", "I7他页");
        assertFalse(TestServer.get("/forms/FrmQuartzMonitor").body().contains("I7他页"));
        String done = search("2");
        assertTrue(done.contains("<td>I7 完成任务</td>") && done.contains("执行成功") && !done.contains("I7 等待任务"), done);

        HttpResponse<String> stop = TestServer.get("/forms/FrmQuartzMonitor.shutdown");
        assertTrue(stop.headers().firstValue("Location").orElse("").endsWith("/forms/FrmQuartzMonitor"));
        assertTrue(search("").contains("服务器运行标记： stop"));
        // a call queued while the services are stopped waits, and runs once they start again
        AsyncServiceData app = new AsyncServiceData(TestContext.handle("I7Q01"));
        app.setService(new ServiceSign("SvrI7.stopped")).setSubject("I7 停止时");
        // Goes through the local queue while the services are stopped. The row must exist with
        // Process_ 0 afterwards.
        SpringBean.get(QueueCallRequest.class).appendToLocal(app);
        String process = "select Process_ from s_async_service where Subject_='I7 停止时'";
        Thread.sleep(1500);
        // Also confirms the row exists, since processOf gives -1 for a missing row.
        assertEquals(0, processOf(process));
        TestServer.get("/forms/FrmQuartzMonitor.startup");
        try (Jedis redis = JedisFactory.getJedis()) {
            // Startup deletes AutoAsyncService.key, which is the flag checked here.
            assertFalse(redis.exists(AutoAsyncService.key));
        }
        // Polls up to 50 times at 200 ms, so at most about 10 s, until the call has been taken up.
        for (int i = 0; i < 50 && processOf(process) == 0; i++)
            Thread.sleep(200);
        assertNotEquals(0, processOf(process));
    }
}

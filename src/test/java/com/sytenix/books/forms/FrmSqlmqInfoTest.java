/*
 * Checks the s_sqlmq_info queue page and the page's test actions, which hand messages to the
 * in-process queue. The group code printed on each test page is used to find that test's rows. The
 * rows helper polls the table every 200 ms until a condition holds or 20 s pass. summary turns the
 * rows into "queue:level:status:consume_times" entries, ordered by stage then UID_. Status 2 is
 * finished, and the expected consume_times shows how many tries a message took: 1 runs once, 3
 * means two failures before success. The tests wait on the database, not on the page response,
 * because messages run after the page returns.
 */
package com.sytenix.books.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.SqlQuery;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The queue page: its list and status change on a message I7Queue, and each test step's messages
 * as the in-process queue runs them (rows of s_sqlmq_info, found by the group code the page shows).
 */
class FrmSqlmqInfoTest {
    /**
     * Takes the 36-character lowercase hex and dash code that follows 消息组, written either with
     * "编号为：" or with a space.
     */
    private static final Pattern GROUP = Pattern.compile("消息组(?:编号为：| )([0-9a-f-]{36})");
    private static final int FINISH = 2, FAIL = 3;

    private static String page(String path) throws Exception {
        HttpResponse<String> response = TestServer.get(path);
        assertEquals(200, response.statusCode(), response.body());
        // Asserts a 200 response first, so a failed page fails here with its body rather than in a
        // later match.
        return response.body();
    }

    /** The messages of the group, ordered by stage, once the condition holds (at most 20 seconds). */
    private static List<DataRow> group(String body, Predicate<List<DataRow>> until) throws Exception {
        Matcher m = GROUP.matcher(body);
        assertTrue(m.find(), body);
        // Ordering by group_level_ then UID_ gives stage order, so summaries and index lookups
        // compare the same order each run.
        return rows("group_code_=? order by group_level_,UID_", until, m.group(1));
    }

    private static List<DataRow> rows(String where, Predicate<List<DataRow>> until, Object... params)
            throws Exception {
        TestServer.port();
        // After 20 s the last rows are returned even if the condition never held, so the caller's
        // assertion reports what was there.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            SqlQuery query = new SqlQuery(null);
            query.add("select * from s_sqlmq_info where " + where);
            for (Object param : params)
                query.sql().addParam(param);
            List<DataRow> rows = query.openReadonly().records();
            if (until.test(rows) || System.currentTimeMillis() > end)
                return rows;
            Thread.sleep(200);
        }
    }

    private static Predicate<List<DataRow>> allEnded() {
        // An empty result never counts as ended. Any status from FINISH up counts, so a failed (3)
        // or abandoned (4) message also ends the wait.
        return rows -> !rows.isEmpty() && rows.stream().allMatch(row -> row.getInt("status_") >= FINISH);
    }

    private static String summary(List<DataRow> rows) {
        StringBuilder text = new StringBuilder();
        for (DataRow row : rows)
            text.append(String.format("%s:%d:%d:%d ", row.getString("queue_"), row.getInt("group_level_"),
                    row.getInt("status_"), row.getInt("consume_times_")));
        // trim drops the trailing space left after the last entry.
        return text.toString().trim();
    }

    @Test
    void listFindsAFailedMessageAndModifySetsItBackToRunAgain() throws Exception {
        TestServer.port();
        TestContext.exec("delete from s_sqlmq_info where queue_ like 'I7%'");
        TestContext.exec("insert into s_sqlmq_info (UUID_,queue_,queue_class_,message_,status_,consume_times_,"
                + "remark_,corp_no_,user_code_,show_time_,create_time_) values ('I7-01','I7Queue',?,'{}',?,5,"
                + "'I7 failed','000000','admin',now(),now())", QueueTest2.class.getName(), FAIL);
        String today = new Datetime().getDate();
        // Both dates are today, so the row created with now() is inside the range. status_ 3
        // selects failed messages.
        String list = TestServer.post("/forms/FrmSqlmqInfo", "submit", "search", "queue_", "I7Queue",
                "AppDateFrom_", today, "AppDateTo_", today, "status_", "3").body();
        assertTrue(list.contains("<td>I7Queue</td>") && list.contains("已失败")
                && list.contains("FrmSqlmqInfo.modify?UUID_=I7-01"), list);
        assertFalse(TestServer.post("/forms/FrmSqlmqInfo", "submit", "search", "queue_", "I7Queue", "AppDateFrom_",
                today, "AppDateTo_", today, "status_", "2").body().contains("<td>I7Queue</td>"));

        assertTrue(page("/forms/FrmSqlmqInfo.modify?UUID_=I7-01").contains("I7 failed"));
        // No UUID_ is sent; the status change applies to the message opened by the GET above.
        HttpResponse<String> saved = TestServer.post("/forms/FrmSqlmqInfo.modify", "opera", "modify", "status_", "0");
        assertEquals(302, saved.statusCode(), saved.body());
        assertTrue(saved.headers().firstValue("Location").orElse("").endsWith("/forms/FrmSqlmqInfo.modify"));
        // Set back to 0, the message is taken up again and ends finished. consume_times_ goes from
        // 5 to 6, and group_level_ stays 0 because the insert set none.
        assertEquals("I7Queue:0:2:6", summary(rows("UUID_='I7-01'", allEnded())));
        assertTrue(page("/forms/FrmSqlmqInfo.modify").contains("修改成功"));

        assertTrue(page("/forms/FrmSqlmqInfo.modify?UUID_=I7-none").contains("消息 I7-none 不存在"));
    }

    @Test
    void test1To4SendAndShowTheStateThatComesBack() throws Exception {
        assertTrue(page("/forms/FrmSqlmqInfo.test1").contains("state=1, message=使用快速通知模式：执行成功"));
        String test2 = page("/forms/FrmSqlmqInfo.test2");
        assertTrue(test2.contains("执行完成"), test2);
        // One message at stage 1, finished on its first run.
        assertEquals("QueueTest1:1:2:1", summary(group(test2, allEnded())));
        String test3 = page("/forms/FrmSqlmqInfo.test3");
        assertEquals("QueueTest4:1:2:1", summary(group(test3, allEnded())));
        String test4 = page("/forms/FrmSqlmqInfo.test4");
        assertTrue(test4.contains("已加入队列"), test4);
        List<DataRow> rows = group(test4, allEnded());
        // Also checks that the message got order_ "bc-TEST".
        assertEquals("QueueTest4:1:2:1 bc-TEST", summary(rows) + " " + rows.get(0).getString("order_"));
    }

    @Test
    void test5RetriesAThrowingMessageUntilItSucceeds() throws Exception {
        TestServer.port();
        SqlQuery last = new SqlQuery(null);
        // ifnull gives 0 on an empty table. Only rows added after this UID_ with order_ test5 are
        // counted, so rows from earlier runs are ignored.
        long uid = last.add("select ifnull(max(UID_),0) as n from s_sqlmq_info").openReadonly().getLong("n");
        page("/forms/FrmSqlmqInfo.test5");
        // A consume_times_ of 3 means the message threw on two runs and succeeded on the third.
        assertEquals("QueueTest1:1:2:3", summary(rows("order_='test5' and UID_>?", allEnded(), uid)));
    }

    @Test
    void test6To8RunTheStagesInOrderRetryingTheFailingOnes() throws Exception {
        // QueueTest1 and QueueTest2 share stage 1, and QueueTest3 is stage 2.
        assertEquals("QueueTest1:1:2:1 QueueTest2:1:2:1 QueueTest3:2:2:1",
                summary(group(page("/forms/FrmSqlmqInfo.test6"), allEnded())));
        List<DataRow> test7 = group(page("/forms/FrmSqlmqInfo.test7"), allEnded());
        assertEquals("QueueTest1:1:2:3 QueueTest2:1:2:1 QueueTest3:2:2:1", summary(test7));
        // Index 2 is the stage 2 message and index 0 the stage 1 message that needed three tries.
        // Stage 2 finishing no earlier shows it waited for stage 1.
        assertTrue(test7.get(2).getDatetime("update_time_").compareTo(test7.get(0).getDatetime("update_time_")) >= 0);
        // Here the stage 2 message also needs three tries.
        assertEquals("QueueTest1:1:2:3 QueueTest2:1:2:1 QueueTest3:2:2:3",
                summary(group(page("/forms/FrmSqlmqInfo.test8"), allEnded())));
    }

    @Test
    void test9DelaysEachMessageByItsSleep() throws Exception {
        // The wait is only for both rows to exist, since these messages are not yet due to run.
        List<DataRow> rows = group(page("/forms/FrmSqlmqInfo.test9"), list -> list.size() == 2);
        assertEquals("QueueTest1:1:0:0 QueueTest5:1:0:0", summary(rows));
        for (DataRow row : rows)
            assertEquals(row.getInt("delayTime_"), row.getDatetime("show_time_").subtract(Datetime.DateType.Second,
                    row.getDatetime("create_time_")));
        assertEquals("15,5", rows.get(0).getInt("delayTime_") + "," + rows.get(1).getInt("delayTime_"));
    }

    @Test
    void test10InsertsTheNestedQueueAsAStageBeforeTheLastOne() throws Exception {
        // Waits for all five stages, because the nested messages are added to the group after the
        // first ones.
        List<DataRow> rows = group(page("/forms/FrmSqlmqInfo.test10"), list -> list.size() == 5 && allEnded().test(list));
        // QueueTest6 and QueueTest7 take stages 2 and 3, and QueueTest3 ends at stage 4, where it
        // finishes after three tries.
        assertEquals("QueueTest1:1:2:1 QueueTest2:1:2:1 QueueTest6:2:2:1 QueueTest7:3:2:1 QueueTest3:4:2:3",
                summary(rows));
        // The last stage finishes no earlier than the nested stage before it.
        assertTrue(rows.get(4).getDatetime("update_time_").compareTo(rows.get(3).getDatetime("update_time_")) >= 0);
    }

    @Test
    void test11AbandonsTheGroupButStillRunsItsMaster() throws Exception {
        List<DataRow> rows = group(page("/forms/FrmSqlmqInfo.test11"), allEnded());
        // The first message ends with status 4 after one run. The other stage 1 message and the
        // stage 2 message still finish.
        assertEquals("QueueTest1:1:4:1 QueueTest2:1:2:1 QueueTest3:2:2:1", summary(rows));
        assertEquals("放弃执行，测试master标识", rows.get(0).getString("remark_"));
    }
}

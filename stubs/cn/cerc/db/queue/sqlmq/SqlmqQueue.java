// Stand-in for the framework's queue kept in SQL: each message is a row of s_sqlmq_info, run in
// process by a small pool of threads. A row waits until its show time, and in a group until every
// earlier stage has ended; a run that throws is tried again a second later, up to five runs, then
// the row is marked failed. A poll every second picks up delayed rows and rows set back to waiting.
package cn.cerc.db.queue.sqlmq;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.core.StateMessage;
import cn.cerc.db.mysql.MysqlServer;
import cn.cerc.db.queue.MessageData;
import cn.cerc.db.queue.MessageGroup;
import cn.cerc.db.queue.MessageProps;
import cn.cerc.db.queue.QueueConsumer;
import cn.cerc.db.queue.QueueItem;
import cn.cerc.db.queue.QueueServiceEnum;
import cn.cerc.db.tool.SimpleMessage;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SqlmqQueue {
    static final String TABLE = "s_sqlmq_info";
    private static final int MAX_TIMES = 5;
    private static final int RETRY_SECONDS = 1;
    private static final Map<String, MessageGroup> groups = new ConcurrentHashMap<>();
    private static ScheduledExecutorService poller;
    private static ExecutorService workers;

    /** The states of a message, stored as the ordinal. */
    public enum StatusEnum {
        Wait, Working, Finish, Fail, Invalid
    }

    /** Keeps a started group so its consumers can reach it. */
    public static void register(MessageGroup group) {
        groups.put(group.groupId(), group);
    }

    /** Writes the message as a waiting row; returns its UUID. */
    public static String push(String groupCode, String order, MessageData data, QueueServiceEnum service) {
        QueueItem item = data.getItem();
        String uuid = UUID.randomUUID().toString();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        int sleep = Math.max(0, data.getSleep());
        exec("insert into " + TABLE + " (UUID_,queue_,queue_class_,service_,order_,group_code_,group_level_,"
                + "master_,message_,status_,show_time_,delayTime_,consume_times_,product_,industry_,corp_no_,"
                + "user_code_,user_name_,remark_,create_time_,update_time_) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                uuid, item.getQueueClass().getSimpleName(), item.getQueueClass().getName(), service.ordinal(),
                order == null ? "" : order, groupCode, data.getLevel(), data.isMaster(), item.getMessage(),
                StatusEnum.Wait.ordinal(), now.plusSeconds(sleep), sleep, 0, "", nvl(item.getIndustry()),
                nvl(item.getCorpNo()), nvl(item.getUserCode()), nvl(item.getUserName()), "", now, now);
        return uuid;
    }

    /** Moves the stages after the given one of the group one place back. */
    public static void shiftLevels(String groupCode, int level) {
        exec("update " + TABLE + " set group_level_=group_level_+1 where group_code_=? and group_level_>?", groupCode,
                level);
    }

    /** Has the pool look for messages that are due now. */
    public static synchronized void trigger() {
        if (poller == null) {
            poller = Executors.newSingleThreadScheduledExecutor(runnable -> daemon(runnable, "sqlmq-poll"));
            workers = Executors.newFixedThreadPool(4, runnable -> daemon(runnable, "sqlmq-worker"));
            poller.scheduleWithFixedDelay(SqlmqQueue::poll, 1, 1, TimeUnit.SECONDS);
        }
        poller.execute(SqlmqQueue::poll);
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    private static void poll() {
        try {
            for (String uuid : dueMessages(null)) {
                if (claim(uuid))
                    workers.execute(() -> {
                        try {
                            execute(uuid);
                        } finally {
                            MysqlServer.release();
                        }
                    });
            }
        } catch (RuntimeException e) {
            // the next poll tries again
        } finally {
            MysqlServer.release();
        }
    }

    /** The waiting rows that are due and not held back by an unfinished earlier stage. */
    private static List<String> dueMessages(String groupCode) {
        SqlQuery query = new SqlQuery(null);
        query.add("select m.UUID_ from %s m where m.status_=? and m.show_time_<=?", TABLE);
        query.sql().addParam(StatusEnum.Wait.ordinal()).addParam(LocalDateTime.now());
        if (groupCode != null)
            query.add("and m.group_code_=?").sql().addParam(groupCode);
        else {
            // A group's messages first run in the program that started the group and holds it; a
            // message that ran before (tried again, or set back to waiting) may run in any.
            query.add("and (m.group_code_='' or m.consume_times_>0");
            for (String code : groups.keySet())
                query.add("or m.group_code_=?").sql().addParam(code);
            query.add(")");
        }
        query.add("and not exists (select 1 from %s p where m.group_code_<>'' and p.group_code_=m.group_code_", TABLE);
        query.add("and p.group_level_<m.group_level_ and p.status_ in (?,?,?))");
        query.sql().addParam(StatusEnum.Wait.ordinal()).addParam(StatusEnum.Working.ordinal())
                .addParam(StatusEnum.Fail.ordinal());
        query.add("order by m.group_level_, m.UID_");
        query.openReadonly();
        List<String> items = new ArrayList<>();
        for (DataRow row : query)
            items.add(row.getString("UUID_"));
        return items;
    }

    private static boolean claim(String uuid) {
        return exec("update " + TABLE + " set status_=?,consume_times_=consume_times_+1,update_time_=? where UUID_=? and status_=?",
                StatusEnum.Working.ordinal(), LocalDateTime.now().withNano(0), uuid, StatusEnum.Wait.ordinal()) == 1;
    }

    /** Runs a claimed message and records how it ended. */
    private static void execute(String uuid) {
        SqlQuery query = new SqlQuery(null);
        query.add("select * from %s where UUID_=?", TABLE).sql().addParam(uuid);
        query.openReadonly();
        if (query.eof())
            return;
        DataRow row = query.current();
        String groupCode = row.getString("group_code_");
        int level = row.getInt("group_level_");
        int times = row.getInt("consume_times_");
        MessageProps props = new MessageProps(times - 1, groups.get(groupCode), level);
        Handle handle = new Handle(new QueueSession(row));
        try {
            QueueConsumer consumer = consumer(row.getString("queue_class_"));
            SimpleMessage result = consumer.consume(handle, row.getString("message_"), props);
            if (props.getAbandon() != null) {
                finish(uuid, StatusEnum.Invalid, props.getAbandon());
                if (!groupCode.isEmpty())
                    exec("update " + TABLE + " set status_=?,remark_=?,update_time_=? where group_code_=? and group_level_>?"
                            + " and status_=? and master_=0", StatusEnum.Invalid.ordinal(), "消息组已放弃执行",
                            LocalDateTime.now().withNano(0), groupCode, level, StatusEnum.Wait.ordinal());
            } else if (result == null || result.isOk())
                finish(uuid, StatusEnum.Finish, result == null ? "" : result.message());
            else
                finish(uuid, StatusEnum.Fail, result.message());
        } catch (Throwable e) {
            String message = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
            if (times < MAX_TIMES)
                exec("update " + TABLE + " set status_=?,show_time_=?,remark_=?,update_time_=? where UUID_=?",
                        StatusEnum.Wait.ordinal(), LocalDateTime.now().withNano(0).plusSeconds(RETRY_SECONDS),
                        cut(message), LocalDateTime.now().withNano(0), uuid);
            else
                finish(uuid, StatusEnum.Fail, message);
        }
        if (!groupCode.isEmpty() && !running(groupCode))
            groups.remove(groupCode);
        if (poller != null)
            poller.execute(SqlmqQueue::poll);
    }

    private static void finish(String uuid, StatusEnum status, String remark) {
        exec("update " + TABLE + " set status_=?,remark_=?,update_time_=? where UUID_=?", status.ordinal(), cut(remark),
                LocalDateTime.now().withNano(0), uuid);
    }

    private static QueueConsumer consumer(String className) throws ClassNotFoundException {
        Class<?> clazz = Class.forName(className);
        if (SpringBean.context() != null)
            return (QueueConsumer) SpringBean.get(clazz);
        try {
            return (QueueConsumer) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** True while a message of the group waits or runs. */
    private static boolean running(String groupCode) {
        SqlQuery query = new SqlQuery(null);
        query.add("select count(*) as n from %s where group_code_=? and status_ in (?,?)", TABLE);
        query.sql().addParam(groupCode).addParam(StatusEnum.Wait.ordinal()).addParam(StatusEnum.Working.ordinal());
        query.openReadonly();
        return query.getInt("n") > 0;
    }

    /** Runs the group's due messages in this thread until it ends or the seconds pass. */
    public static void runGroup(String groupCode, int timeout) {
        long end = System.currentTimeMillis() + timeout * 1000L;
        while (running(groupCode) && System.currentTimeMillis() < end) {
            boolean ran = false;
            for (String uuid : dueMessages(groupCode)) {
                if (claim(uuid)) {
                    execute(uuid);
                    ran = true;
                }
            }
            if (!ran)
                sleep(100);
        }
    }

    /** Waits up to the seconds for the group to end and reports how it ended. */
    public static StateMessage waitGroup(String groupCode, int timeout) {
        long end = System.currentTimeMillis() + timeout * 1000L;
        while (running(groupCode) && System.currentTimeMillis() < end)
            sleep(100);
        return groupState(groupCode, timeout);
    }

    /** How the group stands: 1 when every message ended well, 0 when one failed or it is still running. */
    public static StateMessage groupState(String groupCode, int timeout) {
        SqlQuery query = new SqlQuery(null);
        query.add("select status_,remark_ from %s where group_code_=?", TABLE).sql().addParam(groupCode);
        query.openReadonly();
        for (DataRow row : query)
            if (row.getInt("status_") == StatusEnum.Fail.ordinal())
                return new StateMessage(0, String.format("消息组 %s 执行失败：%s", groupCode, row.getString("remark_")));
        if (running(groupCode))
            return new StateMessage(0, String.format("消息组 %s 未在 %d 秒内执行完成", groupCode, timeout));
        return new StateMessage(1, String.format("消息组 %s 执行完成", groupCode));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String nvl(String text) {
        return text == null ? "" : text;
    }

    private static String cut(String text) {
        if (text == null)
            return "";
        return text.length() > 1000 ? text.substring(0, 1000) : text;
    }

    private static int exec(String sql, Object... params) {
        try (PreparedStatement ps = MysqlServer.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** The corp and user a message runs for. */
    private static class QueueSession implements ISession {
        private final Map<String, Object> items = new HashMap<>();

        QueueSession(DataRow row) {
            items.put(CORP_NO, row.getString("corp_no_"));
            items.put(USER_CODE, row.getString("user_code_"));
            items.put(USER_NAME, row.getString("user_name_"));
            if (!row.getString("industry_").isEmpty())
                items.put(INDUSTRY, row.getString("industry_"));
        }

        @Override
        public Object getProperty(String key) {
            return items.get(key);
        }

        @Override
        public void setProperty(String key, Object value) {
            items.put(key, value);
        }
    }
}

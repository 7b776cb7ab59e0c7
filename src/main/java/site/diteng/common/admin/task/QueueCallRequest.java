/*
 * Keeps a row in s_async_service for each queued service call and runs the calls on one daemon
 * thread, one at a time, in the order they were queued. The caller's thread inserts the row at the
 * wait stage and hands the work to the executor. The executor waits while the Redis run flag says
 * "stop". It then marks the row working and calls the service locally in a session built from the
 * call's corp and user. Finally it writes ok or error with the output as JSON. Process_ always
 * holds the ordinal of a MessageProcess value.
 */
package site.diteng.common.admin.task;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.mysql.MysqlServer;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.message.MessageProcess;
import cn.cerc.mis.queue.AsyncServiceData;
import cn.cerc.mis.security.CustomSession;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

/**
 * Runs service calls in the background of this server. Each call is recorded in s_async_service
 * with its corp, user, subject and progress, then run one after another for its corp and user; while
 * the services are stopped (FrmQuartzMonitor.shutdown) the calls wait.
 */
@Component
public class QueueCallRequest {
    private static final Logger log = LoggerFactory.getLogger(QueueCallRequest.class);
    private static final String TABLE = "s_async_service";
    /**
     * A single worker thread means no two calls overlap, even across corps. It is a daemon thread,
     * so it does not keep the JVM from exiting.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "QueueCallRequest");
        thread.setDaemon(true);
        return thread;
    });

    /** Records the call as waiting and queues it; the caller does not wait for it to run. */
    public void appendToLocal(AsyncServiceData app) {
        // The row is written on the caller's thread before the call is queued, so run always has a
        // UID_ to update. If the insert throws, the exception reaches the caller and nothing is
        // queued.
        long uid = insert(app);
        app.setProcess(MessageProcess.wait);
        executor.submit(() -> run(uid, app));
    }

    /** Holds the calls while the run flag of AutoAsyncService says "stop". */
    private static void waitWhileStopped() throws InterruptedException {
        try (Jedis redis = JedisFactory.getJedis()) {
            // Redis is checked again once a second. An interrupt during the sleep leaves through
            // the catch in run, which records the call as error.
            while ("stop".equals(redis.get(AutoAsyncService.key)))
                Thread.sleep(1000);
        }
    }

    private void run(long uid, AsyncServiceData app) {
        try {
            waitWhileStopped();
            app.setProcess(MessageProcess.working);
            // DataOut_ is written as null at this stage.
            update(uid, app, null);
            // Each call gets a fresh session that carries only the call's corp and user codes.
            ISession session = new CustomSession();
            session.setProperty(ISession.CORP_NO, app.getCorpNo());
            session.setProperty(ISession.USER_CODE, app.getUserCode());
            ServiceSign sign = new ServiceSign(app.getService()).callLocal(new Handle(session),
                    app.dataIn());
            DataSet dataOut = sign.dataOut();
            // The outcome follows sign.isOk(). When the service gives no dataOut, DataOut_ stays
            // null.
            app.setProcess(sign.isOk() ? MessageProcess.ok : MessageProcess.error);
            update(uid, app, dataOut == null ? null : dataOut.json());
        } catch (Exception e) {
            log.error("{} {}", app.getService(), e.getMessage(), e);
            app.setProcess(MessageProcess.error);
            update(uid, app, new DataSet().setMessage(e.getMessage()).json());
        } finally {
            // This runs after every call, whether it succeeded or failed, because insert and
            // update both take their connection from MysqlServer.
            MysqlServer.release();
        }
    }

    private long insert(AsyncServiceData app) {
        String sql = "insert into " + TABLE
                + " (CorpNo_,UserCode_,Service_,Subject_,DataIn_,Process_,AppDate_,UpdateDate_)"
                + " values (?,?,?,?,?,?,?,?)";
        // One timestamp serves as both AppDate_ and UpdateDate_, so a new row starts with equal
        // dates.
        Timestamp now = Timestamp.valueOf(LocalDateTime.now());
        try (PreparedStatement ps = MysqlServer.getConnection().prepareStatement(sql,
                Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, app.getCorpNo());
            ps.setString(2, app.getUserCode());
            ps.setString(3, app.getService());
            ps.setString(4, app.getSubject());
            ps.setString(5, app.dataIn().json());
            ps.setInt(6, MessageProcess.wait.ordinal());
            ps.setTimestamp(7, now);
            ps.setTimestamp(8, now);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                // If the driver returns no generated key, uid is 0, and later updates then target
                // UID_ 0.
                return rs.next() ? rs.getLong(1) : 0;
            }
        } catch (SQLException e) {
            // The SQLException is wrapped unchecked so it propagates out of appendToLocal.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private void update(long uid, AsyncServiceData app, String dataOut) {
        String sql = "update " + TABLE + " set Process_=?,DataOut_=?,UpdateDate_=? where UID_=?";
        try (PreparedStatement ps = MysqlServer.getConnection().prepareStatement(sql)) {
            ps.setInt(1, app.getProcess().ordinal());
            ps.setString(2, dataOut);
            ps.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
            ps.setLong(4, uid);
            ps.executeUpdate();
        } catch (SQLException e) {
            // A failed update is only logged; run carries on, so the row may keep an earlier
            // stage.
            log.error(e.getMessage(), e);
        }
    }
}

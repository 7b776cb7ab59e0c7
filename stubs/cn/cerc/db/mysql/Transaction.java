// Stand-in for the framework's transaction on this thread's MariaDB connection; nested ones join
// the outer one, and one closed without commit rolls back.
package cn.cerc.db.mysql;

import cn.cerc.db.core.IHandle;

import java.sql.Connection;
import java.sql.SQLException;

public class Transaction implements AutoCloseable {
    private static final ThreadLocal<Integer> depth = ThreadLocal.withInitial(() -> 0);
    private final Connection conn;
    private final boolean outer;
    private boolean committed;

    public Transaction(IHandle handle) {
        this.conn = MysqlServer.getConnection();
        this.outer = depth.get() == 0;
        depth.set(depth.get() + 1);
        try {
            if (outer)
                conn.setAutoCommit(false);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public boolean commit() {
        committed = true;
        if (!outer)
            return true;
        try {
            conn.commit();
            return true;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        depth.set(depth.get() - 1);
        if (!outer)
            return;
        try {
            if (!committed)
                conn.rollback();
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}

/*
 * Starts the program's Spring context once and hands out handles bound to an account code. It also
 * runs plain SQL with positional parameters to set up test rows.
 */
package com.sytenix;

import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.mysql.MysqlServer;
import cn.cerc.mis.core.LocalSession;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The program's Spring context and schema, built once for all tests, and plain SQL for test rows.
 */
public class TestContext {
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (!started) {
            PlatformServer.createContext();
            started = true;
        }
    }

    /**
     * Makes sure the context is started, then wraps a new local session whose CORP_NO is the given
     * code.
     */
    public static IHandle handle(String corpNo) throws Exception {
        start();
        ISession session = new LocalSession();
        session.setProperty(ISession.CORP_NO, corpNo);
        return new Handle(session);
    }

    /**
     * Parameters bind in order from index 1; the result is the number of rows changed.
     */
    public static int exec(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = MysqlServer.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            return ps.executeUpdate();
        }
    }
}

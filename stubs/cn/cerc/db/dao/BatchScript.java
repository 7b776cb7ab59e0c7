// Stand-in for the framework's batch of SQL statements run together on MariaDB.
package cn.cerc.db.dao;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlServer;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class BatchScript {
    private final List<String> items = new ArrayList<>();

    public BatchScript(IHandle handle) {
    }

    /** Adds one statement; with args it is first passed through String.format. */
    public BatchScript add(String text, Object... args) {
        items.add(args == null || args.length == 0 ? text : String.format(text, args));
        return this;
    }

    /** Runs the statements in order. */
    public BatchScript exec() {
        try (Statement st = MysqlServer.getConnection().createStatement()) {
            for (String sql : items)
                st.execute(sql);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return this;
    }
}

// Stand-in for the framework's MySQL server access: one JDBC connection per thread to the MariaDB
// named in settings (mysql.host, mysql.port, mysql.database, mysql.user, mysql.password), and the
// column and key layout of its tables.
package cn.cerc.db.mysql;

import cn.cerc.db.core.ServerConfig;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MysqlServer {
    private static final ThreadLocal<Connection> connections = new ThreadLocal<>();
    private static final Map<String, TableInfo> tables = new ConcurrentHashMap<>();

    public record TableInfo(String name, Set<String> columns, List<String> primaryKeys, String autoIncrement) {
        /** The stored spelling of a column, found without regard to case; null when absent. */
        public String column(String field) {
            for (String c : columns)
                if (c.equalsIgnoreCase(field))
                    return c;
            return null;
        }
    }

    public static String url() {
        return String.format("jdbc:mariadb://%s:%s/%s", ServerConfig.get("mysql.host", "localhost"),
                ServerConfig.get("mysql.port", "3306"), ServerConfig.get("mysql.database", "sytenix"));
    }

    public static Connection getConnection() {
        try {
            Connection conn = connections.get();
            if (conn == null || conn.isClosed()) {
                conn = DriverManager.getConnection(url(), ServerConfig.get("mysql.user", "sytenix"),
                        ServerConfig.get("mysql.password", ""));
                connections.set(conn);
            }
            return conn;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** Closes this thread's connection, as the page servlet does at the end of each request. */
    public static void release() {
        Connection conn = connections.get();
        connections.remove();
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                // the connection is gone either way
            }
        }
    }

    public static TableInfo table(String name) {
        String key = name.toLowerCase();
        TableInfo info = tables.get(key);
        if (info != null)
            return info;
        try {
            Connection conn = getConnection();
            DatabaseMetaData meta = conn.getMetaData();
            String catalog = conn.getCatalog();
            Set<String> columns = new LinkedHashSet<>();
            String auto = null;
            String realName = name;
            try (ResultSet rs = meta.getColumns(catalog, null, name, null)) {
                while (rs.next()) {
                    realName = rs.getString("TABLE_NAME");
                    String column = rs.getString("COLUMN_NAME");
                    columns.add(column);
                    if ("YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT")))
                        auto = column;
                }
            }
            if (columns.isEmpty())
                throw new RuntimeException("table not found: " + name);
            List<String> keys = new ArrayList<>();
            try (ResultSet rs = meta.getPrimaryKeys(catalog, null, realName)) {
                while (rs.next())
                    keys.add(rs.getString("COLUMN_NAME"));
            }
            info = new TableInfo(realName, columns, keys, auto);
            tables.put(key, info);
            return info;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** Runs statements separated by ; at line ends, as found in schema.sql. */
    public static void runScript(String script) {
        try (var st = getConnection().createStatement()) {
            for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                String s = sql.replaceAll("(?m)^\\s*--.*$", "").trim();
                if (!s.isEmpty())
                    st.execute(s);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        tables.clear();
    }
}

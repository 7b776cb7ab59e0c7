// Stand-in for the framework's SQL query: a data set opened from SQL text on MariaDB whose appended,
// edited and deleted records are written back to the table named after "from". A record is written
// when posted, or, in batch-save mode, all together on save().
package cn.cerc.db.core;

import cn.cerc.db.mysql.MysqlServer;
import cn.cerc.db.mysql.MysqlServer.TableInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlQuery extends DataSet implements IHandle {
    private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\s+`?([\\w.]+)`?");
    private ISession session;
    private final SqlText sql = new SqlText();
    private boolean batchSave = false;
    private boolean storage = true;
    private boolean openedReadonly = false;
    private final List<DataRow> deleted = new ArrayList<>();

    public SqlQuery(IHandle handle) {
        if (handle != null)
            this.session = handle.getSession();
    }

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }

    public SqlText sql() {
        return sql;
    }

    public SqlQuery add(String text, Object... args) {
        sql.add(text, args);
        return this;
    }

    public SqlWhere addWhere() {
        return sql.addWhere();
    }

    public SqlQuery setMaximum(int maximum) {
        sql.setMaximum(maximum);
        return this;
    }

    public SqlQuery setBatchSave(boolean batchSave) {
        this.batchSave = batchSave;
        return this;
    }

    public SqlQuery disableStorage() {
        this.storage = false;
        return this;
    }

    public String table() {
        Matcher m = FROM.matcher(sql.text());
        if (!m.find())
            throw new IllegalStateException("no table in: " + sql.text());
        return m.group(1);
    }

    public SqlQuery open() {
        setReadonly(false);
        openedReadonly = false;
        clear();
        deleted.clear();
        String text = sql.text();
        if (sql.maximum() > 0 && !text.toLowerCase().matches("(?s).*\\blimit\\s+\\d+.*"))
            text = text + " limit " + sql.maximum();
        Connection conn = MysqlServer.getConnection();
        try (PreparedStatement ps = conn.prepareStatement(text)) {
            bind(ps, sql.params());
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                int count = meta.getColumnCount();
                for (int i = 1; i <= count; i++)
                    fields().add(meta.getColumnLabel(i));
                while (rs.next()) {
                    DataRow row = newRow();
                    for (int i = 1; i <= count; i++)
                        row.setValue(meta.getColumnLabel(i), rs.getObject(i));
                    records().add(row);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + " [" + text + "]", e);
        }
        first();
        return this;
    }

    /**
     * Opens the records for reading: they may still be changed in memory (as callers fill in
     * names), but nothing is written back to the table.
     */
    public SqlQuery openReadonly() {
        open();
        openedReadonly = true;
        return this;
    }

    static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++)
            ps.setObject(i + 1, SqlWhere.param(params.get(i)));
    }

    @Override
    protected void beforeMove() {
        DataRow row = current();
        if (!batchSave && row != null && row.state() != DataRowState.None)
            post();
    }

    @Override
    protected void onPost(DataRow row) {
        if (!batchSave) {
            write(row);
            row.setState(DataRowState.None);
        }
    }

    @Override
    protected void onDelete(DataRow row) {
        if (row.state() == DataRowState.Insert)
            return;
        if (batchSave)
            deleted.add(row);
        else
            remove(row);
    }

    /** Writes every pending record and deletion. */
    public SqlQuery save() {
        for (DataRow row : deleted)
            remove(row);
        deleted.clear();
        for (DataRow row : records()) {
            if (row.state() != DataRowState.None) {
                write(row);
                row.setState(DataRowState.None);
            }
        }
        return this;
    }

    private void write(DataRow row) {
        if (!storage || openedReadonly)
            return;
        if (row.state() == DataRowState.Insert)
            insert(row);
        else if (row.state() == DataRowState.Update)
            update(row);
    }

    private void insert(DataRow row) {
        TableInfo info = MysqlServer.table(table());
        List<String> cols = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : row.items().entrySet()) {
            String col = info.column(e.getKey());
            if (col == null)
                continue;
            if (col.equals(info.autoIncrement()) && (e.getValue() == null || "0".equals(String.valueOf(e.getValue()))))
                continue;
            if (e.getValue() == null)
                continue;
            cols.add("`" + col + "`");
            values.add(e.getValue());
        }
        String text = String.format("insert into %s (%s) values (%s)", info.name(), String.join(",", cols),
                String.join(",", java.util.Collections.nCopies(cols.size(), "?")));
        try (PreparedStatement ps = MysqlServer.getConnection().prepareStatement(text,
                Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, values);
            ps.executeUpdate();
            if (info.autoIncrement() != null) {
                try (ResultSet rs = ps.getGeneratedKeys()) {
                    if (rs.next())
                        row.items().put(info.autoIncrement(), rs.getLong(1));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + " [" + text + "]", e);
        }
    }

    /** Conditions that find the stored record: its primary key, or else its values before editing. */
    private String keyWhere(DataRow row, TableInfo info, List<Object> params) {
        List<String> items = new ArrayList<>();
        boolean byKey = !info.primaryKeys().isEmpty();
        for (String key : info.primaryKeys())
            if (!row.exists(key) && !row.history().containsKey(key))
                byKey = false;
        if (byKey) {
            for (String key : info.primaryKeys()) {
                Object value = row.history().containsKey(key) ? row.history().get(key) : row.getValue(key);
                items.add("`" + key + "`=?");
                params.add(value);
            }
        } else {
            Map<String, Object> source = row.history().isEmpty() ? row.items() : row.history();
            for (Map.Entry<String, Object> e : source.entrySet()) {
                String col = info.column(e.getKey());
                if (col == null)
                    continue;
                if (e.getValue() == null)
                    items.add("`" + col + "` is null");
                else {
                    items.add("`" + col + "`=?");
                    params.add(e.getValue());
                }
            }
        }
        if (items.isEmpty())
            throw new IllegalStateException("no key to find the record in " + info.name());
        return String.join(" and ", items);
    }

    private void update(DataRow row) {
        TableInfo info = MysqlServer.table(table());
        List<String> sets = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Object> e : row.items().entrySet()) {
            String col = info.column(e.getKey());
            if (col == null)
                continue;
            Object old = row.history().get(e.getKey());
            if (row.history().containsKey(e.getKey()) && java.util.Objects.equals(old, e.getValue()))
                continue;
            sets.add("`" + col + "`=?");
            params.add(e.getValue());
        }
        if (sets.isEmpty())
            return;
        String text = String.format("update %s set %s where %s", info.name(), String.join(",", sets),
                keyWhere(row, info, params));
        execute(text, params);
    }

    private void remove(DataRow row) {
        if (!storage || openedReadonly)
            return;
        TableInfo info = MysqlServer.table(table());
        List<Object> params = new ArrayList<>();
        String text = String.format("delete from %s where %s", info.name(), keyWhere(row, info, params));
        execute(text, params);
    }

    private static int execute(String text, List<Object> params) {
        try (PreparedStatement ps = MysqlServer.getConnection().prepareStatement(text)) {
            bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + " [" + text + "]", e);
        }
    }

    @Override
    public SqlQuery clear() {
        super.clear();
        return this;
    }
}

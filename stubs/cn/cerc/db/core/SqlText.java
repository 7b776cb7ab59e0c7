// Stand-in for the framework's SQL text: the statement and the values of its ? parameters.
package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.List;

public class SqlText {
    private final StringBuilder text = new StringBuilder();
    private final List<Object> params = new ArrayList<>();
    private int maximum = 0;

    public SqlText() {
    }

    public SqlText(String text, Object... args) {
        add(text, args);
    }

    /** Appends a line; with args it is first passed through String.format. */
    public SqlText add(String sql, Object... args) {
        if (text.length() > 0)
            text.append(" ");
        text.append(args == null || args.length == 0 ? sql : String.format(sql, args));
        return this;
    }

    public SqlText addParam(Object value) {
        params.add(value);
        return this;
    }

    public String text() {
        return text.toString();
    }

    public List<Object> params() {
        return params;
    }

    public int maximum() {
        return maximum;
    }

    public SqlText setMaximum(int maximum) {
        this.maximum = maximum;
        return this;
    }

    public SqlWhere addWhere() {
        return new SqlWhere(this);
    }

    @Override
    public String toString() {
        return text();
    }
}

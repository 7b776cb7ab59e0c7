// Stand-in for the framework's where-clause builder. Conditions are joined with AND and take their
// values as ? parameters; build() adds the clause to the SQL text it belongs to.
package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SqlWhere {
    private final SqlText sql;
    private final List<String> items = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();
    private Class<?> clazz;

    public enum LinkOptionEnum {
        /** %value% */
        All,
        /** value% */
        Right,
        /** %value */
        Left
    }

    public SqlWhere() {
        this.sql = new SqlText();
    }

    public SqlWhere(SqlText sql) {
        this.sql = sql;
    }

    /** A where clause over the table of an entity class: build() gives select * from it. */
    public static SqlWhere create(Class<?> clazz) {
        SqlWhere where = new SqlWhere();
        where.clazz = clazz;
        return where;
    }

    static Object param(Object value) {
        value = DataRow.normalize(value);
        if (value instanceof Datetime dt)
            return dt.toString();
        return value;
    }

    private SqlWhere add(String field, String op, Object value) {
        if (value == null) {
            items.add(field + ("=".equals(op) ? " is null" : " is not null"));
            return this;
        }
        items.add(field + op + "?");
        params.add(param(value));
        return this;
    }

    public SqlWhere eq(String field, Object value) {
        return add(field, "=", value);
    }

    public SqlWhere neq(String field, Object value) {
        return add(field, "<>", value);
    }

    public SqlWhere gt(String field, Object value) {
        return add(field, ">", value);
    }

    public SqlWhere gte(String field, Object value) {
        return add(field, ">=", value);
    }

    public SqlWhere lt(String field, Object value) {
        return add(field, "<", value);
    }

    public SqlWhere lte(String field, Object value) {
        return add(field, "<=", value);
    }

    public SqlWhere between(String field, Object from, Object to) {
        items.add(field + " between ? and ?");
        params.add(param(from));
        params.add(param(to));
        return this;
    }

    public SqlWhere in(String field, Collection<?> values) {
        if (values.isEmpty()) {
            items.add("1=0");
            return this;
        }
        StringBuilder sb = new StringBuilder(field).append(" in (");
        int i = 0;
        for (Object value : values) {
            sb.append(i++ == 0 ? "?" : ",?");
            params.add(param(value));
        }
        items.add(sb.append(")").toString());
        return this;
    }

    public SqlWhere like(String field, String value, LinkOptionEnum option) {
        String pattern = switch (option) {
        case All -> "%" + value + "%";
        case Right -> value + "%";
        case Left -> "%" + value;
        };
        items.add(field + " like ?");
        params.add(pattern);
        return this;
    }

    /** field is null (true) or field is not null (false). */
    public SqlWhere isNull(String field, boolean value) {
        items.add(field + (value ? " is null" : " is not null"));
        return this;
    }

    public SqlWhere like(String field, String value) {
        return like(field, value, LinkOptionEnum.All);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** The conditions alone, without the word where. */
    public String text() {
        return String.join(" and ", items);
    }

    public SqlText build() {
        if (clazz != null && sql.text().isEmpty())
            sql.add("select * from " + EntityHelper.get(clazz).table());
        if (!items.isEmpty()) {
            sql.add("where " + text());
            params.forEach(sql::addParam);
        }
        return sql;
    }

    @Override
    public String toString() {
        return text();
    }
}

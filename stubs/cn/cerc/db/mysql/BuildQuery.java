// Stand-in for the framework's query builder: SQL text plus search conditions (joined with AND,
// values as ? parameters) and an order/group text, opened as a MysqlQuery.
package cn.cerc.db.mysql;

import cn.cerc.db.core.IHandle;

import java.util.ArrayList;
import java.util.List;

public class BuildQuery {
    private final MysqlQuery dataSet;
    private final List<String> conditions = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();
    private String orderText;

    public BuildQuery(IHandle handle) {
        this.dataSet = new MysqlQuery(handle);
    }

    public BuildQuery add(String text, Object... args) {
        dataSet.add(text, args);
        return this;
    }

    /** field = value; a null value gives field is null. */
    public BuildQuery byField(String field, Object value) {
        if (value == null) {
            conditions.add(field + " is null");
        } else {
            conditions.add(field + "=?");
            params.add(value);
        }
        return this;
    }

    /** Any of the fields contains the text. */
    public BuildQuery byLink(String[] fields, String text) {
        List<String> items = new ArrayList<>();
        for (String field : fields) {
            items.add(field + " like ?");
            params.add("%" + text + "%");
        }
        conditions.add("(" + String.join(" or ", items) + ")");
        return this;
    }

    /** A condition given as SQL text. */
    public BuildQuery byParam(String text) {
        conditions.add("(" + text + ")");
        return this;
    }

    /** The field equals one of the values. */
    public BuildQuery byRange(String field, Object... values) {
        List<String> marks = new ArrayList<>();
        for (Object value : values) {
            marks.add("?");
            params.add(value);
        }
        conditions.add(values.length == 0 ? "1=0" : field + " in (" + String.join(",", marks) + ")");
        return this;
    }

    /** from <= field <= to. */
    public BuildQuery byBetween(String field, Object from, Object to) {
        conditions.add(field + " between ? and ?");
        params.add(from);
        params.add(to);
        return this;
    }

    /** Text put after the conditions, such as "order by ..." or "group by ...". */
    public BuildQuery setOrderText(String orderText) {
        this.orderText = orderText;
        return this;
    }

    public BuildQuery setMaximum(int maximum) {
        dataSet.setMaximum(maximum);
        return this;
    }

    public MysqlQuery dataSet() {
        return dataSet;
    }

    private void build() {
        if (!conditions.isEmpty()) {
            dataSet.add("where " + String.join(" and ", conditions));
            params.forEach(dataSet.sql()::addParam);
        }
        if (orderText != null && !orderText.isEmpty())
            dataSet.add(orderText);
        conditions.clear();
        params.clear();
        orderText = null;
    }

    public MysqlQuery open() {
        build();
        dataSet.open();
        return dataSet;
    }

    public MysqlQuery openReadonly() {
        build();
        dataSet.openReadonly();
        return dataSet;
    }
}

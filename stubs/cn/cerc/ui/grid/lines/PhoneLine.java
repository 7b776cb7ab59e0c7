// Stand-in for the framework's phone layout line: fields of a grid regrouped into one row per line
// under each record, with their titles when the line is a table line.
package cn.cerc.ui.grid.lines;

import cn.cerc.ui.fields.AbstractField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneLine {
    private final List<AbstractField> items = new ArrayList<>();
    private boolean table;
    private AbstractField expender;

    public PhoneLine addItem(AbstractField... fields) {
        Collections.addAll(items, fields);
        return this;
    }

    public List<AbstractField> getItems() {
        return items;
    }

    /** Marks the line as part of what the "more" column opens. */
    public PhoneLine setExpender(AbstractField expender) {
        this.expender = expender;
        return this;
    }

    public boolean isTable() {
        return table;
    }

    public PhoneLine setTable(boolean table) {
        this.table = table;
        return this;
    }
}

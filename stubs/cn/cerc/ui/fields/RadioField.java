// Stand-in for the framework's radio field: options matched to the stored value by position
// (0, 1, 2...), as radio buttons in a form and as the option's text in a grid.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.ArrayList;
import java.util.List;

public class RadioField extends AbstractField {
    private final List<String> items = new ArrayList<>();

    public RadioField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    public RadioField add(String... items) {
        for (String item : items)
            this.items.add(item);
        return this;
    }

    public RadioField add(java.util.Collection<String> items) {
        this.items.addAll(items);
        return this;
    }

    /** One option per constant, in ordinal order, shown by the constant's name. */
    public RadioField add(Enum<?>[] items) {
        for (Enum<?> item : items)
            this.items.add(item.name());
        return this;
    }

    /** The stored position, or -1 when the value is empty or not a number. */
    private int indexOf(DataRow record) {
        String value = record.getString(getField()).trim();
        return value.matches("\\d{1,9}") ? Integer.parseInt(value) : -1;
    }

    /** The option at the stored position; a value with no option is shown as it is. */
    @Override
    protected String getText(DataRow record) {
        int index = indexOf(record);
        return index >= 0 && index < items.size() ? items.get(index) : HtmlWriter.escape(record.getString(getField()));
    }

    @Override
    protected void outputInput(HtmlWriter html) {
        DataRow record = current();
        String value = record == null ? "" : String.valueOf(indexOf(record));
        for (int i = 0; i < items.size(); i++) {
            String key = String.valueOf(i);
            if (isReadonly() && !key.equals(value))
                continue;
            html.print("<label><input type=\"radio\" name=\"%s\" value=\"%s\"%s%s> %s</label> ",
                    HtmlWriter.escape(getField()), key, key.equals(value) ? " checked" : "",
                    isRequired() ? " required" : "", items.get(i));
        }
    }
}

// Stand-in for the framework's option field: a <select> of key/text options in a form; in a grid
// the text of the option whose key is the stored value.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.LinkedHashMap;
import java.util.Map;

public class OptionField extends AbstractField {
    private final Map<String, String> items = new LinkedHashMap<>();

    public OptionField(UIComponent owner, String name, String field) {
        super(owner, name, field);
    }

    public OptionField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    public OptionField put(String key, String text) {
        items.put(key, text);
        return this;
    }

    public OptionField copyValues(Map<String, String> values) {
        items.putAll(values);
        return this;
    }

    /** One option per constant: the ordinal (as entities store enums) and the constant's name. */
    public OptionField copyValues(Enum<?>[] values) {
        for (Enum<?> item : values)
            items.put(String.valueOf(item.ordinal()), item.name());
        return this;
    }

    /** The key an option is matched by for the stored value. */
    protected String keyOf(DataRow record) {
        return record.getString(getField());
    }

    /** The option text of the stored value; a value with no option is shown as it is. */
    @Override
    protected String getText(DataRow record) {
        String key = keyOf(record);
        return items.containsKey(key) ? items.get(key) : HtmlWriter.escape(record.getString(getField()));
    }

    @Override
    protected void outputInput(HtmlWriter html) {
        DataRow record = current();
        String key = record == null ? "" : keyOf(record);
        html.print("<select id=\"%s\" name=\"%s\"", HtmlWriter.escape(getField()), HtmlWriter.escape(getField()));
        if (isReadonly())
            html.print(" disabled");
        if (isRequired())
            html.print(" required");
        html.print(">");
        for (Map.Entry<String, String> item : items.entrySet()) {
            html.print("<option value=\"%s\"%s>%s</option>", HtmlWriter.escape(item.getKey()),
                    item.getKey().equals(key) ? " selected" : "", item.getValue());
        }
        html.print("</select>");
        // A disabled select is not submitted; the value still goes with the form.
        if (isReadonly())
            html.print("<input type=\"hidden\" name=\"%s\" value=\"%s\">", HtmlWriter.escape(getField()),
                    HtmlWriter.escape(key));
    }
}

// Stand-in for the framework's text field of a form: an input, or a choice list when options are
// given, holding the form row's value.
package cn.cerc.ui.ssr.form;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;

public class FormStringField extends AbstractFormField<FormStringField> {
    private final boolean hidden;
    private Map<String, String> options;

    public FormStringField(String title, String field) {
        this(title, field, false);
    }

    FormStringField(String title, String field, boolean hidden) {
        super(title, field);
        this.hidden = hidden;
    }

    /** Adds the options of the map, key as value and value as text. */
    public FormStringField toMap(Map<String, String> items) {
        if (options == null)
            options = new LinkedHashMap<>();
        options.putAll(items);
        return this;
    }

    /** Adds one option. */
    public FormStringField toMap(String key, String value) {
        if (options == null)
            options = new LinkedHashMap<>();
        options.put(key, value);
        return this;
    }

    /** Adds the enum's constants as options, the ordinal as value and the name as text. */
    public FormStringField toList(Enum<?>[] items) {
        for (Enum<?> item : items)
            toMap(String.valueOf(item.ordinal()), item.name());
        return this;
    }

    @Override
    public void output(HtmlWriter html, DataRow row) {
        if (hidden)
            outputInput(html, "hidden", field(), row.getString(field()));
        else
            super.output(html, row);
    }

    @Override
    protected void outputInputs(HtmlWriter html, DataRow row) {
        String value = row.getString(field());
        if (options == null) {
            outputInput(html, "text", field(), value);
            return;
        }
        html.print("<select id=\"" + HtmlWriter.escape(field()) + "\" name=\"" + HtmlWriter.escape(field()) + "\"");
        outputAttributes(html);
        html.print(">");
        options.forEach((k, v) -> {
            boolean selected = k.equals(value);
            // A read-only choice keeps only its current option, so the value cannot change.
            if (isReadonly() && !selected)
                return;
            html.print("<option value=\"" + HtmlWriter.escape(k) + "\"" + (selected ? " selected" : "") + ">"
                    + HtmlWriter.escape(v) + "</option>");
        });
        html.print("</select>");
    }
}

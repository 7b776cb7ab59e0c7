// Stand-in for the framework's number field: the value written with its number format.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.text.DecimalFormat;

public class DoubleField extends AbstractField {
    private String format = "0.####";

    public DoubleField(UIComponent owner, String name, String field) {
        super(owner, name, field);
    }

    public DoubleField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    public DoubleField setFormat(String format) {
        this.format = format;
        return this;
    }

    @Override
    protected String getText(DataRow record) {
        Object value = record.getValue(getField());
        // a record that leaves the field unset shows an empty cell
        if (value == null)
            return "";
        if (value instanceof String text && !text.isBlank() && !text.trim().matches("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?"))
            return HtmlWriter.escape(text);
        return new DecimalFormat(format).format(record.getDouble(getField()));
    }
}

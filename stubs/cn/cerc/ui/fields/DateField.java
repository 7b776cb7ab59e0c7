// Stand-in for the framework's date field (yyyy-MM-dd).
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class DateField extends AbstractField {

    public DateField(UIComponent owner, String name, String field) {
        super(owner, name, field);
    }

    /** The value as a date (empty when the value is). */
    public FastDate getDate() {
        DataRow record = current();
        return record == null ? FastDate.EMPTY : record.getFastDate(getField());
    }

    @Override
    public String getString() {
        DataRow record = current();
        return record == null ? super.getString() : dateText(record);
    }

    @Override
    protected String getText(DataRow record) {
        return HtmlWriter.escape(dateText(record));
    }

    private String dateText(DataRow record) {
        Object value = record.getValue(getField());
        if (value instanceof Datetime date)
            return date.getDate();
        String text = record.getString(getField());
        // a date and time given as text (yyyy-MM-dd HH:mm:ss) shows its date
        return text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? text.substring(0, 10) : text;
    }
}

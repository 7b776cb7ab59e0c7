// Stand-in for the framework's date field of a form: an input holding the form row's moment as
// date and time, date, or year and month.
package cn.cerc.ui.ssr.form;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.ui.core.HtmlWriter;

public class FormDatetimeField extends AbstractFormField<FormDatetimeField> {
    private DatetimeKindEnum kind;

    public FormDatetimeField(String title, String field, DatetimeKindEnum kind) {
        super(title, field);
        this.kind = kind;
    }

    public FormDatetimeField setKind(DatetimeKindEnum kind) {
        this.kind = kind;
        return this;
    }

    @Override
    protected void outputInputs(HtmlWriter html, DataRow row) {
        outputInput(html, "text", field(), text(row, field(), kind));
    }

    /** The row's value of the field, a moment written in the form of the kind. */
    static String text(DataRow row, String field, DatetimeKindEnum kind) {
        if (!(row.getValue(field) instanceof Datetime value))
            return row.getString(field);
        if (value.isEmpty())
            return "";
        return switch (kind) {
        case YearMonth -> value.getYearMonth();
        case Date -> value.getDate();
        default -> value.toString();
        };
    }
}

// Stand-in for the framework's date range field of a form: two inputs, the first and the last day.
package cn.cerc.ui.ssr.form;

import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;

public class FormDateRangeField extends AbstractFormField<FormDateRangeField> {
    private final String endField;

    public FormDateRangeField(String title, String field, String endField) {
        super(title, field);
        this.endField = endField;
    }

    @Override
    public List<String> fields() {
        return List.of(field(), endField);
    }

    @Override
    protected void outputInputs(HtmlWriter html, DataRow row) {
        outputInput(html, "text", field(), FormDatetimeField.text(row, field(), DatetimeKindEnum.Date));
        html.print(" ~ ");
        outputInput(html, "text", endField, FormDatetimeField.text(row, endField, DatetimeKindEnum.Date));
    }
}

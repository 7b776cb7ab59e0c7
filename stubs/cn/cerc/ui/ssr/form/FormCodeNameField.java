// Stand-in for the framework's code and name field of a form: the code, chosen through a dialog,
// and its name kept in the field code_name.
package cn.cerc.ui.ssr.form;

import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;

public class FormCodeNameField extends AbstractFormField<FormCodeNameField> {

    public FormCodeNameField(String title, String field, String dialog) {
        super(title, field);
        dialog(dialog);
    }

    @Override
    public List<String> fields() {
        return List.of(field(), field() + "_name");
    }

    @Override
    protected void outputInputs(HtmlWriter html, DataRow row) {
        outputInput(html, "text", field(), row.getString(field()));
        String name = field() + "_name";
        html.print("<input type=\"text\" name=\"" + HtmlWriter.escape(name) + "\" value=\""
                + HtmlWriter.escape(row.getString(name)) + "\" readonly>");
    }
}

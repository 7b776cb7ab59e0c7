// Stand-in for the framework's yes/no field of a form: a check box; an unchecked box sends 0.
package cn.cerc.ui.ssr.form;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;

public class FormBooleanField extends AbstractFormField<FormBooleanField> {

    public FormBooleanField(String title, String field) {
        super(title, field);
    }

    @Override
    protected void outputInputs(HtmlWriter html, DataRow row) {
        String code = HtmlWriter.escape(field());
        html.print("<input type=\"checkbox\" id=\"" + code + "\" name=\"" + code + "\" value=\"1\"");
        if (row.getBoolean(field()))
            html.print(" checked");
        html.print(">");
        // Sent after the box, so the request's first value is 1 when checked and 0 when not.
        html.print("<input type=\"hidden\" name=\"" + code + "\" value=\"0\">");
    }
}

// Stand-in for the framework's submit button of a form; the request then carries submit.
package cn.cerc.ui.ssr.form;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;

public class FormSubmitButton extends AbstractFormField<FormSubmitButton> {

    public FormSubmitButton() {
        super("", null);
    }

    @Override
    protected void outputInputs(HtmlWriter html, DataRow row) {
        html.print("<button type=\"submit\" name=\"submit\" value=\"submit\">提交</button>");
    }
}

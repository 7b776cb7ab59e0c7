// Stand-in for the framework's search box of a form: the search text, the most records to list,
// and the button that submits the form.
package cn.cerc.ui.ssr.form;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;

public class FormSearchTextButton extends AbstractFormField<FormSearchTextButton> {
    private String maxRecord;

    public FormSearchTextButton() {
        super("", null);
    }

    /** The code of the row's field holding the most records to list. */
    public FormSearchTextButton maxRecord(String maxRecord) {
        this.maxRecord = maxRecord;
        return this;
    }

    @Override
    public List<String> fields() {
        List<String> items = new ArrayList<>(super.fields());
        if (maxRecord != null)
            items.add(maxRecord);
        return items;
    }

    @Override
    protected void outputInputs(HtmlWriter html, DataRow row) {
        if (field() != null)
            outputInput(html, "search", field(), row.getString(field()));
        if (maxRecord != null) {
            html.print(" <label for=\"" + HtmlWriter.escape(maxRecord) + "\">最大笔数</label>");
            html.print("<input type=\"text\" id=\"" + HtmlWriter.escape(maxRecord) + "\" name=\""
                    + HtmlWriter.escape(maxRecord) + "\" value=\"" + HtmlWriter.escape(row.getString(maxRecord))
                    + "\">");
        }
        html.print(" <button type=\"submit\" name=\"submit\" value=\"search\">查询</button>");
    }
}

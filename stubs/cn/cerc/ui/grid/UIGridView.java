// Stand-in for the framework's grid view: a <table> of the data set of its UIDataStyle, a row per
// record; editable fields are inputs named "field_recNo" that UIForm.gatherRequest reads back.
package cn.cerc.ui.grid;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIGridView extends UIComponent {
    private UIDataStyle dataStyle;

    public UIGridView(UIComponent owner) {
        super(owner);
    }

    public UIDataStyle getDataStyle() {
        return dataStyle;
    }

    public UIGridView setDataStyle(UIDataStyle dataStyle) {
        this.dataStyle = dataStyle;
        return this;
    }

    /** The name of the input of a field of the record numbered recNo (from 1). */
    public static String inputName(String field, int recNo) {
        return field + "_" + recNo;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible() || dataStyle == null)
            return;
        html.print("<table class=\"dbgrid\" border=\"1\"><tr>");
        for (UIDataStyle.FieldStyle field : dataStyle.getFields())
            html.print("<th>%s</th>", HtmlWriter.escape(field.getName()));
        html.print("</tr>");
        DataSet dataSet = dataStyle.dataSet();
        if (dataSet != null) {
            int recNo = 0;
            for (DataRow row : dataSet) {
                recNo++;
                html.print("<tr>");
                for (UIDataStyle.FieldStyle field : dataStyle.getFields()) {
                    html.print("<td>");
                    if (field.isReadonly())
                        html.print(field.getText(row));
                    else
                        html.print("<input name=\"%s\" value=\"%s\">",
                                HtmlWriter.escape(inputName(field.getCode(), recNo)),
                                HtmlWriter.escape(row.getString(field.getCode())));
                    html.print("</td>");
                }
                html.print("</tr>");
            }
        }
        html.print("</table>");
    }
}

// Stand-in for the framework's chart: instead of a drawing, the chart's data set written as a
// table, a column per field and a row per record.
package cn.cerc.ui.ssr.chart;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FieldMeta;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public abstract class VuiAbstractChart extends UIComponent {
    private DataSet dataSet;

    public VuiAbstractChart(UIComponent owner) {
        super(owner);
    }

    public VuiAbstractChart dataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        html.print("<div class=\"" + getClass().getSimpleName() + "\">");
        if (dataSet != null) {
            html.print("<table><tr>");
            for (FieldMeta meta : dataSet.fields())
                html.print("<th>" + HtmlWriter.escape(meta.code()) + "</th>");
            html.print("</tr>");
            for (DataRow row : dataSet) {
                html.print("<tr>");
                for (FieldMeta meta : dataSet.fields())
                    html.print("<td>" + HtmlWriter.escape(row.getString(meta.code())) + "</td>");
                html.print("</tr>");
            }
            html.print("</table>");
        }
        html.print("</div>");
    }
}

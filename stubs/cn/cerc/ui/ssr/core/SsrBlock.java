// Stand-in for the framework's template block: the template of a page step filled from a data set
// and options; here written as the options and a table of the records.
package cn.cerc.ui.ssr.core;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FieldMeta;
import cn.cerc.ui.core.HtmlWriter;

public class SsrBlock {
    private final String templateId;
    private final Map<String, String> options = new LinkedHashMap<>();
    private DataSet dataSet;
    private boolean strict = true;

    /** The template of the class's step, named Class.step. */
    public SsrBlock(Class<?> clazz, String id) {
        this.templateId = clazz.getSimpleName() + "." + id;
    }

    public SsrBlock dataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    /** Whether every variable of the template must be given; recorded. */
    public SsrBlock strict(boolean strict) {
        this.strict = strict;
        return this;
    }

    /** A value the template reads by name. */
    public SsrBlock option(String key, String value) {
        options.put(key, value);
        return this;
    }

    /** A value the template reads by name, such as the icon of its settings. */
    public SsrBlock toMap(String key, String value) {
        return option(key, value);
    }

    /** The options as data attributes, and the records as a table, one column per field. */
    public String html() {
        HtmlWriter html = new HtmlWriter();
        html.print("<div data-template=\"" + HtmlWriter.escape(templateId) + "\"");
        options.forEach((k, v) -> html.print(" data-" + HtmlWriter.escape(k) + "=\"" + HtmlWriter.escape(v) + "\""));
        html.print(">");
        if (dataSet != null && dataSet.size() > 0) {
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
        return html.toString();
    }
}

// Stand-in for the framework's grid: a <table> with a header row of the column titles, a row per
// record of its data set and, when a column sums, a row of totals.
package cn.cerc.ui.ssr.grid;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.ssr.core.ISupplierBlock;
import cn.cerc.ui.ssr.core.SsrBlock;
import cn.cerc.ui.ssr.core.VuiField;

public class VuiGrid extends UIComponent {
    private final List<ISupplierBlock> blocks = new ArrayList<>();
    private final List<SsrBlock> templates = new ArrayList<>();
    private DataSet dataSet;
    private String templateId;
    private boolean strict = true;

    public VuiGrid(UIComponent owner) {
        super(owner);
    }

    /** The id of the layout the user can change; written as data-template. */
    public VuiGrid templateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    public VuiGrid dataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    /** Whether the template must hold every column; recorded. */
    public VuiGrid strict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public SsrGridStyleDefault defaultStyle() {
        return new SsrGridStyleDefault();
    }

    public <T extends ISupplierBlock> T addBlock(T block) {
        blocks.add(block);
        return block;
    }

    /** The templates of the grid, whose values the page can set. */
    public List<SsrBlock> template() {
        if (templates.isEmpty())
            templates.add(new SsrBlock(VuiGrid.class, templateId == null ? "grid" : templateId));
        return templates;
    }

    /** Would apply the user's saved layout of the template; the stand-in keeps the page's layout. */
    public VuiGrid loadConfig(IForm form) {
        return this;
    }

    /** Moves the data set's cursor to each record in turn and writes a row of the columns for it. */
    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        html.print("<table");
        if (templateId != null)
            html.print(" data-template=\"" + HtmlWriter.escape(templateId) + "\"");
        html.print("><tr>");
        for (ISupplierBlock block : blocks)
            html.print("<th>" + HtmlWriter.escape(block.title()) + "</th>");
        html.print("</tr>");
        if (dataSet != null) {
            for (int i = 1; i <= dataSet.size(); i++) {
                dataSet.setRecNo(i);
                html.print("<tr>");
                for (ISupplierBlock block : blocks) {
                    html.print("<td" + align(block) + ">");
                    block.output(html, dataSet.current());
                    html.print("</td>");
                }
                html.print("</tr>");
            }
            if (blocks.stream().anyMatch(block -> block instanceof VuiField field && field.isSum())) {
                html.print("<tr>");
                for (ISupplierBlock block : blocks) {
                    html.print("<td" + align(block) + ">");
                    if (block instanceof VuiField field && field.isSum())
                        html.print(HtmlWriter.escape(field.sumText(dataSet)));
                    html.print("</td>");
                }
                html.print("</tr>");
            }
        }
        html.print("</table>");
    }

    private static String align(ISupplierBlock block) {
        if (block instanceof VuiField field && field.align() != null)
            return " align=\"" + field.align().name() + "\"";
        return "";
    }
}

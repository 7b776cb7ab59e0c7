// Stand-in for the framework's block of a chunk: a line of slots, each showing "title: value" of
// the current record.
package cn.cerc.ui.ssr.block;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.ssr.core.ISupplierBlock;
import cn.cerc.ui.ssr.core.VuiField;

public abstract class VuiAbstractBlock extends UIComponent {
    private final ISupplierBlock[] slots;
    private String ratio;

    protected VuiAbstractBlock(UIComponent owner, int size) {
        super(owner);
        this.slots = new ISupplierBlock[size];
    }

    protected void slot(int index, ISupplierBlock block) {
        slots[index] = block;
    }

    /** The widths of the slots relative to each other, such as 2:1. */
    protected void setRatio(int... ratios) {
        StringBuilder sb = new StringBuilder();
        for (int item : ratios)
            sb.append(sb.length() > 0 ? ":" : "").append(item);
        this.ratio = sb.toString();
    }

    /** The name of the block's layout, such as vuiBlock2101. */
    protected String layout() {
        return getClass().getSimpleName().substring(0, 1).toLowerCase() + getClass().getSimpleName().substring(1);
    }

    /** Writes the slots for the record given. */
    void output(HtmlWriter html, DataRow row) {
        if (!isVisible())
            return;
        html.print("<div class=\"" + layout() + "\"");
        if (ratio != null)
            html.print(" data-ratio=\"" + ratio + "\"");
        html.print(">");
        for (ISupplierBlock slot : slots) {
            if (slot == null)
                continue;
            html.print("<span>");
            boolean hideTitle = slot instanceof VuiField field && field.hideTitle();
            if (!hideTitle && !slot.title().isEmpty())
                html.print(HtmlWriter.escape(slot.title()) + ": ");
            slot.output(html, row);
            html.print("</span> ");
        }
        html.print("</div>");
    }
}

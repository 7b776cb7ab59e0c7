package site.diteng.common.my.forms.ui.parts;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * Toolbar section of summary lines: a caption over the items (such as StrongItem "name: value")
 * put into it.
 */
public class UISheetLine extends UIComponent {
    private String caption = "";

    public UISheetLine(UIComponent owner) {
        super(owner);
    }

    public UISheetLine setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        // The caption is escaped, but each item writes its own markup; an empty caption still
        // writes an empty heading.
        html.print("<section class=\"totals\"><h3>%s</h3>", HtmlWriter.escape(caption));
        for (UIComponent item : getComponents())
            item.output(html);
        html.print("</section>");
    }
}

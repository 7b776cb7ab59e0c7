package site.diteng.common.my.forms.ui.parts;

import cn.cerc.db.core.Lang;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbar section of help lines that explain the page.
 */
public class UISheetHelp extends UIComponent {
    private String caption = Lang.as("操作提示");
    private final List<String> lines = new ArrayList<>();

    public UISheetHelp(UIComponent owner) {
        super(owner);
    }

    public UISheetHelp setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    /** Adds a line; the text may hold HTML. */
    public UISheetHelp addLine(String text) {
        // Written unescaped, so user text must be escaped by the caller or passed through the
        // formatting overload.
        lines.add(text);
        return this;
    }

    /** Adds a line formatted with the values, which are written as plain text. */
    public UISheetHelp addLine(String format, Object... args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            values[i] = HtmlWriter.escape(args[i]);
        lines.add(String.format(format, values));
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        // The caption is escaped, the lines are not.
        html.print("<section class=\"help\"><h3>%s</h3>", HtmlWriter.escape(caption));
        for (String line : lines)
            html.print("<p>%s</p>", line);
        html.print("</section>");
    }
}

package site.diteng.common.my.forms.ui.parts;

import cn.cerc.db.core.Lang;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbar section of links to related pages. A link to a page outside this program stays a plain
 * link. Link names are written as given, so a caller may mark them up.
 */
public class UISheetUrl extends UIComponent {
    private String caption = Lang.as("相关操作");
    private final List<UrlRecord> urls = new ArrayList<>();

    public UISheetUrl(UIComponent owner) {
        super(owner);
    }

    public UISheetUrl setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    /** Adds an empty link for the caller to fill. */
    public UrlRecord addUrl() {
        UrlRecord url = new UrlRecord();
        urls.add(url);
        return url;
    }

    /**
     * Returns the same record so the caller can keep filling it after adding.
     */
    public UrlRecord addUrl(UrlRecord url) {
        urls.add(url);
        return url;
    }

    /** Adds a link to the address with the caption. */
    public UrlRecord addItem(String url, String name) {
        return addUrl(new UrlRecord(url, name));
    }

    @Override
    public void output(HtmlWriter html) {
        // With no links nothing is written, not even the caption.
        if (!isVisible() || urls.isEmpty())
            return;
        html.print("<section class=\"links\"><h3>%s</h3><ul>", HtmlWriter.escape(caption));
        for (UrlRecord url : urls) {
            html.print("<li>");
            // Names go out unescaped; a null name gives empty link text.
            url.output(html, url.getName() == null ? "" : url.getName());
            html.print("</li>");
        }
        html.print("</ul></section>");
    }
}

package site.diteng.common.my.forms.ui.parts;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Page header: links to the pages leading here, then the page title.
 */
public class UIHeader extends UIComponent {
    private String pageTitle = "";
    private final List<UrlRecord> leftMenus = new ArrayList<>();

    public UIHeader(UIComponent owner) {
        super(owner);
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    /** Adds a link to a page leading to this one, such as the list an edit page belongs to. */
    public UIHeader addLeftMenu(String url, String name) {
        leftMenus.add(new UrlRecord(url, name));
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        // Home always comes first, then each added link in order, separated by >, e.g. Home >
        // List, then the title.
        html.print("<header><a href=\"/\">Home</a>");
        for (UrlRecord menu : leftMenus) {
            html.print(" &gt; ");
            // Names are escaped here, unlike in UISheetUrl, so header link names cannot carry
            // markup.
            menu.output(html, HtmlWriter.escape(menu.getName()));
        }
        html.print("<h1>%s</h1></header>", HtmlWriter.escape(pageTitle));
    }
}

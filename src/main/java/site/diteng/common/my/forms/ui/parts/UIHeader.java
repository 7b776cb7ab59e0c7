package site.diteng.common.my.forms.ui.parts;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * Page header: the page title.
 */
public class UIHeader extends UIComponent {
    private String pageTitle = "";

    public UIHeader(UIComponent owner) {
        super(owner);
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<header><a href=\"/\">Home</a><h1>%s</h1></header>", HtmlWriter.escape(pageTitle));
    }
}

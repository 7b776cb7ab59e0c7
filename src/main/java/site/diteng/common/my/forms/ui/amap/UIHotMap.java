package site.diteng.common.my.forms.ui.amap;

import cn.cerc.db.core.Lang;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import site.diteng.common.my.forms.ui.UICustomPage;

/**
 * A map marking positions, whose points are read as JSON from a page of this program. The map
 * script is named on the page but not shipped; the box links to the points themselves.
 */
public class UIHotMap extends UIComponent {
    private final String dataUrl;
    private String position;
    private boolean kanban;

    public UIHotMap(UICustomPage page, UIComponent owner, String dataUrl) {
        super(owner);
        this.dataUrl = dataUrl;
        // The browser resolves this relative path against the page's address.
        page.addScriptFile("js/amap/hotmap.js");
    }

    /** The center of the map, as "longitude,latitude". */
    public UIHotMap setPosition(String position) {
        this.position = position;
        return this;
    }

    /** Whether the map fills a kanban screen. */
    public UIHotMap setKanban(boolean kanban) {
        this.kanban = kanban;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        // The id is fixed as hotMap, so only one map fits on a page.
        html.print("<div id=\"hotMap\" data-url=\"%s\" data-position=\"%s\" data-kanban=\"%s\">",
                HtmlWriter.escape(dataUrl), HtmlWriter.escape(position == null ? "" : position), kanban);
        // The link lets the reader open the points without the map script.
        html.print("<a href=\"%s\">%s</a></div>", HtmlWriter.escape(dataUrl), Lang.as("查看标示的点数据"));
    }
}

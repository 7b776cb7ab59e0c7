// Stand-in for the framework's <span>: its text, as a link when given an address.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UISpan extends UIComponent {
    private String text;
    private String url;

    public UISpan() {
        this(null);
    }

    public UISpan(UIComponent owner) {
        super(owner);
        setRootLabel("span");
    }

    /** The text, written as given (it may hold HTML). */
    public UISpan setText(String text) {
        this.text = text;
        return this;
    }

    public UISpan setText(String format, Object... args) {
        this.text = String.format(format, args);
        return this;
    }

    public UISpan setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public UISpan setCssClass(String cssClass) {
        super.setCssClass(cssClass);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        beginOutput(html);
        String value = text == null ? "" : text;
        if (url != null)
            html.print("<a href=\"%s\">%s</a>", HtmlWriter.escape(url), value);
        else
            html.print(value);
        for (UIComponent child : getComponents())
            child.output(html);
        endOutput(html);
    }
}

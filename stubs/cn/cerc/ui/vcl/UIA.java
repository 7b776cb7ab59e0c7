// Stand-in for the framework's link <a>: its text, then its children.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIA extends UIComponent {
    private String text;
    private String href;

    public UIA(UIComponent owner) {
        super(owner);
        setRootLabel("a");
    }

    public UIA setText(String text) {
        this.text = text;
        return this;
    }

    public UIA setHref(String href) {
        this.href = href;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        if (href != null)
            setCssProperty("href", href);
        beginOutput(html);
        if (text != null)
            html.print(text);
        for (UIComponent child : getComponents())
            child.output(html);
        endOutput(html);
    }
}

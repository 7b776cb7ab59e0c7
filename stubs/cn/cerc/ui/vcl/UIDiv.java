// Stand-in for the framework's <div>: its text, then its children.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIDiv extends UIComponent {
    private String text;

    public UIDiv(UIComponent owner) {
        super(owner);
        setRootLabel("div");
    }

    /** The text, written as given (it may hold HTML). */
    public UIDiv setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public UIDiv setCssClass(String cssClass) {
        super.setCssClass(cssClass);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        beginOutput(html);
        if (text != null)
            html.print(text);
        for (UIComponent child : getComponents())
            child.output(html);
        endOutput(html);
    }
}

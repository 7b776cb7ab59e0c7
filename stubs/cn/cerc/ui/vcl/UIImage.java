// Stand-in for the framework's image <img>.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIImage extends UIComponent {
    private String src;

    public UIImage(UIComponent owner) {
        super(owner);
        setRootLabel("img");
    }

    public UIImage setSrc(String src) {
        this.src = src;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        if (src != null)
            setCssProperty("src", src);
        beginOutput(html);
    }
}

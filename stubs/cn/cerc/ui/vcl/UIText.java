// Stand-in for the framework's text part: writes its text as given (it may hold HTML).
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIText extends UIComponent {
    private String text;

    public UIText() {
        super();
    }

    public UIText(UIComponent owner) {
        super(owner);
    }

    public UIText setText(String text) {
        this.text = text;
        return this;
    }

    /** Adds a line to the text. */
    public UIText add(String line) {
        this.text = (text == null ? "" : text + "<br>") + HtmlWriter.escape(line);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (isVisible() && text != null)
            html.print(text);
    }
}

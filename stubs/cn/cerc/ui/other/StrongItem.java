// Stand-in for the framework's summary item: "name: value" with the value in bold.
package cn.cerc.ui.other;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.text.DecimalFormat;

public class StrongItem extends UIComponent {
    private String name;
    private Object value;

    public StrongItem(UIComponent owner) {
        super(owner);
    }

    public StrongItem setName(String name) {
        this.name = name;
        return this;
    }

    public StrongItem setValue(Object value) {
        this.value = value;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        String text;
        if (value instanceof Number number)
            text = new DecimalFormat("#,##0.####").format(number.doubleValue());
        else
            text = value == null ? "" : value.toString();
        html.print("<div>%s: <strong>%s</strong></div>", HtmlWriter.escape(name), HtmlWriter.escape(text));
    }
}

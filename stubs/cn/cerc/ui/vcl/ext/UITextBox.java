// Stand-in for the framework's input box <input>.
package cn.cerc.ui.vcl.ext;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UITextBox extends UIComponent {
    private String type = "text";
    private String name;

    public UITextBox(UIComponent owner) {
        super(owner);
        setRootLabel("input");
    }

    public UITextBox setType(String type) {
        this.type = type;
        return this;
    }

    public UITextBox setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public UITextBox setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        setCssProperty("type", type);
        if (name != null)
            setCssProperty("name", name);
        beginOutput(html);
    }
}

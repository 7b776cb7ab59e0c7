// Stand-in for the framework's phone block 106: a box holding one text.
package cn.cerc.ui.phone;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIText;

public class Block106 extends UIComponent {
    private final UIText content;

    public Block106(UIComponent owner) {
        super(owner);
        setRootLabel("div");
        this.content = new UIText(this);
    }

    public UIText getContent() {
        return content;
    }
}

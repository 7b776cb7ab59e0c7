// Stand-in for the framework's group box: a <div> around a group of parts.
package cn.cerc.ui.vcl.ext;

import cn.cerc.ui.core.UIComponent;

public class UIGroupBox extends UIComponent {

    public UIGroupBox(UIComponent owner) {
        super(owner);
        setRootLabel("div");
    }
}

// Stand-in for the framework's list item <li>.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.UIComponent;

public class UILi extends UIComponent {

    public UILi(UIComponent owner) {
        super(owner);
        setRootLabel("li");
    }
}

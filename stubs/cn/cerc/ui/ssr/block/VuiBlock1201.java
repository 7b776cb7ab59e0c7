// Stand-in for the framework's chunk block 1201: a line of 1 slot.
package cn.cerc.ui.ssr.block;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.ssr.core.ISupplierBlock;

public class VuiBlock1201 extends VuiAbstractBlock {

    public VuiBlock1201(UIComponent owner) {
        super(owner, 1);
    }

    public VuiBlock1201 slot0(ISupplierBlock block) {
        slot(0, block);
        return this;
    }
}

// Stand-in for the framework's chunk block 1101: a line of 1 slot.
package cn.cerc.ui.ssr.block;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.ssr.core.ISupplierBlock;

public class VuiBlock1101 extends VuiAbstractBlock {

    public VuiBlock1101(UIComponent owner) {
        super(owner, 1);
    }

    public VuiBlock1101 slot0(ISupplierBlock block) {
        slot(0, block);
        return this;
    }
}

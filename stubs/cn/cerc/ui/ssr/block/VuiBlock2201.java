// Stand-in for the framework's chunk block 2201: a line of 2 slots.
package cn.cerc.ui.ssr.block;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.ssr.core.ISupplierBlock;

public class VuiBlock2201 extends VuiAbstractBlock {

    public VuiBlock2201(UIComponent owner) {
        super(owner, 2);
    }

    public VuiBlock2201 slot0(ISupplierBlock block) {
        slot(0, block);
        return this;
    }

    public VuiBlock2201 slot1(ISupplierBlock block) {
        slot(1, block);
        return this;
    }
}

// Stand-in for the framework's chunk block 3201: a line of 3 slots.
package cn.cerc.ui.ssr.block;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.ssr.core.ISupplierBlock;

public class VuiBlock3201 extends VuiAbstractBlock {

    public VuiBlock3201(UIComponent owner) {
        super(owner, 3);
    }

    public VuiBlock3201 slot0(ISupplierBlock block) {
        slot(0, block);
        return this;
    }

    public VuiBlock3201 slot1(ISupplierBlock block) {
        slot(1, block);
        return this;
    }

    public VuiBlock3201 slot2(ISupplierBlock block) {
        slot(2, block);
        return this;
    }
}

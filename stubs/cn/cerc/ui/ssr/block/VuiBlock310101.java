// Stand-in for the framework's chunk block 310101: a line of 3 slots.
package cn.cerc.ui.ssr.block;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.ssr.core.ISupplierBlock;

public class VuiBlock310101 extends VuiAbstractBlock {

    public VuiBlock310101(UIComponent owner) {
        super(owner, 3);
    }

    public VuiBlock310101 slot0(ISupplierBlock block) {
        slot(0, block);
        return this;
    }

    public VuiBlock310101 slot1(ISupplierBlock block) {
        slot(1, block);
        return this;
    }

    public VuiBlock310101 slot2(ISupplierBlock block) {
        slot(2, block);
        return this;
    }
}

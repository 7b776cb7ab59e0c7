// Stand-in for the framework's chunk block 2101: a line of 2 slots.
package cn.cerc.ui.ssr.block;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.ssr.core.ISupplierBlock;

public class VuiBlock2101 extends VuiAbstractBlock {

    public VuiBlock2101(UIComponent owner) {
        super(owner, 2);
    }

    public VuiBlock2101 slot0(ISupplierBlock block) {
        slot(0, block);
        return this;
    }

    public VuiBlock2101 slot1(ISupplierBlock block) {
        slot(1, block);
        return this;
    }

    /** The widths of the two slots relative to each other. */
    public VuiBlock2101 ratio(int... ratios) {
        setRatio(ratios);
        return this;
    }
}

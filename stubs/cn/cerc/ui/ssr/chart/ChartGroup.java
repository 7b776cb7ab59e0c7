// Stand-in for the framework's data summary, written as its data table.
package cn.cerc.ui.ssr.chart;

import cn.cerc.ui.core.UIComponent;

public class ChartGroup extends VuiAbstractChart {

    public ChartGroup(UIComponent owner) {
        super(owner);
    }
}

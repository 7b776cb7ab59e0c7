// Stand-in for the framework's single-column scrolling list, written as its data table.
package cn.cerc.ui.ssr.chart;

import cn.cerc.ui.core.UIComponent;

public class ChartCollect extends VuiAbstractChart {

    public ChartCollect(UIComponent owner) {
        super(owner);
    }
}

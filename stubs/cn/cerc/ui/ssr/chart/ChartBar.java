// Stand-in for the framework's bar chart, written as its data table.
package cn.cerc.ui.ssr.chart;

import cn.cerc.ui.core.UIComponent;

public class ChartBar extends VuiAbstractChart {

    public ChartBar(UIComponent owner) {
        super(owner);
    }
}

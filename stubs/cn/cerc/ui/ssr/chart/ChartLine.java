// Stand-in for the framework's line chart, written as its data table.
package cn.cerc.ui.ssr.chart;

import cn.cerc.ui.core.UIComponent;

public class ChartLine extends VuiAbstractChart {

    public ChartLine(UIComponent owner) {
        super(owner);
    }
}

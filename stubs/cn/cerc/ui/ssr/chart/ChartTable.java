// Stand-in for the framework's scrolling table, written as its data table.
package cn.cerc.ui.ssr.chart;

import cn.cerc.ui.core.UIComponent;

public class ChartTable extends VuiAbstractChart {

    public ChartTable(UIComponent owner) {
        super(owner);
    }
}

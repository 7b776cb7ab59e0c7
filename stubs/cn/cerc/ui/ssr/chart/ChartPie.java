// Stand-in for the framework's pie chart, written as its data table.
package cn.cerc.ui.ssr.chart;

import cn.cerc.ui.core.UIComponent;

public class ChartPie extends VuiAbstractChart {

    public ChartPie(UIComponent owner) {
        super(owner);
    }
}

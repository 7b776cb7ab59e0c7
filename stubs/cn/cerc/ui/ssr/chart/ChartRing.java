// Stand-in for the framework's gauge (ring) chart, written as its data table.
package cn.cerc.ui.ssr.chart;

import cn.cerc.ui.core.UIComponent;

public class ChartRing extends VuiAbstractChart {

    public ChartRing(UIComponent owner) {
        super(owner);
    }
}

// Stand-in for the framework's data summary.
package cn.cerc.ui.ssr.chart;

public class ChartGroup extends VuiAbstractChart {
}

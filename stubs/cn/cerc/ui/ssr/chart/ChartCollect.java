// Stand-in for the framework's single-column scrolling list.
package cn.cerc.ui.ssr.chart;

public class ChartCollect extends VuiAbstractChart {
}

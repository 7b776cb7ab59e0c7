// Stand-in for the framework's scrolling table.
package cn.cerc.ui.ssr.chart;

public class ChartTable extends VuiAbstractChart {
}

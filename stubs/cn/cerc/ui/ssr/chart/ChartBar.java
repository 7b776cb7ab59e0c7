// Stand-in for the framework's bar chart.
package cn.cerc.ui.ssr.chart;

public class ChartBar extends VuiAbstractChart {
}

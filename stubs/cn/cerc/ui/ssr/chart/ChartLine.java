// Stand-in for the framework's line chart.
package cn.cerc.ui.ssr.chart;

public class ChartLine extends VuiAbstractChart {
}

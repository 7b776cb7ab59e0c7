// Stand-in for the framework's pie chart.
package cn.cerc.ui.ssr.chart;

public class ChartPie extends VuiAbstractChart {
}

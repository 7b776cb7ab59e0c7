// Stand-in for the framework's gauge (ring) chart.
package cn.cerc.ui.ssr.chart;

public class ChartRing extends VuiAbstractChart {
}

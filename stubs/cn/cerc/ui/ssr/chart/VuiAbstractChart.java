// Stand-in for the framework's chart: the kind of the chart classes a menu's style names.
package cn.cerc.ui.ssr.chart;

public abstract class VuiAbstractChart {
}

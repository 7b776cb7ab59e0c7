package site.diteng.common.my.forms.ui.ssr;

import cn.cerc.ui.ssr.chart.ChartGroup;

/**
 * The platform's data summary chart whose groups of data the user switches between.
 */
public class ChartGroupExchange extends ChartGroup {
}

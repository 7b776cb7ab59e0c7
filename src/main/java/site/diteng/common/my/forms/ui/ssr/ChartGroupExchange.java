package site.diteng.common.my.forms.ui.ssr;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.ssr.chart.ChartGroup;

/**
 * The platform's data summary chart whose groups of data the user switches between; written, as
 * every chart here, as its data table.
 */
public class ChartGroupExchange extends ChartGroup {

    public ChartGroupExchange(UIComponent owner) {
        super(owner);
    }
}

package site.diteng.common.accounting.utils;

import cn.cerc.ui.ssr.core.VuiField;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;

/**
 * Columns of the grids of financial reports.
 */
public class FinanceTools2 {

    /** The row number column. */
    public static VuiField getIt() {
        // A new default style is made for every column.
        return new SsrGridStyleDefault().getIt();
    }

    /** An amount column, shown with two decimals. */
    public static VuiField getNumber(String title, String field, int width) {
        // Two decimals are always shown, whatever the stored precision.
        return new SsrGridStyleDefault().getNumber(title, field, width).formatStyle("0.00");
    }
}

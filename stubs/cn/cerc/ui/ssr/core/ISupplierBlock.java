// Stand-in for the framework's supplier of a block: a part that a form, grid or chunk places and
// that writes itself for a row.
package cn.cerc.ui.ssr.core;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;

public interface ISupplierBlock {

    /** The caption shown beside or above the block; empty when it has none. */
    String title();

    /** Writes the block for the row given: a form's row, or the record under a data set's cursor. */
    void output(HtmlWriter html, DataRow row);
}

// Stand-in for the framework's form field: a block of a form that shows and reads fields of the
// form's row.
package cn.cerc.ui.ssr.form;

import java.util.List;

import cn.cerc.ui.ssr.core.ISupplierBlock;

public interface ISupportField extends ISupplierBlock {

    /** A read-only field shows its value but is not edited. */
    ISupportField readonly(boolean readonly);

    /** The codes of the row's fields that the block reads from a request. */
    List<String> fields();
}

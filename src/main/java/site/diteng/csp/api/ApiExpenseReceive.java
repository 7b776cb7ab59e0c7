package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Receipts of the platform's expenses.
 */
public interface ApiExpenseReceive {

    /**
     * Takes the whole request set, not a head row.
     */
    DataSet search(IHandle handle, DataSet dataIn);
}

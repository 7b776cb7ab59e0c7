package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The report of expenses by client.
 */
public interface ApiCusExpenseReport {

    /**
     * Takes the whole request set, not a head row.
     */
    DataSet search(IHandle handle, DataSet dataIn);
}

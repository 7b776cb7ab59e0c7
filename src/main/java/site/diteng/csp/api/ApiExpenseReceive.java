package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Receipts of the platform's expenses. No class of this program implements them yet.
 */
public interface ApiExpenseReceive {

    DataSet search(IHandle handle, DataSet dataIn);
}

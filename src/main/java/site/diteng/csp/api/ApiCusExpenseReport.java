package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The report of expenses by client. No class of this program implements them yet.
 */
public interface ApiCusExpenseReport {

    DataSet search(IHandle handle, DataSet dataIn);
}

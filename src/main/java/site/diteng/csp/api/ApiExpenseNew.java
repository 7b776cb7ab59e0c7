/*
 * Declares append, download and search, each taking an IHandle and a DataSet and returning a
 * DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The platform's expense bills.
 */
public interface ApiExpenseNew {

    DataSet append(IHandle handle, DataSet dataIn);

    DataSet download(IHandle handle, DataSet dataIn);

    DataSet search(IHandle handle, DataSet dataIn);
}

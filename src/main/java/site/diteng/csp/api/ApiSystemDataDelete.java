/*
 * Declares confirmDelete, invalid and search, each taking an IHandle and a DataRow head and
 * returning a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Applications to delete an account's data.
 */
public interface ApiSystemDataDelete {

    DataSet confirmDelete(IHandle handle, DataRow headIn);

    DataSet invalid(IHandle handle, DataRow headIn);

    DataSet search(IHandle handle, DataRow headIn);
}

/*
 * Declares a single execute, which takes a DataRow head and returns a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Searches the registered services.
 */
public interface ApiServiceSearch {

    DataSet execute(IHandle handle, DataRow headIn);
}

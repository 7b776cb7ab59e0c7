/*
 * Declares one search, which takes a DataRow head and returns a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The log of payments.
 */
public interface ApiPayLog {

    DataSet search(IHandle handle, DataRow headIn);
}

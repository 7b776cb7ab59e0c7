/*
 * Declares download, modify and search, each taking an IHandle and a DataSet and returning a
 * DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Messages of the SQL message queue.
 */
public interface ApiSqlmqInfo {

    DataSet download(IHandle handle, DataSet dataIn);

    DataSet modify(IHandle handle, DataSet dataIn);

    DataSet search(IHandle handle, DataSet dataIn);
}

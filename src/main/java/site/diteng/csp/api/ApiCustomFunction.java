/*
 * Declares four calls on custom functions, each taking an IHandle and a DataRow head and returning
 * a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Custom functions of the platform.
 */
public interface ApiCustomFunction {

    DataSet append(IHandle handle, DataRow headIn);

    DataSet delete(IHandle handle, DataRow headIn);

    DataSet modify(IHandle handle, DataRow headIn);

    DataSet search(IHandle handle, DataRow headIn);
}

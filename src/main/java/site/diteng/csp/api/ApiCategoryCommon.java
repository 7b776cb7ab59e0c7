/*
 * Declares four calls, each taking an IHandle and a DataSet and answering with a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Common categories of the platform.
 */
public interface ApiCategoryCommon {

    DataSet append(IHandle handle, DataSet dataIn);

    DataSet modify(IHandle handle, DataSet dataIn);

    DataSet search(IHandle handle, DataSet dataIn);

    DataSet sort(IHandle handle, DataSet dataIn);
}

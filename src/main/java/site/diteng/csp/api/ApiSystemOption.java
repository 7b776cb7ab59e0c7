/*
 * Declares services that add, fetch, change and search system options and their industries, each
 * taking the caller's handle and a DataSet and answering with a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * System options and the industries they apply to.
 */
public interface ApiSystemOption {

    DataSet append(IHandle handle, DataSet dataIn);

    DataSet download(IHandle handle, DataSet dataIn);

    DataSet modify(IHandle handle, DataSet dataIn);

    DataSet modifyOptionIndustry(IHandle handle, DataSet dataIn);

    DataSet search(IHandle handle, DataSet dataIn);

    DataSet searchOptionIndustry(IHandle handle, DataSet dataIn);
}

/*
 * Declares Delete, Modify and batchAppend, each taking an IHandle and a DataRow head and returning
 * a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Changes to link cards.
 */
public interface ApiLinkCard2 {

    DataSet Delete(IHandle handle, DataRow headIn);

    DataSet Modify(IHandle handle, DataRow headIn);

    DataSet batchAppend(IHandle handle, DataRow headIn);
}

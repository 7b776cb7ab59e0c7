/*
 * Declares three calls on report messages, each taking an IHandle and a DataRow head and returning
 * a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Management report messages.
 */
public interface ApiManageReport {

    DataSet getDetailMessage(IHandle handle, DataRow headIn);

    DataSet getReportMessages(IHandle handle, DataRow headIn);

    DataSet judge(IHandle handle, DataRow headIn);
}

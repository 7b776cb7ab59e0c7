package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Services that ran too long, and service counts. Implemented in this program by {@code
 * SvrTimeoutManage}.
 */
public interface ApiTimeoutManage {

    /**
     * Through CspServer.target, a missing required field in headIn returns a failed DataSet and
     * the bean is not called.
     */
    DataSet search(IHandle handle, DataRow headIn);

    DataSet list(IHandle handle, DataRow headIn);

    /**
     * This is the only boolean method here. Through CspServer.target, a failed field check or a
     * missing bean returns false, not a DataSet.
     */
    boolean delete(IHandle handle, DataRow headIn);

    DataSet summary(IHandle handle, DataRow headIn);

    DataSet monitoring(IHandle handle, DataRow headIn);

    DataSet serviceCount(IHandle handle, DataRow headIn);

    DataSet serviceCountDetail(IHandle handle, DataRow headIn);

    DataSet searchUrlError(IHandle handle, DataRow headIn);
}

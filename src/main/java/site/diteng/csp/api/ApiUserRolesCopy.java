package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Copies the links of roles to another role. Implemented in this program by {@code
 * SvrUserRolesCopy}.
 */
public interface ApiUserRolesCopy {

    /**
     * Through CspServer.target, a missing required field in the head of dataIn returns a failed
     * DataSet.
     */
    DataSet execute(IHandle handle, DataSet dataIn);
}

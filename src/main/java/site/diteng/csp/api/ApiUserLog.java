package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The log of user sign-ins.
 */
public interface ApiUserLog {

    /**
     * Through CspServer.target, required fields are checked in headIn before the call.
     */
    DataSet GetLoginCount(IHandle handle, DataRow headIn);
}

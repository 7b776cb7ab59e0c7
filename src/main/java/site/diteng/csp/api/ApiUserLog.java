package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The log of user sign-ins. No class of this program implements them yet.
 */
public interface ApiUserLog {

    DataSet GetLoginCount(IHandle handle, DataRow headIn);
}

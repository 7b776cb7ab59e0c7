package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Sessions of signed-in users. No class of this program implements them yet.
 */
public interface ApiHeartbeat {

    DataSet GetCurrentUser(IHandle handle, DataSet dataIn);

    DataSet KillSession(IHandle handle, DataSet dataIn);
}

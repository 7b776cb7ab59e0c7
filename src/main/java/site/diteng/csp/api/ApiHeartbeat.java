/*
 * Declares two calls, each taking an IHandle and a DataSet and returning a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Sessions of signed-in users.
 */
public interface ApiHeartbeat {

    DataSet GetCurrentUser(IHandle handle, DataSet dataIn);

    DataSet KillSession(IHandle handle, DataSet dataIn);
}

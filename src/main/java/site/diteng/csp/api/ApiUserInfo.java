/*
 * Declares services to delete, detach or resign users or reset their passwords, each working from
 * a handle and a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Users of accounts.
 */
public interface ApiUserInfo {

    DataSet Delete(IHandle handle, DataSet dataIn);

    DataSet detach(IHandle handle, DataSet dataIn);

    DataSet resetPassword(IHandle handle, DataSet dataIn);

    DataSet resign(IHandle handle, DataSet dataIn);
}

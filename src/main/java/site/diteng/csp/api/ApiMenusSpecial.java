/*
 * Declares append, delete, list and search, each taking an IHandle and a DataSet and returning a
 * DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Menus bound to single accounts.
 */
public interface ApiMenusSpecial {

    DataSet append(IHandle handle, DataSet dataIn);

    DataSet delete(IHandle handle, DataSet dataIn);

    DataSet list(IHandle handle, DataSet dataIn);

    DataSet search(IHandle handle, DataSet dataIn);
}

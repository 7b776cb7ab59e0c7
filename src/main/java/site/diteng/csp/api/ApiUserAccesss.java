/*
 * Declares the services that read and change access rights of roles and users, and the links of
 * folders to procedures. Every method takes the caller's handle and a DataSet and answers with a
 * DataSet. When obtained through CspServer.target, each call first has the head of dataIn checked
 * by ServiceMethod.validate against the implementing method, so fields to be validated belong in
 * the head, not in its rows.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Access rights of roles and users. Implemented in this program by {@code TAppUserAccesss}.
 */
public interface ApiUserAccesss {

    DataSet copyAccount(IHandle handle, DataSet dataIn);

    DataSet UpdateToDiy(IHandle handle, DataSet dataIn);

    DataSet UpdateToDefault(IHandle handle, DataSet dataIn);

    DataSet delete(IHandle handle, DataSet dataIn);

    DataSet Append(IHandle handle, DataSet dataIn);

    DataSet Modify(IHandle handle, DataSet dataIn);

    DataSet download(IHandle handle, DataSet dataIn);

    DataSet downloadByProc(IHandle handle, DataSet dataIn);

    DataSet getUserByAccess(IHandle handle, DataSet dataIn);

    DataSet searchModuleRole(IHandle handle, DataSet dataIn);

    DataSet appendModuleRoles(IHandle handle, DataSet dataIn);

    DataSet GetProcList(IHandle handle, DataSet dataIn);

    DataSet Save(IHandle handle, DataSet dataIn);

    DataSet getFolderProc(IHandle handle, DataSet dataIn);

    DataSet appendFolderProc(IHandle handle, DataSet dataIn);

    DataSet saveFolderProc(IHandle handle, DataSet dataIn);

    DataSet updateFolderProc(IHandle handle, DataSet dataIn);

    DataSet deteleFolderProc(IHandle handle, DataSet dataIn);
}

/*
 * Declares services that search, change and derive roles of accounts and industries. Most take a
 * DataSet, whose head CspServer.target validates; downgrade and derivatives take a DataRow, which
 * is validated itself.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Roles of accounts and industries. Implemented in this program by {@code SvrUserRoleManage}.
 */
public interface ApiUserRoleManage {

    DataSet search(IHandle handle, DataSet dataIn);

    DataSet searchAll(IHandle handle, DataSet dataIn);

    DataSet getRoleUser(IHandle handle, DataSet dataIn);

    DataSet downgrade(IHandle handle, DataRow headIn);

    DataSet derivatives(IHandle handle, DataRow headIn);

    DataSet modifyIt(IHandle handle, DataSet dataIn);

    DataSet getIndustryRoles(IHandle handle, DataSet dataIn);

    DataSet getCorpRoles(IHandle handle, DataSet dataIn);
}

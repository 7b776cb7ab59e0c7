package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Users of an account as the account manager sees them. No class of this program implements them
 * yet.
 */
public interface ApiUserInfoManage {

    /**
     * Through CspServer.target, each call fails with the message that the service does not exist,
     * until a bean implements this interface.
     */
    DataSet download(IHandle handle, DataRow headIn);

    DataSet modify(IHandle handle, DataRow headIn);

    DataSet userList(IHandle handle, DataRow headIn);
}

/*
 * Declares the account calls; each one takes an IHandle and a DataRow head, and all but moveCorp
 * answer with a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

import site.diteng.common.admin.other.exception.WorkingException;

/**
 * Platform accounts of users (sign-in accounts). Implemented in this program by {@code
 * SvrAccountManage}.
 */
public interface ApiAccountManage {

    DataSet search(IHandle handle, DataRow headIn);

    DataSet download(IHandle handle, DataRow headIn);

    /**
     * modify is the only call here that declares the checked WorkingException, so every caller
     * must catch it or pass it on.
     */
    DataSet modify(IHandle handle, DataRow headIn) throws WorkingException;

    DataSet resetPassword(IHandle handle, DataRow headIn);

    DataSet getUserList(IHandle handle, DataRow headIn);

    DataSet modifySecretMobile(IHandle handle, DataRow headIn);

    DataSet unlock(IHandle handle, DataRow headIn);

    /**
     * Answers with a boolean instead of a DataSet.
     */
    boolean moveCorp(IHandle handle, DataRow headIn);

    DataSet resetCorpIt(IHandle handle, DataRow headIn);

    DataSet getUserInfo(IHandle handle, DataRow headIn);

    DataSet bindingWeChat(IHandle handle, DataRow headIn);

    DataSet unbindingWeChat(IHandle handle, DataRow headIn);
}

/*
 * Declares two calls, each taking an IHandle and a DataSet and returning a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Device verification codes of accounts.
 */
public interface ApiDeviceVerify {

    DataSet DeleteVerifyCode(IHandle handle, DataSet dataIn);

    DataSet DownloadAccountVerify(IHandle handle, DataSet dataIn);
}

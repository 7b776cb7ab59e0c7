package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Response statistics of questions. No class of this program implements them yet.
 */
public interface ApiQuestionResponse {

    DataSet search(IHandle handle, DataSet dataIn);

    DataSet searchStaffStatus(IHandle handle, DataSet dataIn);
}

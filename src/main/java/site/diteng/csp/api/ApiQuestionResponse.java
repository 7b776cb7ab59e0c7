package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Response statistics of questions.
 * Implemented by {@code com.sytenix.menus.services.SvrQuestionResponse}.
 */
public interface ApiQuestionResponse {

    /**
     * All three methods take the whole request set.
     */
    DataSet search(IHandle handle, DataSet dataIn);

    DataSet searchStaffStatus(IHandle handle, DataSet dataIn);

    DataSet modifyStaffStatus(IHandle handle, DataSet dataIn);
}

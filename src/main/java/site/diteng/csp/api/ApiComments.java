package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Comments on the platform's questions and answers.
 * Implemented by {@code com.sytenix.menus.services.SvrComments}.
 */
public interface ApiComments {

    /**
     * Takes the whole request set and answers a data set.
     */
    DataSet statisticsComments(IHandle handle, DataSet dataIn);
}

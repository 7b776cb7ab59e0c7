package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Comments on the platform's questions and answers. No class of this program implements them yet.
 */
public interface ApiComments {

    DataSet statisticsComments(IHandle handle, DataSet dataIn);
}

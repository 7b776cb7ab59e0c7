package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Users signed in to the platform.
 */
public interface ApiCurrentUser {

    /**
     * Named with a capital S. Takes the whole request set.
     */
    DataSet Search(IHandle handle, DataSet dataIn);
}

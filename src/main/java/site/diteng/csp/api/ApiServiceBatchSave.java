package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Saves the list of services of a site in one batch.
 */
public interface ApiServiceBatchSave {

    /**
     * Takes the whole list as one data set.
     */
    DataSet execute(IHandle handle, DataSet dataIn);
}

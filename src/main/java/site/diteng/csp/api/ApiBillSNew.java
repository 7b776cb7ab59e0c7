package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The platform's service bills (new layout).
 */
public interface ApiBillSNew {

    /**
     * Takes the whole request set, not just a head row.
     */
    DataSet search(IHandle handle, DataSet dataIn);
}

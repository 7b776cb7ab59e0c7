package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The fields an account shows on a self-made menu.
 */
public interface ApiCorpMenuField {

    /**
     * Takes only the head row of the request.
     */
    DataSet search(IHandle handle, DataRow headIn);
}

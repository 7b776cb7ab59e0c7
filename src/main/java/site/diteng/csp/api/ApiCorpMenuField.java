package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The fields an account shows on a self-made menu. No class of this program implements them yet.
 */
public interface ApiCorpMenuField {

    DataSet search(IHandle handle, DataRow headIn);
}

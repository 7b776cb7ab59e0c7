package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Link cards. No class of this program implements them yet.
 */
public interface ApiLinkCard {

    DataSet download(IHandle handle, DataRow headIn);
}

/*
 * Declares one download, which takes a DataRow head and returns a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Link cards.
 */
public interface ApiLinkCard {

    DataSet download(IHandle handle, DataRow headIn);
}

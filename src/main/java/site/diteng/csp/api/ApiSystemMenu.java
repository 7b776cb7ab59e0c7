package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The platform's menus. No class of this program implements them yet.
 */
public interface ApiSystemMenu {

    DataSet download(IHandle handle, String menuCode);
}

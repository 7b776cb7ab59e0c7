/*
 * Declares one download, which takes a menu code and returns a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The platform's menus.
 */
public interface ApiSystemMenu {

    DataSet download(IHandle handle, String menuCode);
}

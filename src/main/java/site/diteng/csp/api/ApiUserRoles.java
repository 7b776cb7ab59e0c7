package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Roles of users and the menus of industries.
 */
public interface ApiUserRoles {

    /**
     * No argument is a DataRow or DataSet, so CspServer passes a null head to the field check.
     */
    DataSet getIndustryMenus(IHandle handle, String industryCode);
}

/*
 * Declares the industry calls. Most take a DataSet; delete, download, searchGroup and searchMenu
 * take only an industry code, and downloadIndustrySystemOption and modifySystemOption take an
 * industry code and an option code.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Industries: their menus, options and user options.
 */
public interface ApiIndustry {

    DataSet append(IHandle handle, DataSet dataIn);

    DataSet delete(IHandle handle, String industryCode);

    DataSet download(IHandle handle, String industryCode);

    DataSet downloadIndustrySystemOption(IHandle handle, String industryCode, String optionCode);

    DataSet list(IHandle handle, DataSet dataIn);

    DataSet modify(IHandle handle, DataSet dataIn);

    DataSet modifyIndustrySystemOption(IHandle handle, DataSet dataIn);

    DataSet modifyIndustryUserOption(IHandle handle, DataSet dataIn);

    DataSet modifyIt(IHandle handle, DataSet dataIn);

    /**
     * Takes its input as two strings, while modifyIndustrySystemOption above takes a DataSet.
     */
    DataSet modifySystemOption(IHandle handle, String industryCode, String optionCode);

    DataSet search(IHandle handle, DataSet dataIn);

    DataSet searchGroup(IHandle handle, String industryCode);

    DataSet searchIndustrySystemOption(IHandle handle, DataSet dataIn);

    DataSet searchIndustryUserOption(IHandle handle, DataSet dataIn);

    DataSet searchMenu(IHandle handle, String industryCode);

    DataSet setMenus(IHandle handle, DataSet dataIn);
}

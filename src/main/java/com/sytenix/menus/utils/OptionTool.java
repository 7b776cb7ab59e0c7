/*
 * Resolves an option code to its IOption bean. Three placeholder codes are first swapped for the
 * simple name of a settings class, and any other code passes through unchanged.
 */
package com.sytenix.menus.utils;

import cn.cerc.db.core.IOption;
import cn.cerc.mis.core.Application;

import site.diteng.common.admin.services.options.corp.BookInfo_Set;
import site.diteng.common.admin.services.options.corp.CarryForwardSettings;
import site.diteng.common.admin.services.options.corp.HideLoginInfo;

public class OptionTool {
    public static IOption getOptionClazz(String code) {
        String beanId = code;
        if ("_BookInfoSet_".equals(code)) {
            beanId = BookInfo_Set.class.getSimpleName();
        } else if ("_HideLoginInfo_".equals(code)) {
            beanId = HideLoginInfo.class.getSimpleName();
        } else if ("_CarryForward_".equals(code)) {
            beanId = CarryForwardSettings.class.getSimpleName();
        }
        // This conversion runs for every code, mapped or not, before the bean is fetched as
        // IOption.
        beanId = Application.getBeanIdOfClassCode(beanId);
        return Application.getBean(beanId, IOption.class);
    }
}

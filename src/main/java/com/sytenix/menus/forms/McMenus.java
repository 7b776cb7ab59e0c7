/*
 * Entry form for the McMenus module, reporting a short readme that the module manages industries,
 * roles, consoles, menus and permissions; _call passes function ids to the base class's default
 * dispatch.
 */
package com.sytenix.menus.forms;

import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.my.forms.ui.ModuleForm;

@Webform(module = "McMenus", name = "运维管理", group = MenuGroupEnum.管理模组)
@Permission
@Component
@Scope("prototype")
@LastModified(name = "李大伟", date = "2024-03-08")
public class McMenus extends ModuleForm {

    @Override
    public String getModuleReadme() {
        return Lang.as("管理平台的行业、角色、控制台、菜单、权限等设置");
    }

    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}

/*
 * Registers the admin module's entry form under the daily operations menu group, with a translated
 * readme about managing all account sets on the platform; every function call is passed on to the
 * parent's default dispatch.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.my.forms.ui.ModuleForm;

@Component
@Scope("prototype")
@Webform(module = "admin", group = MenuGroupEnum.日常操作, name = "平台帐套管理")
@Permission
@LastModified(name = "张三", date = "2024-03-08")
public class Admin extends ModuleForm {

    @Override
    public String getModuleReadme() {
        return Lang.as("管理软件平台所有的帐套开设");
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}

/*
 * Module entry form for McPlatformRental, the module that FrmPayLog registers under; it supplies a
 * readme text and otherwise relies on ModuleForm.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.my.forms.ui.ModuleForm;

@Webform(module = "McPlatformRental", name = "运营管理", group = MenuGroupEnum.管理模组)
@Permission
@Component
@Scope("prototype")
@LastModified(name = "李小军", date = "2024-03-08")
public class McPlatformRental extends ModuleForm {

    @Override
    public String getModuleReadme() {
        // The description passes through Lang.as, so it is shown in the user's language.
        return Lang.as("管理平台所有的帐套费用");
    }

    @Override
    public String _call(String funcId) throws Exception {
        // Every funcId goes to the default dispatch.
        return super.callDefault(funcId);
    }
}

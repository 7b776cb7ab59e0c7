/*
 * Spring component that, for forms matched by FrmServiceManager.*, attaches the UsedEnum values as
 * a list supplier under the translated label 使用状态.
 */
package com.sytenix.menus.other.xml;

import cn.cerc.db.core.Lang;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.ssr.page.IVuiPlugins;
import cn.cerc.ui.ssr.page.VuiEnvironment;
import cn.cerc.ui.ssr.page.VuiMatches;
import cn.cerc.ui.ssr.source.VuiListSupplier;

import org.springframework.stereotype.Component;

@Component
@VuiMatches("FrmServiceManager.*")
public class FrmServiceManagerPlugins implements IVuiPlugins {

    @Override
    public void install(VuiEnvironment environment, IForm form) {
        environment.attachData(VuiListSupplier.class, Lang.as("使用状态"), UsedEnum.values());
    }
}

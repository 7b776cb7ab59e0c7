/*
 * Supplies option lists to pages matching "FrmDataCardManager.*": install attaches two list
 * suppliers to the page environment under translated labels, one listing every UsedEnum value and
 * one listing every ViewDisplay value.
 */
package com.sytenix.menus.forms;

import cn.cerc.db.core.Lang;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.ssr.page.IVuiPlugins;
import cn.cerc.ui.ssr.page.VuiEnvironment;
import cn.cerc.ui.ssr.page.VuiMatches;
import cn.cerc.ui.ssr.source.VuiListSupplier;

import org.springframework.stereotype.Component;

@Component
@VuiMatches("FrmDataCardManager.*")
public class FrmDataCardManagerPlugins implements IVuiPlugins {

    @Override
    public void install(VuiEnvironment chunk, IForm form) {
        chunk.attachData(VuiListSupplier.class, Lang.as("使用状态"), UsedEnum.values());
        chunk.attachData(VuiListSupplier.class, Lang.as("显示选项"), ViewDisplay.values());
    }

}

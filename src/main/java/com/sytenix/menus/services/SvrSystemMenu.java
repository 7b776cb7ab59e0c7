/*
 * Returns one system menu, found by its code through MenuInfoEntity, in the head of a DataSet, or
 * a message when no menu has that code.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.ado.EntityOne;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.menus.entity.MenuInfoEntity;
import site.diteng.csp.api.ApiSystemMenu;

/**
 * 系统菜单（s_menus）。
 */
@Component
@Scope("prototype")
public class SvrSystemMenu implements ApiSystemMenu {

    /** The menu in the head, with Parent_ the module it belongs to. */
    @Description("下载一个系统菜单")
    @Override
    public DataSet download(IHandle handle, String menuCode) {
        EntityOne<MenuInfoEntity> one = EntityOne.open(handle, MenuInfoEntity.class, menuCode);
        if (one.isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("菜单 %s 不存在"), menuCode));
        DataSet dataOut = new DataSet();
        // Every stored field of the menu is copied into the head.
        dataOut.head().copyValues(one.current());
        // Parent_ repeats Module_, so callers read the menu's module under that name.
        dataOut.head().setValue("Parent_", one.get().getModule_());
        return dataOut.setState(1);
    }
}

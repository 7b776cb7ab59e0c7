/*
 * Drives the module-link service through one link's whole life against the database: it adds a
 * link, rejects a duplicate and a nameless link, modifies the link, reads it back by search and by
 * download, then deletes it twice. Every step reuses the same rows, so the calls must run in the
 * order written.
 */
package com.sytenix.menus.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;

import com.sytenix.TestContext;

import org.junit.jupiter.api.Test;

/**
 * Links of module I4Mod (a module menu named I4模块) to its menus.
 */
class SvrModuleLinkTest {

    @Test
    void linksAreAddedOnceListedWithTheModuleNameChangedAndDeleted() throws Exception {
        IHandle handle = TestContext.handle("000000");
        // Both tables are cleared of every I4-prefixed row first, so a rerun or an earlier failure
        // cannot leave a link that makes the first append report a duplicate.
        TestContext.exec("delete from s_module_link where ModuleCode_ like 'I4%'");
        TestContext.exec("delete from s_menus where Code_ like 'I4%'");
        // The module's own menu row supplies the name that search later returns as ModuleName_.
        TestContext.exec("insert into s_menus (Code_,Name_,Module_) values ('I4Mod','I4模块','')");
        SvrModuleLink svr = SpringBean.get(SvrModuleLink.class);
        DataRow link = DataRow.of("ModuleCode_", "I4Mod", "MenuCode_", "I4FrmA", "MenuName_", "甲", "It_", 2);

        assertTrue(svr.append(handle, link).isOk());
        // The same ModuleCode_ and MenuCode_ pair is refused the second time, and the message
        // names both codes.
        assertEquals("I4Mod 模组菜单 I4FrmA 已经存在", svr.append(handle, link).message());
        // MenuName_ is required on append; this row omits it and is refused by field name.
        assertEquals("MenuName_ 不允许为空", svr.append(handle, DataRow.of("ModuleCode_", "I4Mod", "MenuCode_", "I4FrmB")).message());

        assertTrue(svr.modify(handle, DataRow.of("ModuleCode_", "I4Mod", "MenuCode_", "I4FrmA", "MenuName_", "乙", "It_", 5)).isOk());
        DataSet list = svr.search(handle, DataRow.of("ModuleCode_", "I4Mod"));
        assertEquals(1, list.size());
        list.first();
        // ModuleName_ is not stored on the link; it is expected to come from the s_menus row
        // inserted above for I4Mod.
        assertEquals("I4模块", list.getString("ModuleName_"));
        assertEquals("乙", list.getString("MenuName_"));
        assertEquals(5, svr.download(handle, DataRow.of("ModuleCode_", "I4Mod", "MenuCode_", "I4FrmA")).head().getInt("It_"));

        assertTrue(svr.delete(handle, DataRow.of("ModuleCode_", "I4Mod", "MenuCode_", "I4FrmA")).isOk());
        // A second delete of the removed pair reports that it does not exist instead of succeeding
        // silently.
        assertEquals("I4Mod 模组菜单 I4FrmA 不存在", svr.delete(handle, DataRow.of("ModuleCode_", "I4Mod", "MenuCode_", "I4FrmA")).message());
    }
}

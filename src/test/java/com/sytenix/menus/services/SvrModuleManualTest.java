/*
 * Checks that the module-manual service only updates a manual row that already exists for the same
 * ModuleID_ and DataType_, and that search finds manuals by part of the menu's name. It seeds one
 * menu and one manual row, updates that row, fails to update a missing one, then searches.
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
 * The manual of module menu I4FrmMan (named I4手册页).
 */
class SvrModuleManualTest {

    @Test
    void manualsAreFoundByMenuNameAndOnlyExistingOnesChange() throws Exception {
        IHandle handle = TestContext.handle("000000");
        TestContext.exec("delete from t_modulemanual where ModuleID_ like 'I4%'");
        TestContext.exec("delete from s_menus where Code_ like 'I4%'");
        TestContext.exec("insert into s_menus (Code_,Name_,Module_) values ('I4FrmMan','I4手册页','I4Mod')");
        // Only DataType_ '1' exists for I4FrmMan, so the modify with DataType_ '2' further down
        // has nothing to update.
        TestContext.exec("insert into t_modulemanual (ModuleID_,DataType_,Title_,Value_) values ('I4FrmMan','1','旧','v0')");
        SvrModuleManual svr = SpringBean.get(SvrModuleManual.class);

        assertTrue(svr.modify(handle, DataRow.of("ModuleID_", "I4FrmMan", "DataType_", "1", "Title_", "新", "Value_", "v1",
                "Remark_", "r")).isOk());
        // Modify does not insert a missing pair; it returns this message instead.
        assertEquals("模组信息不存在", svr.modify(handle, DataRow.of("ModuleID_", "I4FrmMan", "DataType_", "2",
                "Title_", "x", "Value_", "x")).message());

        // The search text is only a prefix of the menu name I4手册页, so the match is by the joined
        // menu name, not by ModuleID_.
        DataSet list = svr.search(handle, DataRow.of("SearchText_", "I4手册"));
        assertEquals(1, list.size());
        // ModuleName_ is the s_menus name of the manual's ModuleID_, here I4手册页.
        assertEquals("I4手册页", list.getString("ModuleName_"));
        assertEquals("新", list.getString("Title_"));
        assertEquals("v1", list.getString("Value_"));
    }
}

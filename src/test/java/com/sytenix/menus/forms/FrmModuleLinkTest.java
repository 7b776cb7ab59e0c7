/*
 * Drives the module-link form over HTTP. It appends a link from module I8MOD to menu I8Frm1 and
 * rejects a duplicate. It then lists and edits the link, deletes it and checks the s_module_link
 * row after each write. Outcome messages appear on the page fetched after each redirect.
 */
package com.sytenix.menus.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataSet;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Links of module I8MOD to menu I8Frm1.
 */
class FrmModuleLinkTest {

    /**
     * Unlike the helpers of the other tests, this one does not check the status. It returns the
     * Location header, or an empty string.
     */
    private static String location(String path) throws Exception {
        return TestServer.get(path).headers().firstValue("Location").orElse("");
    }

    @Test
    void linkIsAddedListedChangedAndDeleted() throws Exception {
        TestContext.start();
        // Clears earlier links and recreates the module so that appends of the same form start
        // from nothing.
        TestContext.exec("delete from s_module_link where ModuleCode_ like 'I8%'");
        TestContext.exec("delete from s_menus where Code_='I8MOD'");
        TestContext.exec("insert into s_menus (Code_,Name_,Module_,Status_) values ('I8MOD','I8模组','',0)");

        String[] form = { "opera", "append", "ModuleCode_", "I8MOD", "MenuName_", "I8相关", "MenuCode_", "I8Frm1", "It_", "1",
                "Remark_", "I8备注" };
        // A successful append redirects back to the append page, where the next GET shows 添加成功.
        assertEquals("/forms/FrmModuleLink.append", TestServer.post("/forms/FrmModuleLink.append", form).headers()
                .firstValue("Location").orElse(""));
        assertTrue(TestServer.get("/forms/FrmModuleLink.append").body().contains("添加成功"));
        // Posting the same module and menu again is refused as a duplicate.
        assertTrue(TestServer.post("/forms/FrmModuleLink.append", form).body().contains("I8MOD 模组菜单 I8Frm1 已经存在"));

        String list = TestServer.get("/forms/FrmModuleLink?submit=search&ModuleCode_=I8MOD").body();
        // The list row shows the module name, It_, link name, menu code and remark. It links to
        // modify keyed by both codes.
        assertTrue(list.contains("<td>I8模组</td><td>1</td><td>I8相关</td><td>I8Frm1</td><td>I8备注</td>")
                && list.contains("FrmModuleLink.modify?moduleCode=I8MOD&amp;menuCode=I8Frm1"), list);
        assertTrue(TestServer.get("/forms/FrmModuleLink.modify?moduleCode=I8MOD&menuCode=I8Frm1").body()
                .contains("value=\"I8相关\""));
        // Remark_ is posted empty, and the row below keeps it empty.
        TestServer.post("/forms/FrmModuleLink.modify", "opera", "modify", "ModuleCode_", "I8MOD", "MenuCode_", "I8Frm1",
                "MenuName_", "I8相关二", "It_", "2", "Remark_", "");
        DataSet row = FrmIndustryTest.rows("select * from s_module_link where ModuleCode_='I8MOD'");
        assertEquals("I8相关二:2:", row.getString("MenuName_") + ":" + row.getInt("It_") + ":" + row.getString("Remark_"));
        assertTrue(TestServer.get("/forms/FrmModuleLink.modify").body().contains("修改成功"));

        // A delete without menuCode redirects to the modify page. The error message then shows on
        // the next GET of the list.
        assertEquals("/forms/FrmModuleLink.modify", location("/forms/FrmModuleLink.delete?moduleCode=I8MOD"));
        assertTrue(TestServer.get("/forms/FrmModuleLink").body().contains("菜单代码不允许为空"));
        // With both codes given, the delete removes the row and redirects to the list.
        assertEquals("/forms/FrmModuleLink", location("/forms/FrmModuleLink.delete?moduleCode=I8MOD&menuCode=I8Frm1"));
        assertTrue(FrmIndustryTest.rows("select * from s_module_link where ModuleCode_='I8MOD'").eof());
        assertTrue(TestServer.get("/forms/FrmModuleLink").body().contains("删除成功"));
    }
}

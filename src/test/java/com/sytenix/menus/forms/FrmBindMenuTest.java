/*
 * Drives the menu-binding pages over HTTP. It uses one module, a custom menu already bound to
 * I8C02, and a standard menu. The list shows only the custom menu, and the select page offers only
 * unbound accounts. Appending binds an account and a second append of the same pair is refused.
 * Deleting unbinds an account, and result messages appear on the page loaded after each redirect.
 */
package com.sytenix.menus.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Custom menu I8CM1 of module I8MOD (and standard menu I8SM1) bound to enabled accounts I8C01 and
 * I8C02.
 */
class FrmBindMenuTest {

    @Test
    void customMenuIsBoundToAccountsAndUnbound() throws Exception {
        TestContext.start();
        TestContext.exec("delete from s_menus where Code_ like 'I8%'");
        TestContext.exec("delete from s_menus_special where MenuCode_ like 'I8%'");
        TestContext.exec("delete from ourinfo where CorpNo_ like 'I8%'");
        TestContext.exec("insert into s_menus (Code_,Name_,Module_,Group_,FormNo_,OrderType_,Status_) values"
                + " ('I8MOD','I8模组','','',0,0,0),('I8CM1','I8定制菜单','I8MOD','I8组',801,1,0),"
                + " ('I8SM1','I8标准菜单','I8MOD','I8组',802,0,0)");
        TestContext.exec("insert into ourinfo (CorpNo_,ShortName_,Name_,Status_) values ('I8C01','I8甲','I8甲公司',2),"
                + " ('I8C02','I8乙','I8乙公司',2)");
        // I8C02 starts bound, so the select page must not offer it again.
        TestContext.exec("insert into s_menus_special (CorpNo_,MenuCode_) values ('I8C02','I8CM1')");

        String list = TestServer.get("/forms/FrmBindMenu?submit=search&SearchText_=I8&Status_=").body();
        assertTrue(list.contains("<td>I8定制菜单</td>") && list.contains("I8模组") && !list.contains("I8标准菜单"), list);
        // The row shows 使用中 and a count of 1, the one account bound so far.
        assertTrue(list.contains("<td align=\"center\">使用中</td><td align=\"center\">1</td>")
                && list.contains("FrmBindMenu.detail?menuCode=I8CM1"), list);

        String select = TestServer.get("/forms/FrmBindMenu.select?menuCode=I8CM1&submit=search&SearchText_=I8").body();
        assertTrue(select.contains("FrmBindMenu.append?corpNo=I8C01&menuCode=I8CM1"), select);
        assertFalse(select.contains("FrmBindMenu.append?corpNo=I8C02"));
        assertEquals("/forms/FrmBindMenu.select", TestServer.get("/forms/FrmBindMenu.append?corpNo=I8C01&menuCode=I8CM1")
                .headers().firstValue("Location").orElse(""));
        // The success message is shown by the page the redirect leads to.
        assertTrue(TestServer.get("/forms/FrmBindMenu.select").body().contains("添加成功"));
        TestServer.get("/forms/FrmBindMenu.append?corpNo=I8C01&menuCode=I8CM1");
        // Binding the same account and menu twice is refused with an already-bound message.
        assertTrue(TestServer.get("/forms/FrmBindMenu.select").body().contains("帐套 I8C01 已绑定菜单 I8CM1"));

        String detail = TestServer.get("/forms/FrmBindMenu.detail?menuCode=I8CM1").body();
        assertTrue(detail.contains("<td>I8甲</td>") && detail.contains("<td>I8乙</td>"), detail);
        TestServer.get("/forms/FrmBindMenu.delete?menuCode=I8CM1&corpNo=I8C02");
        // Only I8C02's binding row is removed, and I8C01's stays.
        assertEquals("I8C01", String.join(",", FrmIndustryTest.rows("select CorpNo_ from s_menus_special where"
                + " MenuCode_='I8CM1'").records().stream().map(r -> r.getString("CorpNo_")).toList()));
        // No menuCode is passed here, yet the page still shows the delete message and the list
        // without I8乙.
        detail = TestServer.get("/forms/FrmBindMenu.detail").body();
        assertTrue(detail.contains("删除成功") && !detail.contains("<td>I8乙</td>"), detail);
    }
}

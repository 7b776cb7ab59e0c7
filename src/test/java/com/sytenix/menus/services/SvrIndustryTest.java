/*
 * Covers the industry API and related ones against industries I8A and I8B, with roles of I8A and
 * two linked menus, after deleting I8 rows from six tables. The tests check list order and search
 * counts, validation messages, assigning and clearing options, and that industry menus leave out
 * stopped menus. Corp menu fields are searched for the handle's own account only and come back in
 * It_ order.
 */
package com.sytenix.menus.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

import com.sytenix.TestContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import site.diteng.csp.api.ApiCorpMenuField;
import site.diteng.csp.api.ApiIndustry;
import site.diteng.csp.api.ApiUserRoles;
import site.diteng.csp.api.CspServer;

/**
 * Industries I8A (in use) and I8B (stopped); roles I8R1..I8R3 of I8A; menus I8M1 (in use) and I8M2
 * (stopped) granted to I8A.
 */
class SvrIndustryTest {
    private IHandle handle;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("000000");
        for (String sql : new String[] { "delete from s_industry where Code_ like 'I8%'",
                "delete from userroles where Code_ like 'I8%'", "delete from s_menus where Code_ like 'I8%'",
                "delete from s_industry_menu where IndustryCode_ like 'I8%'",
                "delete from s_option_industry where industry_code_ like 'I8%'",
                "delete from s_corp_menu_field where MenuCode_ like 'I8%'" })
            TestContext.exec(sql);
        TestContext.exec("insert into s_industry (Code_,Name_,It_,Used_) values ('I8B','I8乙',1,2),('I8A','I8甲',2,1)");
        // I8R1 is an enabled system role, I8R2 a disabled one, and I8R3 has RoleType_ 1.
        TestContext.exec("insert into userroles (Code_,Name_,IndustryCode_,RoleType_,Disable_) values"
                + " ('I8R1','I8系统',  'I8A',0,0),('I8R2','I8停用','I8A',0,1),('I8R3','I8企业','I8A',1,0)");
        TestContext.exec("insert into s_menus (Code_,Name_,Module_,Status_) values ('I8M1','I8一','I8MOD',0),"
                + " ('I8M2','I8二','I8MOD',2)");
        TestContext.exec("insert into s_industry_menu (IndustryCode_,MenuCode_) values ('I8A','I8M1'),('I8A','I8M2')");
    }

    @Test
    void industriesAreListedAndSearchedWithTheirCounts() {
        ApiIndustry svr = CspServer.target(ApiIndustry.class);
        DataSet list = svr.list(handle, new DataSet());
        assertTrue(list.toMap("Code_", "Name_").toString().contains("I8B=I8乙, I8A=I8甲"), list.toString());

        // Only the industries in use are found; only system roles not disabled are counted.
        DataSet found = svr.search(handle, DataRow.of("SearchText_", "I8", "Used_", 1).toDataSet());
        assertEquals(1, found.size());
        // roleNum 1 counts only I8R1; totalMenuNum 2 counts both linked menus, including the
        // stopped I8M2.
        assertEquals("I8A:1:2", found.getString("Code_") + ":" + found.getInt("roleNum") + ":"
                + found.getInt("totalMenuNum"));
        // Searching by Name_ without Used_ finds both industries.
        assertEquals(2, svr.search(handle, DataRow.of("Name_", "I8").toDataSet()).size());
    }

    @Test
    void changesNeedAKnownIndustryAndAName() {
        ApiIndustry svr = CspServer.target(ApiIndustry.class);
        // append and modify give different texts for the empty name, which differ only by a space;
        // both are asserted exactly.
        assertEquals("行业名称 不允许为空", svr.append(handle, DataRow.of("Code_", "I8C", "Name_", "").toDataSet()).message());
        assertEquals("行业名称不允许为空", svr.modify(handle, DataRow.of("Code_", "I8A", "Name_", "").toDataSet()).message());
        assertEquals("行业 I8X 不存在", svr.modifyIt(handle, DataRow.of("Code_", "I8X", "It_", 3).toDataSet()).message());
        assertEquals("行业 I8X 不存在", svr.delete(handle, "I8X").message());
        assertEquals("行业 I8X 不存在", svr.download(handle, "I8X").message());
        assertEquals("行业 I8X 不存在", svr.modifySystemOption(handle, "I8X", "a").message());

        // With no option checked, the industry keeps none.
        svr.modifySystemOption(handle, "I8A", "I8o1,I8o2");
        assertEquals("I8o1,I8o2", options());
        // Passing null removes every option of the industry.
        svr.modifySystemOption(handle, "I8A", null);
        assertEquals("", options());
    }

    private String options() {
        // The class is named in full because MysqlQuery is not imported here.
        var query = new cn.cerc.db.mysql.MysqlQuery(handle);
        query.add("select option_code_ from s_option_industry where industry_code_='I8A' order by option_code_");
        return String.join(",", query.openReadonly().records().stream().map(r -> r.getString("option_code_")).toList());
    }

    @Test
    void onlyMenusInUseAreAvailableAndFieldsAreTheAccountsOwn() throws Exception {
        DataSet menus = CspServer.target(ApiUserRoles.class).getIndustryMenus(handle, "I8A");
        // I8M2, with Status_ 2, is left out.
        assertEquals("I8M1", String.join(",", menus.records().stream().map(r -> r.getString("Code_")).toList()));

        // Account 000000 has f1 (It_ 1, Show1_ 0) and f2 (It_ 2, Show1_ 1); f3 belongs to I8C09.
        TestContext.exec("insert into s_corp_menu_field (CorpNo_,MenuCode_,FieldCode_,It_,Show1_,Show2_) values"
                + " ('000000','I8H','f2',2,1,1),('000000','I8H','f1',1,0,1),('I8C09','I8H','f3',1,1,1)");
        ApiCorpMenuField fields = CspServer.target(ApiCorpMenuField.class);
        // f1,f2 follows It_ and leaves out the other account's field.
        assertEquals("f1,f2", String.join(",", fields.search(handle, DataRow.of("MenuCode_", "I8H")).records().stream()
                .map(r -> r.getString("FieldCode_")).toList()));
        // Filtering on Show1_ true leaves only f2.
        assertEquals(1, fields.search(handle, DataRow.of("MenuCode_", "I8H", "Show1_", true)).size());
    }
}

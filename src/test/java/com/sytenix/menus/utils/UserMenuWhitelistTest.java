/*
 * Tests the menu whitelist of a user: which industry menus the user may open through the role's
 * menu set, and how validate marks a list of menus as locked or drops them. setUp clears the I4
 * rows and builds one corp, two users on role I4R1 (one a super user), the industry's menus, the
 * role's set and one blacklist entry. The fixture is chosen so that each rule removes a different
 * menu.
 */
package com.sytenix.menus.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

import com.sytenix.TestContext;

import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import site.diteng.common.admin.other.exception.UserNotFindException;

/**
 * Corp I4C01 of industry I4Ind (menus I4M1, I4M2, I4M3 stopped, I4M5 element, I4M6, I4M7); user I4U1
 * of role I4R1 (set menus I4M1, I4M3, I4M4, I4M6, I4M7; I4M7 blacklisted) and super user I4U2.
 */
class UserMenuWhitelistTest {
    private IHandle handle;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("I4C01");
        for (String sql : new String[] { "delete from s_userinfo where Code_ like 'I4%'", "delete from ourinfo where CorpNo_ like 'I4%'",
                "delete from s_industry_menu where IndustryCode_ like 'I4%'", "delete from s_menus where Code_ like 'I4%'",
                "delete from s_menu_role_set where RoleCode_ like 'I4%'", "delete from s_role_menu_blacklist where role_code_ like 'I4%'",
                "delete from useraccess where RoleCode_ like 'I4%'" })
            TestContext.exec(sql);
        // I4U2 differs from I4U1 only by SuperUser_, so any difference in results comes from that
        // flag.
        TestContext.exec("insert into s_userinfo (CorpNo_,Code_,RoleCode_,SuperUser_) values ('I4C01','I4U1','I4R1',0),('I4C01','I4U2','I4R1',1)");
        TestContext.exec("insert into ourinfo (CorpNo_,IndustryCode_) values ('I4C01','I4Ind')");
        TestContext.exec("insert into s_industry_menu (IndustryCode_,MenuCode_) values"
                + " ('I4Ind','I4M1'),('I4Ind','I4M2'),('I4Ind','I4M3'),('I4Ind','I4M5'),('I4Ind','I4M6'),('I4Ind','I4M7')");
        // Status_ 2 marks I4M3 as stopped, Element_ 1 marks I4M5 as an element, I4M6 needs proc
        // I4p.x, which no role holds, and I4M8 belongs to no industry.
        TestContext.exec("insert into s_menus (Code_,Status_,Element_,ProcCode_,Module_) values ('I4M1',0,0,'','I4Mod'),"
                + "('I4M2',0,0,'','I4Mod'),('I4M3',2,0,'','I4Mod'),('I4M4',0,0,'','I4Mod'),('I4M5',0,1,'','I4Mod'),"
                + "('I4M6',0,0,'I4p.x','I4Mod'),('I4M7',0,0,'','I4Mod'),('I4M8',0,0,'','I4Mod')");
        TestContext.exec("insert into s_menu_role_set (RoleCode_,MenuCode_) values ('I4R1','I4M1'),('I4R1','I4M3'),('I4R1','I4M4'),"
                + "('I4R1','I4M6'),('I4R1','I4M7')");
        // Execute_ 0 on the blacklist row is what blocks I4M7 during validate.
        TestContext.exec("insert into s_role_menu_blacklist (role_code_,menu_code_,Execute_) values ('I4R1','I4M7',0)");
    }

    @Test
    void aUserMayOpenTheMenusInUseOfBothTheIndustryAndTheRoleASuperUserAny() throws Exception {
        UserMenuWhitelist whitelist = new UserMenuWhitelist(handle, "I4U1");
        // The items are the role's set (I4M1, I4M3, I4M4, I4M6, I4M7) kept only where the industry
        // has the menu and it is not stopped, giving I4M1, I4M6 and I4M7. The blacklist and
        // missing rights do not shrink this set.
        assertEquals(Set.of("I4M1", "I4M6", "I4M7"), whitelist.items());
        assertTrue(whitelist.isPermit("I4M1"));
        assertTrue(whitelist.isForbid("I4M2")); // not set for the role
        assertTrue(whitelist.isForbid("I4M3")); // stopped
        assertTrue(whitelist.isForbid("I4M4")); // not of the industry

        UserMenuWhitelist superUser = new UserMenuWhitelist(handle, "I4U2");
        // A super user gets every industry menu, including the stopped I4M3 and the element I4M5,
        // but not the non-industry I4M4.
        assertEquals(Set.of("I4M1", "I4M2", "I4M3", "I4M5", "I4M6", "I4M7"), superUser.items());
        // isPermit is still true for I4M4, so the super user is permitted beyond the item set.
        assertTrue(superUser.isPermit("I4M4"));
        // A user code with no s_userinfo row throws instead of yielding an empty whitelist.
        assertThrows(UserNotFindException.class, () -> new UserMenuWhitelist(handle, "I4None"));
    }

    @Test
    void validateLocksTheMenusTheUserMayNotOpenAndDropsElements() throws Exception {
        DataSet menus = new DataSet();
        // Only I4M8 has order_type_ 1.
        for (String code : new String[] { "I4M1", "I4M2", "I4M5", "I4M6", "I4M7", "I4M8" })
            menus.append().setValue("menu_code_", code).setValue("order_type_", "I4M8".equals(code) ? 1 : 0);
        UserMenuWhitelist.validate(handle, "I4C01", "I4U1", menus);

        // Six menus go in and five come out, because the element menu I4M5 is removed rather than
        // locked.
        assertEquals(5, menus.size());
        assertFalse(menus.locate("menu_code_", "I4M5"));
        menus.locate("menu_code_", "I4M1");
        assertFalse(menus.getBoolean("menu_lock_"));
        menus.locate("menu_code_", "I4M2");
        // I4M2 is in the industry but not in I4R1's set, and the mark names the role.
        assertEquals("I4R1 角色禁止访问菜单 I4M2", menus.getString("menu_mark_"));
        menus.locate("menu_code_", "I4M6");
        // I4M6 passes the role set, but I4U1 lacks I4p.x, so the mark names the user and the
        // missing right.
        assertEquals("I4U1 用户没有菜单所需权限 I4p.x", menus.getString("menu_mark_"));
        menus.locate("menu_code_", "I4M7");
        // I4M7 passes the role set but is blocked by the blacklist row.
        assertEquals("I4M7 被角色黑名单限制访问 I4R1", menus.getString("menu_mark_"));
        menus.locate("menu_code_", "I4M8"); // a custom menu needs no role setting
        assertFalse(menus.getBoolean("menu_lock_"));
    }
}

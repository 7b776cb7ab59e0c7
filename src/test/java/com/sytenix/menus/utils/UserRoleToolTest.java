/*
 * Tests the role-settings tool on eight settings tables plus useraccess rules. It covers copying
 * one role's settings to another with or without overwriting, resetting a role, rebuilding rights
 * from menus, and turning a user's role rights into a permission string. setUp clears the I4 rows
 * from every table it touches and gives the source role one setting in each table except the
 * refusal table. It also gives the corp role a clashing often-menu row, so the two copy modes can
 * be told apart.
 */
package com.sytenix.menus.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

import com.sytenix.TestContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import site.diteng.common.admin.other.exception.WorkingException;

/**
 * System role I4RSrc with a setting of each kind, corp role I4RDst and user role I4RUsr.
 */
class UserRoleToolTest {
    /**
     * Each entry is "table:role column", split on the colon, for both cleanup and the per-table
     * counts below; column names differ in case between tables.
     */
    private static final String[] TABLES = { "s_role_often_menu:RoleCode_", "s_role_data_card:role_code_",
            "s_menu_role_set:RoleCode_", "s_role_menu_blacklist:role_code_", "useraccess:RoleCode_",
            "s_role_module:RoleCode_", "s_role_menu:RoleCode_", "s_user_menus_refusal:RoleCode_" };
    private IHandle handle;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("000000");
        for (String item : TABLES) {
            String[] t = item.split(":");
            TestContext.exec("delete from " + t[0] + " where " + t[1] + " like 'I4%'");
        }
        TestContext.exec("delete from userroles where Code_ like 'I4%'");
        TestContext.exec("delete from s_userinfo where Code_ like 'I4%'");
        TestContext.exec("delete from s_menus where Code_ like 'I4%'");
        TestContext.exec("delete from s_sysproc where Code_ like 'I4%'");
        // RoleType_ 0, 1 and 2 give a system, a corp and a user role, and copying treats the user
        // role differently.
        TestContext.exec("insert into userroles (Code_,RoleType_) values ('I4RSrc',0),('I4RDst',1),('I4RUsr',2)");
        // I4RDst already holds I4M1 with It_ 9, so a copy that does not overwrite must keep 9 and
        // one that writes must change it to 3.
        TestContext.exec("insert into s_role_often_menu (RoleCode_,MenuCode_,It_) values ('I4RSrc','I4M1',3),('I4RDst','I4M1',9)");
        TestContext.exec("insert into s_role_data_card (role_code_,card_code_,it_) values ('I4RSrc','I4Card',4)");
        TestContext.exec("insert into s_menu_role_set (RoleCode_,MenuCode_) values ('I4RSrc','I4M1')");
        TestContext.exec("insert into s_role_menu_blacklist (role_code_,menu_code_,Execute_) values ('I4RSrc','I4M1',1)");
        TestContext.exec("insert into useraccess (RoleCode_,ProcCode_,Execute_,Append_) values"
                + " ('I4RSrc','I4p.a',1,1),('I4RSrc','I4p.b',1,0),('I4RSrc','I4p.c',0,1)");
        TestContext.exec("insert into s_role_module (RoleCode_,MenuCode_) values ('I4RSrc','I4Mod')");
        TestContext.exec("insert into s_role_menu (RoleCode_,MenuCode_) values ('I4RSrc','I4M1')");
    }

    /**
     * Counts the rows a role owns in one table, with the role code bound as a parameter.
     */
    private int count(String table, String field, String roleCode) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from " + table + " where " + field + "=?");
        query.sql().addParam(roleCode);
        return query.openReadonly().size();
    }

    private int oftenIt(String roleCode) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select It_ from s_role_often_menu where RoleCode_=? and MenuCode_='I4M1'");
        query.sql().addParam(roleCode);
        return query.openReadonly().getInt("It_");
    }

    @Test
    void copyAddsWhatTheTargetLacksWriteAlsoOverwritesAndAUserRoleGetsNoOftenMenusNorCards() {
        // After copying, every table except the refusal table, which the source does not use,
        // holds as many rows for the target as for the source.
        assertTrue(UserRoleTool.copyRoleSet(handle, "I4RSrc", "I4RDst"));
        for (String item : TABLES) {
            String[] t = item.split(":");
            if (!t[0].equals("s_user_menus_refusal"))
                assertEquals(count(t[0], t[1], "I4RSrc"), count(t[0], t[1], "I4RDst"), t[0]);
        }
        // copyRoleSet adds only what the target lacks, so the existing It_ 9 stays.
        assertEquals(9, oftenIt("I4RDst"));
        assertTrue(UserRoleTool.copyRoleAndWrite(handle, "I4RSrc", "I4RDst"));
        // copyRoleAndWrite overwrites, so It_ becomes the source's 3.
        assertEquals(3, oftenIt("I4RDst"));

        assertTrue(UserRoleTool.copyRoleSet(handle, "I4RSrc", "I4RUsr"));
        // A user role receives no often menus and no data cards, but it does receive all three
        // rights.
        assertEquals(0, count("s_role_often_menu", "RoleCode_", "I4RUsr"));
        assertEquals(0, count("s_role_data_card", "role_code_", "I4RUsr"));
        assertEquals(3, count("useraccess", "RoleCode_", "I4RUsr"));
        // A target role with no userroles row makes the copy return false.
        assertFalse(UserRoleTool.copyRoleSet(handle, "I4RSrc", "I4RNone"));
    }

    @Test
    void resetClearsEveryRoleSettingButRefusesSystemRoles() throws Exception {
        // A refusal row is added for the target so the reset must clear this table as well.
        TestContext.exec("insert into s_user_menus_refusal (RoleCode_,MenuCode_) values ('I4RDst','I4M1')");
        UserRoleTool.copyRoleSet(handle, "I4RSrc", "I4RDst");
        assertTrue(UserRoleTool.resetRoleSet(handle, "I4RDst"));
        for (String item : TABLES) {
            String[] t = item.split(":");
            assertEquals(0, count(t[0], t[1], "I4RDst"), t[0]);
        }
        // Resetting a system role throws, and the following count shows its three rights are left
        // in place.
        assertThrows(WorkingException.class, () -> UserRoleTool.resetRoleSet(handle, "I4RSrc"));
        assertEquals(3, count("useraccess", "RoleCode_", "I4RSrc"));
    }

    @Test
    void resetProcByMenusGrantsTheRegisteredRightsOfTheMenusAndDropsTheRest() throws Exception {
        // I4M1 needs I4p.new, which is registered in s_sysproc; I4M2 needs I4p.none, which is not;
        // and I4M9 has no menu row at all.
        TestContext.exec("insert into s_menus (Code_,ProcCode_,Module_) values ('I4M1','I4p.new','I4Mod'),('I4M2','I4p.none','I4Mod')");
        TestContext.exec("insert into s_sysproc (Code_,Execute_,Append_,Final_) values ('I4p.new',1,1,0)");
        UserRoleTool.copyRoleSet(handle, "I4RSrc", "I4RDst");
        // After the copy, I4RDst holds I4p.a, I4p.b and I4p.c. The reset keeps only the registered
        // right of the given menus, so exactly one I4 row, I4p.new, remains.
        assertTrue(UserRoleTool.resetProcByMenus(handle, "I4RDst", Set.of("I4M1", "I4M2", "I4M9"), true));
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from useraccess where RoleCode_='I4RDst' and ProcCode_ like 'I4%'");
        DataSet rows = query.openReadonly();
        assertEquals(1, rows.size());
        assertEquals("I4p.new", rows.getString("ProcCode_"));
        assertTrue(rows.getBoolean("Modify_"));
        // An empty menu set changes nothing and returns false.
        assertFalse(UserRoleTool.resetProcByMenus(handle, "I4RDst", Set.of(), true));
    }

    @Test
    void permissionsAreTheExecutableRightsOfTheUsersRole() throws Exception {
        TestContext.exec("insert into s_userinfo (Code_,RoleCode_,SuperUser_,DiyRole_) values"
                + " ('I4U1','I4RSrc',0,0),('I4U2','I4RSrc',1,0),('I4RDst','I4RSrc',0,1)");
        // Only rights with Execute_ set are listed. I4p.a also has Append_ and gets [insert],
        // I4p.b has no extra flag, and I4p.c is dropped because Execute_ is 0.
        assertEquals("I4p.a[insert];I4p.b", UserRoleTool.getPermissions(handle, "I4U1"));
        // A super user's permissions are the single word admin, whatever the role grants.
        assertEquals("admin", UserRoleTool.getPermissions(handle, "I4U2"));
        // a user of a custom role has the rights kept under the user's own code, here none
        assertEquals("users", UserRoleTool.getPermissions(handle, "I4RDst"));
        // An unknown user gets the same fallback as a role without rights.
        assertEquals("users", UserRoleTool.getPermissions(handle, "I4None"));

        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Standard output is captured to read what main prints and is restored in finally so that
        // a failure cannot leave later output redirected.
        System.setOut(new PrintStream(buffer, true));
        try {
            UserRoleTool.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("users", buffer.toString().trim());
    }
}

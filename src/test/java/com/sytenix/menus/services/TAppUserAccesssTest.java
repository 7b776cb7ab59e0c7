/*
 * Exercises the user-access API for corp I4C01, whose session carries industry I4Ind. It covers
 * adding and modifying system roles, and moving a user onto a custom role, saving its rights and
 * back to a standard role. setUp clears every I4-prefixed row from the tables involved, including
 * history logs that mention I4R, then inserts one system role holding every flag for I4p.a and one
 * user on it. It also adds an industry menu I4M1 that needs I4p.a. The rows helper opens any SQL
 * read-only for the assertions.
 */
package com.sytenix.menus.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.mysql.MysqlQuery;

import com.sytenix.TestContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import site.diteng.csp.api.ApiUserAccesss;
import site.diteng.csp.api.CspServer;

/**
 * User I4U1 of corp I4C01 (industry I4Ind, menu I4M1 needing right I4p.a) on system role I4RS.
 */
class TAppUserAccesssTest {
    private IHandle handle;
    private ApiUserAccesss svr;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("I4C01");
        // The industry is set on the session because the services read it from the session, not
        // from the corp row.
        handle.getSession().setProperty(ISession.INDUSTRY, "I4Ind");
        svr = CspServer.target(ApiUserAccesss.class);
        for (String sql : new String[] { "delete from userroles where Code_ like 'I4%'", "delete from s_userinfo where Code_ like 'I4%'",
                "delete from useraccess where RoleCode_ like 'I4%'", "delete from useroptions where UserCode_ like 'I4%'",
                "delete from s_role_menu_blacklist where role_code_ like 'I4%'", "delete from s_industry_menu where IndustryCode_ like 'I4%'",
                "delete from s_menus where Code_ like 'I4%'", "delete from s_history where Log_ like '%I4R%'" })
            TestContext.exec(sql);
        TestContext.exec("insert into userroles (CorpNo_,Code_,Name_,IndustryCode_,RoleType_,StandardRole_,AdminRole_,System_) values"
                + " ('000000','I4RS','I4源','I4Ind',0,'I4RS','I4RS',1)");
        TestContext.exec("insert into s_userinfo (CorpNo_,Code_,Name_,RoleCode_,Enabled_) values ('I4C01','I4U1','甲','I4RS',1)");
        TestContext.exec("insert into useraccess (RoleCode_,ProcCode_,Execute_,Append_,Modify_,Delete_,Final_,Cancel_,Recycle_,Print_,Output_)"
                + " values ('I4RS','I4p.a',1,1,1,1,1,1,1,1,1)");
        TestContext.exec("insert into s_industry_menu (IndustryCode_,MenuCode_) values ('I4Ind','I4M1')");
        TestContext.exec("insert into s_menus (Code_,ProcCode_,Module_) values ('I4M1','I4p.a','I4Mod')");
    }

    private DataSet rows(String sql) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add(sql);
        return query.openReadonly();
    }

    @Test
    void appendAddsASystemRoleOnceAndModifyHandsANewDefaultPageToItsUsers() throws Exception {
        DataRow role = DataRow.of("IndustryCode_", "I4Ind", "Code_", "I4RM", "Name_", "模组甲", "RoleType_", 3, "DefModule_", "I4Mod");
        // A repeated Append with the same Code_ is refused, so role codes stay unique.
        assertTrue(svr.Append(handle, role.toDataSet()).isOk());
        assertEquals("角色代码已存在，请重新输入", svr.Append(handle, role.toDataSet()).message());
        DataRow added = rows("select * from userroles where Code_='I4RM'").current();
        // A role added through Append is stored as a system role: it is kept under corp 000000,
        // its StandardRole_ is its own code and System_ is set.
        assertEquals("000000", added.getString("CorpNo_"));
        assertEquals("I4RM", added.getString("StandardRole_"));
        assertTrue(added.getBoolean("System_"));

        // I4U1 is moved onto I4RM so that the DefPage_ sent by Modify has a user to reach.
        TestContext.exec("update s_userinfo set RoleCode_='I4RM' where Code_='I4U1'");
        assertTrue(svr.Modify(handle, DataRow.of("IndustryCode_", "I4Ind2", "Code_", "I4RM", "Name_", "模组乙", "RoleType_", 3,
                "DefPage_", "I4FrmHome").toDataSet()).isOk());
        assertEquals("I4Ind2", rows("select * from userroles where Code_='I4RM'").getString("IndustryCode_"));
        // Modify writes DefPage_ into each role user's UserDefaultPage option.
        assertEquals("I4FrmHome", rows("select Value_ from useroptions where UserCode_='I4U1' and Code_='UserDefaultPage'")
                .getString("Value_"));
        // The industry change is logged with the role code and the old and new values.
        assertEquals(1, rows("select * from s_history where Log_ like '%I4RM 行业代码 I4Ind => I4Ind2%'").size());
    }

    @Test
    void aUserGetsACustomRoleWhoseSavedRightsAlsoBlacklistMenusUntilResetToARole() throws Exception {
        // Save is refused while the user still uses a shared role; UpdateToDiy must come first.
        assertEquals("此用户没有开通自定义权限选项！", svr.Save(handle, DataRow.of("UserCode_", "I4U1").toDataSet()).message());
        // UpdateToDiy makes a role coded as the user, marks the user DiyRole_, and keeps the
        // former role I4RS as its StandardRole_.
        assertTrue(svr.UpdateToDiy(handle, DataRow.of("UserCode_", "I4U1").toDataSet()).isOk());
        DataRow user = rows("select * from s_userinfo where Code_='I4U1'").current();
        assertEquals("I4U1", user.getString("RoleCode_"));
        assertTrue(user.getBoolean("DiyRole_"));
        assertEquals("I4RS", rows("select * from userroles where Code_='I4U1'").getString("StandardRole_"));

        // The head names the user, and each detail row is one right code with the flags to grant.
        // Flags a row does not send are expected to end up false.
        DataSet dataIn = new DataSet();
        dataIn.head().setValue("UserCode_", "I4U1");
        dataIn.append().setValue("Code_", "I4p.a").setValue("Execute_", true).setValue("Modify_", true);
        dataIn.append().setValue("Code_", "I4p.n").setValue("Execute_", true).setValue("Append_", true);
        assertTrue(svr.Save(handle, dataIn).isOk());
        DataSet access = rows("select * from useraccess where RoleCode_='I4U1' order by ProcCode_");
        assertEquals(2, access.size());
        // The first row is I4p.a, sent with Execute_ and Modify_ only, so Append_ is false even
        // though I4RS granted every flag.
        assertFalse(access.getBoolean("Append_"));
        assertTrue(access.getBoolean("Modify_"));
        access.next();
        assertEquals("I4p.n", access.getString("ProcCode_"));
        // I4M1 needs I4p.a, so Save also writes a blacklist row for that menu carrying the same
        // flags: Execute_ on, Append_ off.
        DataRow black = rows("select * from s_role_menu_blacklist where role_code_='I4U1' and menu_code_='I4M1'").current();
        assertTrue(black.getBoolean("Execute_"));
        assertFalse(black.getBoolean("Append_"));

        // a user copied from a custom role gets a custom role of its own, whose rights can be saved
        TestContext.exec("insert into s_userinfo (CorpNo_,Code_,Name_,RoleCode_,Enabled_) values ('I4C01','I4U2','乙','I4RS',1)");
        TestContext.exec("insert into useroptions (UserCode_,Code_,Name_,Value_) values ('I4U1','I4Opt','I4选项','1')");
        assertTrue(svr.copyAccount(handle, DataRow.of("source_user_", "I4U1", "target_user_", "I4U2").toDataSet()).isOk());
        dataIn.head().setValue("UserCode_", "I4U2");
        // This Save succeeds only because copyAccount gave I4U2 a custom role; otherwise it would
        // fail with the message checked at the top of the test.
        assertTrue(svr.Save(handle, dataIn).isOk());

        // Returning to I4RS removes the custom role row along with its rights and blacklist rows,
        // as the three counts of zero show.
        assertTrue(svr.UpdateToDefault(handle, DataRow.of("UserCode_", "I4U1", "RoleCode_", "I4RS").toDataSet()).isOk());
        assertEquals("I4RS", rows("select * from s_userinfo where Code_='I4U1'").getString("RoleCode_"));
        assertEquals(0, rows("select * from userroles where Code_='I4U1'").size());
        assertEquals(0, rows("select * from useraccess where RoleCode_='I4U1'").size());
        assertEquals(0, rows("select * from s_role_menu_blacklist where role_code_='I4U1'").size());
    }
}

/*
 * Tests the role-management API on system roles: searchAll's per-role counts, and downgrade, which
 * disables a system role and moves its users, rights and dependent roles onto a new system role.
 * Before each test every I4-prefixed row in the four tables is deleted and the same fixture is
 * inserted, so each test starts from one known state. The two helpers read single rows back
 * through read-only queries to check what the service wrote.
 */
package com.sytenix.menus.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

import com.sytenix.TestContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import site.diteng.csp.api.ApiUserRoleManage;
import site.diteng.csp.api.CspServer;

/**
 * System roles I4RS and I4RT of industry I4Ind; I4RS is used by I4U1 (corp I4C01, which has corp
 * role I4C01-004 already) and I4U2 (corp I4C02), and is the base of corp role I4RE and user role I4RU.
 */
class SvrUserRoleManageTest {
    private IHandle handle;
    private ApiUserRoleManage svr;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("000000");
        svr = CspServer.target(ApiUserRoleManage.class);
        for (String sql : new String[] { "delete from userroles where Code_ like 'I4%'", "delete from s_userinfo where Code_ like 'I4%'",
                "delete from ourinfo where CorpNo_ like 'I4%'", "delete from useraccess where RoleCode_ like 'I4%'" })
            TestContext.exec(sql);
        // RoleType_ 0 with System_ 1 marks the two system roles. I4C01-004 already occupies
        // I4C01's numbering, and I4RE and I4RU are the corp and user roles that point back at I4RS
        // through AdminRole_ or StandardRole_.
        TestContext.exec("insert into userroles (CorpNo_,Code_,Name_,IndustryCode_,RoleType_,StandardRole_,AdminRole_,System_) values"
                + " ('000000','I4RS','I4源角色','I4Ind',0,'I4RS','I4RS',1),('000000','I4RT','I4新角色','I4Ind',0,'I4RT','I4RT',1),"
                + " ('I4C01','I4C01-004','旧','I4Ind',1,'I4C01-004','I4RS',0),('I4C09','I4RE','企','I4Ind',1,'I4RE','I4RS',0),"
                + " ('I4C09','I4RU','用户','I4Ind',2,'I4RS','I4RS',0)");
        TestContext.exec("insert into s_userinfo (CorpNo_,Code_,RoleCode_,Enabled_) values ('I4C01','I4U1','I4RS',1),('I4C02','I4U2','I4RS',1)");
        TestContext.exec("insert into ourinfo (CorpNo_,IndustryCode_) values ('I4C01','I4Ind'),('I4C02','I4Ind')");
        TestContext.exec("insert into useraccess (RoleCode_,ProcCode_,Execute_) values ('I4RS','I4p.a',1)");
    }

    /**
     * Returns the first row of the query, which is the only match because role codes are unique in
     * this fixture.
     */
    private DataRow role(String code) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from userroles where Code_=?");
        query.sql().addParam(code);
        return query.openReadonly().current();
    }

    /**
     * Reads RoleCode_ from the first row, which is the user's current role after a downgrade.
     */
    private String userRole(String userCode) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select RoleCode_ from s_userinfo where Code_=?");
        query.sql().addParam(userCode);
        return query.openReadonly().getString("RoleCode_");
    }

    @Test
    void searchAllCountsTheUsersAndRightsOfEachSystemRole() {
        // The fixture gives I4RS two users (I4U1 and I4U2) and one useraccess row, so userNum is 2
        // and proc_num_ is 1.
        DataSet roles = svr.searchAll(handle, DataRow.of("IndustryCode_", "I4Ind").toDataSet());
        assertTrue(roles.locate("Code_", "I4RS"));
        assertEquals(2, roles.getInt("userNum"));
        assertEquals(1, roles.getInt("proc_num_"));
        assertEquals(2, roles.getInt("role_num_"));
    }

    @Test
    void downgradeTurnsTheSystemRoleIntoACorpRolePerCompanyUnderTheNewRole() {
        // I4RE is a corp role (RoleType_ 1, System_ 0), so it cannot be the target. The refusal
        // must leave I4RS enabled, which the next line checks.
        assertEquals("挂靠方 我挂靠方只能是系统角色", svr.downgrade(handle,
                DataRow.of("source_role_code_", "I4RS", "target_role_code_", "I4RE")).message());
        assertTrue(!role("I4RS").getBoolean("Disable_"));

        // I4RT is a system role, so the downgrade succeeds and disables I4RS.
        assertTrue(svr.downgrade(handle, DataRow.of("source_role_code_", "I4RS", "target_role_code_", "I4RT")).isOk());
        assertTrue(role("I4RS").getBoolean("Disable_"));
        // Each company gets one new corp role numbered after its existing ones: I4C01 already has
        // I4C01-004, so its new role is I4C01-005, and I4C02 has none, so it gets I4C02-001.
        assertEquals("I4C01-005", userRole("I4U1"));
        assertEquals("I4C02-001", userRole("I4U2"));
        DataRow corpRole = role("I4C01-005");
        assertEquals(1, corpRole.getInt("RoleType_"));
        assertEquals("I4RT", corpRole.getString("AdminRole_"));
        // The new corp role keeps the source role's name but hangs under the target through
        // AdminRole_.
        assertEquals("I4源角色", corpRole.getString("Name_"));
        MysqlQuery rights = new MysqlQuery(handle);
        rights.add("select * from useraccess where RoleCode_='I4C02-001' and ProcCode_='I4p.a'");
        // The source role's single right, I4p.a, is copied to each new corp role.
        assertEquals(1, rights.openReadonly().size());
        // Roles that referred to I4RS, through AdminRole_ for I4RE and through StandardRole_ for
        // I4RU, now refer to I4RT.
        assertEquals("I4RT", role("I4RE").getString("AdminRole_"));
        assertEquals("I4RT", role("I4RU").getString("StandardRole_"));
    }
}

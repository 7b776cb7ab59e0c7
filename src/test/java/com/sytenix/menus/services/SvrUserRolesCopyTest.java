/*
 * Checks that the role-copy API merges the rights of every role listed in RoleCodes_ into
 * NewRoleCode_ and refuses a call that names no target. Two source roles with one distinct right
 * each make the merged result easy to read.
 */
package com.sytenix.menus.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

import com.sytenix.TestContext;

import org.junit.jupiter.api.Test;

import site.diteng.csp.api.ApiUserRolesCopy;
import site.diteng.csp.api.CspServer;

class SvrUserRolesCopyTest {

    @Test
    void pastesTheSettingsOfEveryRoleGivenIntoTheNewRole() throws Exception {
        IHandle handle = TestContext.handle("000000");
        TestContext.exec("delete from userroles where Code_ like 'I4%'");
        TestContext.exec("delete from useraccess where RoleCode_ like 'I4%'");
        TestContext.exec("insert into userroles (Code_,RoleType_) values ('I4RA',0),('I4RB',0),('I4RN',1)");
        TestContext.exec("insert into useraccess (RoleCode_,ProcCode_,Execute_) values ('I4RA','I4p.a',1),('I4RB','I4p.b',1)");
        ApiUserRolesCopy svr = CspServer.target(ApiUserRolesCopy.class);

        // RoleCodes_ is a comma-separated list. I4RA gives I4p.a and I4RB gives I4p.b, so the new
        // role should end with exactly those two, sorted by the query.
        assertTrue(svr.execute(handle, DataRow.of("NewRoleCode_", "I4RN", "RoleCodes_", "I4RA,I4RB").toDataSet()).isOk());
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select ProcCode_ from useraccess where RoleCode_='I4RN' order by ProcCode_");
        assertEquals("I4p.a,I4p.b", String.join(",", query.openReadonly().records().stream()
                .map(row -> row.getString("ProcCode_")).toList()));
        // Without NewRoleCode_ the call fails, and the message names the field by its paste-target
        // label.
        assertEquals("粘贴到此角色 不允许为空", svr.execute(handle, DataRow.of("RoleCodes_", "I4RA").toDataSet()).message());
    }
}

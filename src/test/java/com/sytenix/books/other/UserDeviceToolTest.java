/*
 * Registers devices through the tool on the system handle and reads back the accountverify and
 * loginclient rows. The setup removes every I3D row from the four tables, then whitelists I3D02
 * and gives I3D03 an s_userinfo row in 220701, so the three users take different registration
 * paths. Finally updateLoginClient is called twice with the same client to check that it counts on
 * one row instead of adding rows.
 */
package com.sytenix.books.other;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

import com.sytenix.TestContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Devices of users I3D01 (plain), I3D02 (whitelisted) and I3D03 (the only user of its ID in 220701).
 */
class UserDeviceToolTest {
    /**
     * The handle for account set 000000 is built again before each test.
     */
    private IHandle handle;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("000000");
        TestContext.exec("delete from accountverify where UserCode_ like 'I3D%'");
        TestContext.exec("delete from loginclient where UserCode_ like 'I3D%'");
        TestContext.exec("delete from s_login_whitelist where UserCode_ like 'I3D%'");
        TestContext.exec("delete from s_userinfo where Code_ like 'I3D%'");
        TestContext.exec("insert into s_login_whitelist (UserCode_) values ('I3D02')");
        TestContext.exec("insert into s_userinfo (CorpNo_,Code_,ID_) values ('220701','I3D03','I3DID3')");
    }

    /**
     * Returns the accountverify rows of one user, and callers read the first row.
     */
    private DataSet device(String userCode) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from accountverify");
        query.addWhere().eq("UserCode_", userCode).build();
        return query.openReadonly();
    }

    @Test
    void devicesAreRegisteredAndClientsCounted() {
        UserDeviceTool tool = new UserDeviceTool(handle);
        // The i_ prefix of the machine code yields machine type 6 and name iphone, and the passed
        // 0 becomes Used_.
        tool.registerDevice("I3DID1", "I3C01", "I3D01", "i_I3PHONE", 0);
        DataSet row = device("I3D01");
        assertEquals("6:iphone:0:普通用户，正常校验", row.getInt("MachineType_") + ":" + row.getString("MachineName_")
                + ":" + row.getInt("Used_") + ":" + row.getString("Remark_"));
        // Only the length of the generated verify code is fixed, not its value.
        assertEquals(6, row.getString("VerifyCode_").length());
        // Registering the same device again with 1 sets Used_ on the existing row.
        tool.registerDevice("I3DID1", "I3C01", "I3D01", "i_I3PHONE", 1);
        assertEquals(1, device("I3D01").getInt("Used_"));

        // The b- prefix maps to Web, and the whitelisted user gets Used_ 1 even though 0 was
        // passed.
        tool.registerDevice("I3DID2", "I3C01", "I3D02", "b-I3", 0);
        assertEquals("1:Web:白名单用户，可直接放行", device("I3D02").getInt("Used_") + ":"
                + device("I3D02").getString("MachineName_") + ":" + device("I3D02").getString("Remark_"));
        // I3D03 holds the ID I3DID3 in 220701 from the setup and is also let in with Used_ 1.
        tool.registerDevice("I3DID3", "220701", "I3D03", "n_I3", 0);
        assertEquals("1:纯净司机，直接放行", device("I3D03").getInt("Used_") + ":" + device("I3D03").getString("Remark_"));

        tool.updateLoginClient("I3C01", "I3D01", "b-I3");
        // The second identical call leaves a single Web row whose Count_ has reached 2.
        tool.updateLoginClient("I3C01", "I3D01", "b-I3");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from loginclient");
        query.addWhere().eq("UserCode_", "I3D01").build();
        query.openReadonly();
        assertEquals("1:Web:2", query.size() + ":" + query.getString("Client_") + ":" + query.getInt("Count_"));
    }
}

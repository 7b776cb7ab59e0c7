/*
 * Tests the base-area download service against two areas of province I3省. Rows can be fetched by
 * province and city, or by UID. The row changed by user I3U091 must carry that user's name, and a
 * UID whose row is gone must return a not-found message.
 */
package com.sytenix.books.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

import com.sytenix.TestContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import site.diteng.common.sign.CrmServices;

/**
 * Areas of province I3省, the one of city I3市B changed by user I3U091.
 */
class TAppCusInfoTest {
    private IHandle handle;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("000000");
        TestContext.exec("delete from s_base_area where Area1_=?", "I3省");
        TestContext.exec("delete from s_userinfo where Code_=?", "I3U091");
        TestContext.exec("insert into s_userinfo (CorpNo_,Code_,Name_) values ('I3C01','I3U091','I3维护员')");
        // Only the I3市B row names an update user, which is what the UpdateName check below reads.
        TestContext.exec("insert into s_base_area (Area1_,Area2_,Area3_,UpdateUser_) values"
                + " ('I3省','I3市B','I3区','I3U091'),('I3省','I3市A','','')");
    }

    @Test
    void baseAreasAreFoundByLevelsOrUid() throws Exception {
        DataSet all = CrmServices.TAppCusInfo.download_BaseArea.callLocal(handle,
                DataRow.of("Area1_", "I3省", "Area2_", "", "MaxRecord_", 500)).dataOut();
        assertEquals(2, all.size());
        assertEquals("I3市A", all.getString("Area2_"));
        DataSet one = CrmServices.TAppCusInfo.download_BaseArea.callLocal(handle,
                DataRow.of("Area1_", "I3省", "Area2_", "I3市B")).dataOut();
        assertEquals(1, one.size());
        // UpdateName is that user's Name_ from s_userinfo, matched through UpdateUser_ I3U091.
        assertEquals("I3维护员", one.getString("UpdateName"));

        int uid = one.getInt("UID_");
        assertEquals("I3区", CrmServices.TAppCusInfo.download_BaseArea.callLocal(handle, DataRow.of("UID_", uid))
                .dataOut().getString("Area3_"));
        // Removing the row directly makes the same UID lookup fall into the not-found branch.
        TestContext.exec("delete from s_base_area where UID_=?", uid);
        assertEquals("该区域不存在！", CrmServices.TAppCusInfo.download_BaseArea.callLocal(handle,
                DataRow.of("UID_", uid)).message());
    }
}

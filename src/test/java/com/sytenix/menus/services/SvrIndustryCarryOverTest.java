/*
 * Seeds two ourinfo corps marked OBM, one in industry HZY001 and one in I4Ind, then runs
 * carryOver. Only the HZY001 corp must change to CSP.
 */
package com.sytenix.menus.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.mysql.MysqlQuery;

import com.sytenix.TestContext;

import org.junit.jupiter.api.Test;

import site.diteng.common.admin.other.Original;

class SvrIndustryCarryOverTest {

    /**
     * Reads the stored Original_ ordinal of one corp.
     */
    private int original(IHandle handle, String corpNo) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Original_ from ourinfo where CorpNo_=?");
        query.sql().addParam(corpNo);
        return query.openReadonly().getInt("Original_");
    }

    @Test
    void carryOverMakesTheCompaniesOfTheBackOfficeIndustryCsp() throws Exception {
        IHandle handle = TestContext.handle("000000");
        TestContext.exec("delete from ourinfo where CorpNo_ like 'I4%'");
        // The enum is stored by ordinal, so the values compared are positions of Original
        // constants.
        TestContext.exec("insert into ourinfo (CorpNo_,IndustryCode_,Original_) values ('I4C01','HZY001',?),('I4C02','I4Ind',?)",
                Original.OBM.ordinal(), Original.OBM.ordinal());
        assertTrue(SpringBean.get(SvrIndustryCarryOver.class).carryOver(handle).isOk());
        assertEquals(Original.CSP.ordinal(), original(handle, "I4C01"));
        // The corp in the other industry keeps OBM.
        assertEquals(Original.OBM.ordinal(), original(handle, "I4C02"));
    }
}

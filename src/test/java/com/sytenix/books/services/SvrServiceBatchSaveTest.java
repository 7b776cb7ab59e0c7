/*
 * Tests the service batch save API. I7SvrOld is registered beforehand, and one batch then carries
 * a changed I7SvrOld and a brand-new I7SvrNew. Reading back the I7 rows shows the batch updated
 * the existing row in place and inserted the new one.
 */
package com.sytenix.books.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.SqlQuery;

import com.sytenix.TestContext;

import org.junit.jupiter.api.Test;

import site.diteng.csp.api.ApiServiceBatchSave;
import site.diteng.csp.api.CspServer;

/**
 * Services I7SvrOld (registered before) and I7SvrNew saved in one batch.
 */
class SvrServiceBatchSaveTest {

    @Test
    void addsNewServicesAndUpdatesRegisteredOnes() throws Exception {
        TestContext.start();
        TestContext.exec("delete from s_service where service_ like 'I7%'");
        // The pre-registered row makes the batch take its update path for I7SvrOld instead of
        // inserting a second row.
        TestContext.exec("insert into s_service (service_,desc_,proc_code_) values ('I7SvrOld','旧','users')");
        DataSet dataIn = new DataSet();
        dataIn.append().setValue("service_", "I7SvrOld").setValue("desc_", "改").setValue("proc_code_", "I7.p1");
        dataIn.append().setValue("service_", "I7SvrNew").setValue("desc_", "新").setValue("proc_code_", "I7.p2");
        assertTrue(CspServer.target(ApiServiceBatchSave.class).execute(TestContext.handle("000000"), dataIn).isOk());
        SqlQuery rows = new SqlQuery(null);
        rows.add("select * from s_service where service_ like 'I7%' order by service_").openReadonly();
        StringBuilder text = new StringBuilder();
        // Each row adds service, description and process code separated by colons, plus a trailing
        // space. Ordering by service_ puts New before Old.
        for (var row : rows)
            text.append(row.getString("service_")).append(':').append(row.getString("desc_")).append(':')
                    .append(row.getString("proc_code_")).append(' ');
        // The old row now holds the new description 改 and process code I7.p1, so both columns were
        // overwritten.
        assertEquals("I7SvrNew:新:I7.p2 I7SvrOld:改:I7.p1 ", text.toString());
    }
}

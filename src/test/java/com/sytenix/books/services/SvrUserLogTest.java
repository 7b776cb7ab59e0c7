/*
 * Tests the login count API over one seeded account per customer service, with three logins placed
 * on January and month edges. A three-month range still yields only 31 day columns. The
 * customer-service filter and the text filter each narrow the result to one account, and a missing
 * begin date is refused.
 */
package com.sytenix.books.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

import com.sytenix.TestContext;

import org.junit.jupiter.api.Test;

import site.diteng.csp.api.ApiUserLog;
import site.diteng.csp.api.CspServer;

/** The login counts: at most 31 day columns, and the customer service and text filters. */
class SvrUserLogTest {

    @Test
    void countsAtMost31DaysAndFiltersByServiceAndText() throws Exception {
        IHandle handle = TestContext.handle("000000");
        TestContext.exec("delete from currentuser where CorpNo_ in ('I6C32','I6C33')");
        TestContext.exec("delete from ourinfo where CorpNo_ in ('I6C32','I6C33')");
        TestContext.exec("insert into ourinfo(CorpNo_,Name_,CusService_) values('I6C32','I6北方','I6甲客服'),('I6C33','I6南方','I6乙客服')");
        // I6C32 logs in at the last second of 31 January and at midnight on 1 February. I6C33 logs
        // in at midnight on 1 January.
        TestContext.exec("insert into currentuser(LoginID_,CorpNo_,LoginTime_) values('I6T35','I6C32','2022-01-31 23:59:59'),"
                + "('I6T36','I6C32','2022-02-01 00:00:00'),('I6T37','I6C33','2022-01-01 00:00:00')");
        ApiUserLog api = CspServer.target(ApiUserLog.class);

        DataSet all = api.GetLoginCount(handle, DataRow.of("BeginDate_", "2022-01-01", "EndDate_", "2022-03-31", "SearchText_", "I6"));
        // Four fixed columns plus day columns capped at 31, even though the range covers three
        // months.
        assertEquals(4 + 31, all.fields().size());
        assertEquals("31", all.fields().get("D31").getName());
        assertEquals(2, all.size());
        assertEquals(1, all.records().get(0).getInt("D31"));
        // I6C32's 31 January login lands in D31, and its 1 February login is not counted in D1.
        assertFalse(all.records().get(0).hasValue("D1"));
        // I6C33's 1 January login is counted in D1.
        assertEquals(1, all.records().get(1).getInt("D1"));

        DataSet south = api.GetLoginCount(handle, DataRow.of("BeginDate_", "2022-01-01", "EndDate_", "2022-01-31", "CusService_", "I6乙客服"));
        assertEquals("I6C33", south.records().get(0).getString("CorpCode_"));
        assertEquals(1, south.size());
        // SearchText_ I6南 matches only the name I6南方.
        assertEquals(1, api.GetLoginCount(handle, DataRow.of("BeginDate_", "2022-01-01", "EndDate_", "2022-01-31", "SearchText_", "I6南")).size());

        assertEquals("起始日期 不允许为空", api.GetLoginCount(handle, DataRow.of("EndDate_", "2022-01-31")).message());
    }
}

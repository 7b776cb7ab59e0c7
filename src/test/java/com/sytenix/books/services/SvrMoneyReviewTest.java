/*
 * Tests the withdrawal review service taken from Spring. setUp resets shop I3S1 to two pending
 * withdrawals (status 0). The test searches them and checks that transfer refuses an unknown order
 * and a missing shop code. It then transfers I3O1 and confirms its new status, its update user,
 * and that only I3O2 is still pending.
 */
package com.sytenix.books.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.mysql.MysqlQuery;

import com.sytenix.TestContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import site.diteng.common.cash.other.BalanceStatus;

/**
 * Withdrawals I3O1 and I3O2 of shop I3S1 waiting to be transferred.
 */
class SvrMoneyReviewTest {
    private IHandle handle;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("000000");
        // Clearing by the I3 prefix first keeps reruns from piling up rows, since the search below
        // expects exactly two.
        TestContext.exec("delete from s_link_shop_withdrawal where shop_code_ like 'I3%'");
        TestContext.exec("insert into s_link_shop_withdrawal (corp_no_,shop_code_,order_sn_,amount_,status_) values"
                + " ('I3C01','I3S1','I3O1',100,0),('I3C01','I3S1','I3O2',50,0)");
    }

    @Test
    void withdrawalIsFoundAndTransferred() {
        SvrMoneyReview svr = SpringBean.get(SvrMoneyReview.class);
        // Both seeded rows match shop text I3S1 at status 0.
        assertEquals(2, svr.search(handle, DataRow.of("SearchText_", "I3S1", "status_", 0)).size());
        // The shop exists but order I3O9 does not, so the service must report a missing record.
        assertEquals("申请提现记录不存在", svr.transfer(handle, DataRow.of("shop_code_", "I3S1", "order_sn_", "I3O9")).message());
        assertEquals("shop_code_ 不允许为空", svr.transfer(handle, DataRow.of("order_sn_", "I3O1")).message());

        assertTrue(svr.transfer(handle, DataRow.of("shop_code_", "I3S1", "order_sn_", "I3O1")).isOk());
        DataSet done = svr.search(handle, DataRow.of("order_sn_", "I3O1"));
        // status_ is compared with the enum's ordinal, so the column stores the position of the
        // BalanceStatus constant.
        assertEquals(BalanceStatus.已转账.ordinal(), done.getInt("status_"));
        assertEquals("admin", done.getString("update_user_"));
        // With I3O1 moved out of status 0, the only pending row left, and so the first one, is
        // I3O2.
        assertEquals("I3O2", svr.search(handle, DataRow.of("SearchText_", "I3S1", "status_", 0)).getString("order_sn_"));
    }
}

/*
 * Exercises the account management service, mostly through the CSP API proxy and in one place
 * through the Spring bean, against seeded main accounts, users and companies. The setup deletes
 * the I3 rows from nine tables and inserts the fixtures again, so each test starts from the same
 * data whatever the earlier one wrote. The tests cover reading and changing an account, a password
 * reset that logs devices out, the uniqueness checks of modify, and WeChat binding. Results are
 * read back from the tables through a small query helper, so the tests check what was written and
 * not only the returned messages.
 */
package com.sytenix.books.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.MD5;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.core.SystemBuffer;
import cn.cerc.mis.other.MemoryBuffer;

import com.sytenix.TestContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.csp.api.ApiAccountManage;
import site.diteng.csp.api.CspServer;

/**
 * Main account I3A01 with users I3U011 (account I3C01) and I3U012 (I3C02); I3A02 with I3U021.
 */
class SvrAccountManageTest {
    private IHandle handle;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("000000");
        // The list covers every table these tests write, including the history log, which is
        // matched by the account text inside Log_.
        for (String sql : new String[] { "delete from s_account where AccountID_ like 'I3%'",
                "delete from s_userinfo where Code_ like 'I3%'", "delete from ourinfo where CorpNo_ like 'I3%'",
                "delete from s_user_corp_it where user_id_ like 'I3%'", "delete from accountverify where UserCode_ like 'I3%'",
                "delete from t_authorize_token where UserCode_ like 'I3%'", "delete from currentuser where Account_ like 'I3%'",
                "delete from s_history where Log_ like '%I3A0%'", "delete from s_wechat_openid where UnionId_ like 'I3%'" })
            TestContext.exec(sql);
        // I3A01 starts locked with three verify attempts, so unlock and resetPassword have
        // something to clear; I3A02 starts clean.
        TestContext.exec("insert into s_account (AccountID_,LoginMobile_,Email_,Password_,Lock_,Enabled_,VerifyTimes_) values"
                + " ('I3A01','13900000311','a@i3.cn','x',1,1,3),('I3A02','13900000312','b@i3.cn','x',0,1,0)");
        // Both users of I3A01 are locked as well, and I3U021 under I3A02 is the control that must
        // stay unchanged.
        TestContext.exec("insert into s_userinfo (CorpNo_,Code_,Name_,ID_,Enabled_,Lock_,VerifyTimes_,Password_) values"
                + " ('I3C01','I3U011','I3用户一','I3A01',1,1,3,'x'),('I3C02','I3U012','I3用户二','I3A01',1,1,3,'x'),"
                + " ('I3C01','I3U021','I3用户三','I3A02',1,0,0,'x')");
        TestContext.exec("insert into ourinfo (CorpNo_,ShortName_,Name_,Status_) values"
                + " ('I3C01','I3甲','I3甲公司',2),('I3C02','I3乙','I3乙公司',2)");
    }

    /**
     * The parameters are bound in order to the ? marks of the SQL.
     */
    private DataSet rows(String sql, Object... params) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add(sql);
        for (Object param : params)
            query.sql().addParam(param);
        return query.openReadonly();
    }

    @Test
    void accountCallsReadAndChangeTheAccount() throws Exception {
        ApiAccountManage svr = CspServer.target(ApiAccountManage.class);
        // The search text I3A0 matches both accounts; the first row is I3A01, and its Num_ of 2
        // equals the number of its users.
        DataSet found = svr.search(handle, DataRow.of("Enabled_", 1, "SearchText_", "I3A0"));
        assertEquals(2, found.size());
        assertEquals("I3A01", found.getString("AccountID_"));
        assertEquals(2, found.getInt("Num_"));
        assertEquals("a@i3.cn", svr.download(handle, DataRow.of("AccountID_", "I3A01")).getString("Email_"));
        // An unknown account comes back as a message instead of an exception.
        assertEquals("主帐号 I3A09 不存在", svr.download(handle, DataRow.of("AccountID_", "I3A09")).message());

        DataSet users = svr.getUserList(handle, DataRow.of("AccountID_", "I3A01"));
        // CorpName carries the ourinfo Name_ of the user's company.
        assertEquals("I3U011:I3甲公司", users.getString("Code_") + ":" + users.getString("CorpName"));
        assertEquals(2, users.size());
        assertEquals("I3用户一", svr.getUserInfo(handle, DataRow.of("UserId_", "I3A01", "UserCode_", "I3U011")).getString("Name_"));

        svr.modifySecretMobile(handle, DataRow.of("AccountID_", "I3A01", "SecretMobile_", "13900000399"));
        // Unlock clears Lock_ on the account and on every one of its users, which the next lines
        // check.
        svr.unlock(handle, DataRow.of("AccountID_", "I3A01"));
        DataSet account = rows("select * from s_account where AccountID_=?", "I3A01");
        assertEquals("13900000399", account.getString("SecretMobile_"));
        assertFalse(account.getBoolean("Lock_"));
        assertEquals(0, rows("select * from s_userinfo where ID_=? and Lock_=1", "I3A01").size());

        // the living users get a sort order, which moveCorp changes and resetCorpIt drops
        SvrAccountManage bean = SpringBean.get(SvrAccountManage.class);
        DataSet living = bean.listLivingUsers(handle, "I3A01");
        assertEquals("I3C01,I3C02", living.getString("CorpNo_") + "," + living.records().get(1).getString("CorpNo_"));
        // Moving the source I3C02 onto the target I3C01 puts I3C02 first when the rows are read in
        // it_ order.
        assertTrue(svr.moveCorp(handle, DataRow.of("user_id_", "I3A01", "target_", "I3C01", "src_", "I3C02")));
        DataSet its = rows("select corp_no_ from s_user_corp_it where user_id_=? order by it_", "I3A01");
        assertEquals("I3C02", its.getString("corp_no_"));
        // The cached user list key is set by hand so the test can see resetCorpIt delete it.
        String key = MemoryBuffer.buildKey(SystemBuffer.User.UserList, "I3A01", "10");
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.set(key, "cached");
            svr.resetCorpIt(handle, DataRow.of("user_id_", "I3A01"));
            assertFalse(redis.exists(key));
        }
        // resetCorpIt also removes every sort row of the account.
        assertEquals(0, rows("select * from s_user_corp_it where user_id_=?", "I3A01").size());
    }

    @Test
    void resetPasswordResetsAccountAndUsersAndLogsTheDevicesOut() throws Exception {
        // I3U011 has two devices in use, and only b-2 also has an authorize token.
        TestContext.exec("insert into accountverify (UserCode_,MachineCode_,Used_) values"
                + " ('I3U011','b-1',1),('I3U011','b-2',1)");
        TestContext.exec("insert into t_authorize_token (UserCode_,MachineCode_) values ('I3U011','b-2')");
        TestContext.exec("insert into currentuser (LoginID_,Account_,Viability_) values ('I3T1','I3U011',1)");
        ApiAccountManage svr = CspServer.target(ApiAccountManage.class);
        assertEquals("主帐号 I3A09 不存在", svr.resetPassword(handle, DataRow.of("AccountID_", "I3A09")).message());

        // The new password is the MD5 of the code followed by 123456, for example I3A01123456 for
        // the account and I3U011123456 for its first user.
        assertTrue(svr.resetPassword(handle, DataRow.of("AccountID_", "I3A01")).isOk());
        DataSet account = rows("select * from s_account where AccountID_=?", "I3A01");
        assertEquals(MD5.get("I3A01123456"), account.getString("Password_"));
        assertFalse(account.getBoolean("Lock_"));
        assertEquals(0, account.getInt("VerifyTimes_"));
        DataSet users = rows("select * from s_userinfo where ID_=? order by Code_", "I3A01");
        assertEquals(MD5.get("I3U011123456"), users.getString("Password_"));
        assertTrue(users.getBoolean("Encrypt_"));
        assertEquals(MD5.get("I3U012123456"), users.records().get(1).getString("Password_"));
        // I3U021 belongs to I3A02, so its password stays as seeded.
        assertEquals("x", rows("select * from s_userinfo where Code_=?", "I3U021").getString("Password_"));
        // the authorized device stays in use, the other one and the session are closed
        assertEquals("b-2", rows("select * from accountverify where UserCode_=? and Used_=1", "I3U011").getString("MachineCode_"));
        // Viability_ -1 is the closed state of the seeded session.
        assertEquals(-1, rows("select * from currentuser where LoginID_=?", "I3T1").getInt("Viability_"));
        // Exactly one history row mentions both the account and the new password text.
        assertEquals(1, rows("select * from s_history where Log_ like ?", "%I3A01%123456%").size());
    }

    @Test
    void modifyKeepsEmailAndErpUniqueAndStopsTheUsersOfAStoppedAccount() throws Exception {
        ApiAccountManage svr = CspServer.target(ApiAccountManage.class);
        WorkingException e = assertThrows(WorkingException.class, () -> svr.modify(handle,
                DataRow.of("AccountID_", "I3A01", "Email_", "b@i3.cn", "Enabled_", 1)));
        assertEquals("电子邮箱 b@i3.cn 已绑定主帐号，不能重复绑定", e.getMessage());

        // an ERP code change with two users is refused and nothing is written
        TestContext.exec("update s_account set ERPCode_='I3E1' where AccountID_='I3A01'");
        e = assertThrows(WorkingException.class, () -> svr.modify(handle,
                DataRow.of("AccountID_", "I3A01", "Email_", "new@i3.cn", "ERPCode_", "I3E2", "Enabled_", 1)));
        // I3A01 has two users, so changing its ERP code from I3E1 to I3E2 is refused, and the
        // message begins with that count.
        assertTrue(e.getMessage().startsWith("该主帐号旗下有 2 个子帐号"), e.getMessage());
        // The e-mail is still the old one, which shows the refused modify wrote none of its
        // fields.
        assertEquals("a@i3.cn", rows("select * from s_account where AccountID_=?", "I3A01").getString("Email_"));

        // Keeping the same ERP code passes the check, while Enabled_ 0 stops the account.
        assertTrue(svr.modify(handle, DataRow.of("AccountID_", "I3A01", "Email_", "new@i3.cn", "ERPCode_", "I3E1",
                "Enabled_", 0)).isOk());
        DataSet account = rows("select * from s_account where AccountID_=?", "I3A01");
        assertEquals("new@i3.cn", account.getString("Email_"));
        assertEquals(0, account.getInt("Enabled_"));
        // Every user of the stopped I3A01 is disabled, and the user of I3A02 is not.
        assertEquals(0, rows("select * from s_userinfo where ID_=? and Enabled_=1", "I3A01").size());
        assertEquals(1, rows("select * from s_userinfo where ID_=? and Enabled_=1", "I3A02").size());
    }

    @Test
    void weChatIsBoundToOneAccountOnly() throws Exception {
        ApiAccountManage svr = CspServer.target(ApiAccountManage.class);
        // bindingWeChat finds the user from the session's USER_CODE, and the union ID lands on
        // that user's main account I3A01.
        handle.getSession().setProperty(ISession.USER_CODE, "I3U011");
        assertTrue(svr.bindingWeChat(handle, DataRow.of("UnionID_", "I3WX1")).isOk());
        assertEquals("I3WX1", rows("select * from s_account where AccountID_=?", "I3A01").getString("WeChatUnionID_"));
        // The openid row receives the login mobile of the bound account.
        assertEquals("13900000311", rows("select * from s_wechat_openid where UnionId_=?", "I3WX1").getString("Mobile_"));

        handle.getSession().setProperty(ISession.USER_CODE, "I3U021");
        // The same union ID asked for by a user of another account is refused.
        assertEquals("微信已绑定其他用户", svr.bindingWeChat(handle, DataRow.of("UnionID_", "I3WX1")).message());

        handle.getSession().setProperty(ISession.USER_CODE, "I3U011");
        // Unbinding takes an empty row, again relying on the session user, and leaves
        // WeChatUnionID_ null.
        assertTrue(svr.unbindingWeChat(handle, new DataRow()).isOk());
        assertNull(rows("select * from s_account where AccountID_=?", "I3A01").getValue("WeChatUnionID_"));
    }
}

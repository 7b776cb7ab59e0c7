/*
 * Walks the platform users page end to end against seeded rows. A locked master account with two
 * linked users is searched, its users are listed and unlocked, its email and ERP code are changed,
 * and its password is reset. Later steps send no userId, and the test expects them to act on the
 * account that an earlier page opened in the same client session.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.PageSteps.message;
import static com.sytenix.books.forms.PageSteps.ok;
import static com.sytenix.books.forms.PageSteps.open;
import static com.sytenix.books.forms.PageSteps.redirect;
import static com.sytenix.books.forms.PageSteps.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/** The platform users page on master account I6A11, locked, with users I6U11 and I6U12. */
class FrmAccountManageTest {

    @Test
    void findsAnAccountListsItsUsersUnlocksChangesAndResetsIt() throws Exception {
        TestContext.start();
        // Removes leftovers of an earlier run first, so the inserts below cannot clash.
        TestContext.exec("delete from s_account where AccountID_='I6A11'");
        TestContext.exec("delete from s_userinfo where Code_ in ('I6U11','I6U12')");
        TestContext.exec("delete from ourinfo where CorpNo_='I6C11'");
        TestContext.exec("insert into ourinfo(CorpNo_,Name_) values('I6C11','I6帐号公司')");
        // The account and its first user start locked at three verifications; the second user,
        // below, starts clear.
        TestContext.exec("insert into s_account(AccountID_,LoginMobile_,Lock_,Enabled_,VerifyTimes_) values('I6A11','13900000611',1,1,3)");
        TestContext.exec("insert into s_userinfo(CorpNo_,Code_,Name_,ID_,Enabled_,Lock_,VerifyTimes_) values"
                + "('I6C11','I6U11','I6赵一','I6A11',1,1,3),('I6C11','I6U12','I6赵二','I6A11',1,0,0)");

        String list = ok(TestServer.post("/forms/FrmAccountManage", "submit", "search", "SearchText_", "I6A11"));
        assertTrue(list.contains("<td>13900000611</td><td></td><td align=\"center\">锁定</td>"), list);
        // The link text 2 is the count of the two users whose ID_ is I6A11.
        assertTrue(list.contains("href=\"FrmAccountManage.userList?userId=I6A11\" target=\"_blank\">2</a>"), list);

        String users = open("/forms/FrmAccountManage.userList?userId=I6A11");
        assertTrue(users.contains("<p>登录手机：13900000611</p>"), users);
        assertTrue(users.contains(">I6U11</a></td><td>I6帐号公司</td><td>I6赵一</td><td align=\"center\">3</td>"), users);
        assertTrue(users.contains(">I6U12</a></td>"), users);
        // unlock carries no userId and redirects back to the user list, where the next page shows
        // 已解锁.
        assertEquals("/forms/FrmAccountManage.userList", redirect(TestServer.get("/forms/FrmAccountManage.unlock")));
        assertEquals("已解锁", message(open("/forms/FrmAccountManage.userList")));
        assertFalse(row("select * from s_account where AccountID_='I6A11'").getBoolean("Lock_"));
        // Only I6U11 had a nonzero count, so this shows that the unlock reached the account's
        // users.
        assertEquals(0, row("select * from s_userinfo where Code_='I6U11'").getInt("VerifyTimes_"));

        assertTrue(open("/forms/FrmAccountManage.modify?userId=I6A11").contains("value=\"13900000611\" readonly"));
        // The read-only mobile number is not posted; only email, ERP code and the enabled flag are
        // sent.
        String saved = ok(TestServer.post("/forms/FrmAccountManage.modify", "opera", "submit", "Email_", "i6@example.com",
                "ERPCode_", "I6E#U11", "Enabled_", "1"));
        assertEquals("修改成功", message(saved));
        DataRow account = row("select * from s_account where AccountID_='I6A11'");
        assertEquals("i6@example.com", account.getString("Email_"));
        assertEquals("I6E#U11", account.getString("ERPCode_"));

        assertEquals("/forms/FrmAccountManage.modify?userId=I6A11",
                redirect(TestServer.get("/forms/FrmAccountManage.resetPassword?userId=I6A11")));
        // The reset message appears only on the modify page opened after the redirect.
        assertEquals("初始密码 123456", message(open("/forms/FrmAccountManage.modify")));
        // An account code with no row gives a not-found message.
        assertEquals("主帐号 I6A19 不存在", message(open("/forms/FrmAccountManage.modify?userId=I6A19")));
    }
}

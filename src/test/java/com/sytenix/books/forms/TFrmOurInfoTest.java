/*
 * Exercises the account-set page across five tests: creating, editing, stopping and deleting an
 * account; managing the users of an account and their main accounts; counting resources and saving
 * a charged option; cleaning accounts stopped long ago; and the redirect taken for one industry.
 * setUp clears the test rows and inserts the I5IND industry, which account() uses by default. Many
 * actions take no key and act on the account or user that the previous GET opened, so the steps
 * must stay in order. Messages set before a redirect are read from the next GET of the target
 * page.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.AccountRows.body;
import static com.sytenix.books.forms.AccountRows.location;
import static com.sytenix.books.forms.AccountRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 企业帐套管理: accounts, their users and their settings. */
class TFrmOurInfoTest {

    @BeforeEach
    void setUp() throws Exception {
        AccountRows.clear();
        // Original_ 4 on this industry is asserted below to be copied into a new account.
        TestContext.exec("insert into s_industry (Code_,Name_,Original_,Used_) values ('I5IND','I5行业',4,1)");
    }

    /** The fields of a saved account form; later pairs replace earlier ones. */
    private static String[] account(String... more) {
        // LinkedHashMap keeps the order of the base fields and lets a later pair overwrite an
        // earlier value in place. For example, account("ShortName_", "") keeps ShortName_ in its
        // position but empties it.
        Map<String, String> fields = new LinkedHashMap<>();
        String[] base = { "opera", "save", "IndustryCode_", "I5IND", "ShortName_", "I5甲", "Name_", "I5甲公司",
                "Contact_", "张三", "Tel_", "0755-1", "paymentType", "1", "Area1_", "广东省", "Area2_", "深圳市",
                "Address_", "一路1号", "Status_", "1" };
        // The pairs are read two at a time, so more must have an even length. An odd length throws
        // ArrayIndexOutOfBoundsException.
        for (String[] pairs : new String[][] { base, more })
            for (int i = 0; i < pairs.length; i += 2)
                fields.put(pairs[i], pairs[i + 1]);
        // Flattens the map back into alternating names and values, the form that TestServer.post
        // is given.
        return fields.entrySet().stream().flatMap(e -> Stream.of(e.getKey(), e.getValue())).toArray(String[]::new);
    }

    @Test
    void appendsModifiesStopsAndDeletesAnAccount() throws Exception {
        assertTrue(TestServer.post("/forms/TFrmOurInfo.append", account("ShortName_", "")).body()
                .contains("企业简称不允许为空！"));
        // maxUserNum 5 and CorpNation_ 86 are saved into the row read below.
        assertEquals("/forms/TFrmOurInfo?submit=true",
                location(TestServer.post("/forms/TFrmOurInfo.append", account("maxUserNum", "5", "CorpNation_", "86"))));
        // The account number is assigned by the server, so it is read back by the unique test
        // name.
        String corpNo = value("select CorpNo_ from ourinfo where Name_='I5甲公司'");
        // the trade comes from the industry; the map service is not available, so no place is set
        assertEquals("4 1 5 0.000000 86", value("select concat_ws(' ',Original_,Status_,MaxUserNum_,Longitude_,CorpNation_)"
                + " from ourinfo where CorpNo_=?", corpNo));
        assertTrue(body("/forms/TFrmOurInfo?submit=true").contains("增加帐套 " + corpNo + " 成功！"));
        String list = TestServer.post("/forms/TFrmOurInfo", "submit", "search", "SearchText_", "I5甲", "Status_", "")
                .body();
        assertTrue(list.contains("<td>I5行业</td>") && list.contains("TFrmOurInfo.modifyCorp?corpNo=" + corpNo), list);
        // The list shows a MaxRecord_ field with the value 500.
        assertTrue(list.contains("name=\"MaxRecord_\" value=\"500\""), list);

        assertTrue(body("/forms/TFrmOurInfo.modifyCorp?corpNo=" + corpNo).contains("value=\"I5甲公司\""));
        String modify = "/forms/TFrmOurInfo.modifyCorp";
        // Emptying the city is refused on modify with its own message.
        assertTrue(TestServer.post(modify, account("CorpNo_", corpNo, "Area2_", "")).body().contains("城市不允许为空！"));
        assertTrue(TestServer.post(modify, account("CorpNo_", corpNo, "ShortName_", "I5甲改", "Area1_", "北京市",
                "Area2_", "北京市", "IsGroup_", "1")).body().contains("企业编号为 " + corpNo + " 的相关信息修改成功！"));
        // IsGroup_+0 shows the saved group flag as 1, and Longitude_ is still zero after the area
        // changed.
        assertEquals("I5甲改 0.000000 1", value("select concat_ws(' ',ShortName_,Longitude_,IsGroup_+0)"
                + " from ourinfo where CorpNo_=?", corpNo));

        // an account in use cannot be deleted; once stopped it can
        assertEquals("/forms/TFrmOurInfo.modifyCorp", location(TestServer.get("/forms/TFrmOurInfo.deleteCorp")));
        assertTrue(body(modify).contains("帐套 " + corpNo + " 未停用，不允许删除"));
        TestServer.get("/forms/TFrmOurInfo.stopCorp");
        // stopCorp sets Status_ to 4, after which the same delete succeeds and the row is gone.
        assertEquals("4", value("select Status_ from ourinfo where CorpNo_=?", corpNo));
        assertEquals("/forms/TFrmOurInfo", location(TestServer.get("/forms/TFrmOurInfo.deleteCorp")));
        assertNull(value("select CorpNo_ from ourinfo where CorpNo_=?", corpNo));
    }

    @Test
    void managesTheUsersOfAnAccount() throws Exception {
        AccountRows.corp("I5C01", "I5甲", 2, 0);
        // Both users point to the same main account I5A01. I5U02 has an empty Mobile_ of its own.
        TestContext.exec("insert into s_userinfo (CorpNo_,Code_,Name_,ID_,Mobile_,Enabled_) values"
                + " ('I5C01','I5U01','I5用户一','I5A01','13900000511',1),('I5C01','I5U02','I5用户二','I5A01','',1)");
        TestContext.exec("insert into s_account (AccountID_,LoginMobile_,SecretMobile_,Enabled_)"
                + " values ('I5A01','13900000511','13900000512',1)");
        // One device verification for I5U01, shown and then deleted below.
        TestContext.exec("insert into accountverify (UserCode_,MachineCode_,VerifyCode_,Used_) values ('I5U01','I5M1','135790',1)");

        String list = body("/forms/TFrmOurInfo.managerCorpAccount?corpNo=I5C01");
        // I5U02 is listed with the secret phone taken from its main account.
        assertTrue(list.contains("<td>I5U02</td><td>I5用户二</td>") && list.contains("<td>13900000512</td>"), list);
        // The detail page for I5U02 shows its main account's login phone.
        assertTrue(body("/forms/TFrmOurInfo.corpAccountDetail?userCode=I5U02").contains("value=\"13900000511\""));
        // the login phone belongs to the main account, so both its users get it
        assertTrue(TestServer.post("/forms/TFrmOurInfo.corpAccountDetail", "opera", "save", "UserCode_", "I5U02",
                "UserName_", "I5二", "LoginMobile_", "13900000599", "SecretMobile_", "13900000512", "Enabled_", "1")
                .body().contains("帐号 I5U02 相关信息修改成功！"));
        // The join checks that the new login phone was saved on the shared main account, not on
        // the user.
        assertEquals("I5二 13900000599", value("select concat_ws(' ',u.Name_,a.LoginMobile_) from s_userinfo u"
                + " join s_account a on a.AccountID_=u.ID_ where u.Code_='I5U02'"));

        assertTrue(body("/forms/TFrmOurInfo.setSecurityLevel?userCode=I5U01").contains("<td align=\"center\">135790</td>"));
        // securityLevelDelete redirects to the security page, and the verification row is removed.
        assertEquals("/forms/TFrmOurInfo.setSecurityLevel",
                location(TestServer.get("/forms/TFrmOurInfo.securityLevelDelete?userCode=I5U01&machineCode=I5M1")));
        assertTrue(body("/forms/TFrmOurInfo.setSecurityLevel").contains("该设备认证已被删除"));
        assertNull(value("select UID_ from accountverify where UserCode_='I5U01'"));

        // After a reset, the Password_ column holds md5 of the user code followed by 123456.
        assertEquals("/forms/TFrmOurInfo.corpAccountDetail?userCode=I5U02",
                location(TestServer.get("/forms/TFrmOurInfo.resetPassword?userCode=I5U02")));
        assertEquals(md5("I5U02123456"), value("select Password_ from s_userinfo where Code_='I5U02'"));

        // detach gives the user a main account of its own with the secret phone only; a second time it has none to leave
        TestServer.get("/forms/TFrmOurInfo.detach?userCode=I5U02");
        assertTrue(body("/forms/TFrmOurInfo.corpAccountDetail").contains("帐户 I5U02 已脱离主帐号体系"));
        // concat_ws skips nulls, so the trailing space shows that LoginMobile_ is an empty string.
        // ID_ becomes the user's own code, and the secret phone is kept.
        assertEquals("I5U02 13900000512 ", value("select concat_ws(' ',u.ID_,a.SecretMobile_,a.LoginMobile_)"
                + " from s_userinfo u join s_account a on a.AccountID_=u.ID_ where u.Code_='I5U02'"));
        TestServer.get("/forms/TFrmOurInfo.detach?userCode=I5U02");
        assertTrue(body("/forms/TFrmOurInfo.corpAccountDetail").contains("帐号 I5U02 没有可脱离的主帐号"));

        TestServer.get("/forms/TFrmOurInfo.resign?userCode=I5U01");
        // concat returns null if any part is null, so "||" followed by the hash means that ID_ and
        // Mobile_ are empty strings after resign.
        assertEquals("||" + md5("I5U01123456"), value("select concat(ID_,'|',Mobile_,'|',Password_) from s_userinfo"
                + " where Code_='I5U01'"));
        // deleteAccount redirects to the user list, which shows the deleted message, and the user
        // row is gone.
        assertEquals("/forms/TFrmOurInfo.managerCorpAccount",
                location(TestServer.get("/forms/TFrmOurInfo.deleteAccount?userCode=I5U01")));
        assertTrue(body("/forms/TFrmOurInfo.managerCorpAccount").contains("帐号 I5U01 现已被删除！"));
        assertNull(value("select UID_ from s_userinfo where Code_='I5U01'"));
    }

    /**
     * Lowercase hex, two digits for each byte of the UTF-8 digest, 32 characters in all, in the
     * same form as the stored Password_.
     */
    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Test
    void countsResourcesRefreshesAndSetsChargedOptions() throws Exception {
        AccountRows.corp("I5C01", "I5甲", 2, 0);
        TestContext.exec("insert into s_userinfo (CorpNo_,Code_,Name_) values ('I5C01','I5U01','I5一'),('I5C01','I5U02','I5二')");
        // Opening modifyCorp makes I5C01 the account that countResource and refreshBuffer work on.
        body("/forms/TFrmOurInfo.modifyCorp?corpNo=I5C01");
        // The two user rows inserted above give a user-account count of 2.
        assertTrue(body("/forms/TFrmOurInfo.countResource").contains("<td>用户帐号</td><td>2</td>"));
        // After refreshBuffer, the next modifyCorp without corpNo shows the empty-account-code
        // message.
        assertEquals("/forms/TFrmOurInfo.modifyCorp", location(TestServer.get("/forms/TFrmOurInfo.refreshBuffer")));
        assertTrue(body("/forms/TFrmOurInfo.modifyCorp").contains("帐套代码不允许为空"));

        assertTrue(body("/forms/TFrmOurInfo.setChargesPermission?corpNo=I5C01")
                .contains("TFrmOurInfo.modify?code=AllowMallShare"));
        // Saving the option writes Value_ "on" into vineoptions for I5C01.
        assertTrue(TestServer.post("/forms/TFrmOurInfo.modify?code=AllowMallShare", "opera", "save", "Value_", "on")
                .body().contains("设置该参数成功！"));
        assertEquals("on", value("select Value_ from vineoptions where CorpNo_='I5C01' and Code_='AllowMallShare'"));
        assertTrue(body("/forms/TFrmOurInfo.setCustomGrid").contains("show_CusService_"));
    }

    @Test
    void cleansAccountsStoppedForThreeMonths() throws Exception {
        // The two accounts differ only in the last argument of corp. Only I5C03 is offered for
        // cleaning.
        AccountRows.corp("I5C03", "I5丙", 4, 4);
        AccountRows.corp("I5C04", "I5丁", 4, 1);
        String page = TestServer.post("/forms/TFrmOurInfo.searchStopCorp", "submit", "search", "searchText", "I5",
                "fnl", "").body();
        assertTrue(page.contains("TFrmOurInfo.deleteCorpComplete?corpNo=I5C03"), page);
        assertFalse(page.contains("I5C04"), page);
        assertEquals("/forms/TFrmOurInfo.searchStopCorp",
                location(TestServer.get("/forms/TFrmOurInfo.deleteCorpComplete?corpNo=I5C03")));
        // the list is empty now, and still shows the message
        assertTrue(body("/forms/TFrmOurInfo.searchStopCorp").contains("帐套 I5C03 正在清理"));
        assertNull(value("select CorpNo_ from ourinfo where CorpNo_='I5C03'"));
    }

    @Test
    void anAccountOfIndustryYJ003GoesOnToTheLinkCards() throws Exception {
        // insert ignore lets the YJ003 industry row already exist.
        TestContext.exec("insert ignore into s_industry (Code_,Name_,Original_,Used_) values ('YJ003','制造助手',4,1)");
        // An account of this industry redirects to the link-card append page instead of the list,
        // and the success message appears on the link-card page.
        assertEquals("/forms/TFrmLinkCard.append",
                location(TestServer.post("/forms/TFrmOurInfo.append", account("IndustryCode_", "YJ003"))));
        String corpNo = value("select CorpNo_ from ourinfo where Name_='I5甲公司'");
        assertTrue(body("/forms/TFrmLinkCard").contains("增加帐套 " + corpNo + " 成功！"));
    }
}

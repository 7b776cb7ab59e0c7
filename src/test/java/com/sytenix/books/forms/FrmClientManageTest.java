/*
 * Drives the client apps page through a full cycle for app I6APP. An upload without a logo is
 * refused. An upload with a logo creates the row, an admin log entry and a served file. The app is
 * then listed, edited without a new logo, and deleted along with its file.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.PageSteps.message;
import static com.sytenix.books.forms.PageSteps.open;
import static com.sytenix.books.forms.PageSteps.redirect;
import static com.sytenix.books.forms.PageSteps.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The client apps page on app I6APP: added with its logo, listed, changed and deleted. */
class FrmClientManageTest {

    @Test
    void addsAnAppWithItsLogoListsChangesAndDeletesIt() throws Exception {
        TestContext.start();
        // Clears the app and its log rows from earlier runs.
        TestContext.exec("delete from t_project where AppCode_='I6APP'");
        TestContext.exec("delete from t_manageLogs where Operate_ like '%I6应用%'");
        assertTrue(open("/forms/FrmClientManage.append").contains("action=\"FrmClientManage.upload\""));
        // Passing null for both the name and the bytes sends only the text fields, so the upload
        // has no logo.
        assertTrue(TestServer.multipart("/forms/FrmClientManage.upload", null, null, "Name_", "I6应用", "AppCode_",
                "I6APP").body().contains("上传logo不能为空"));

        assertEquals("/forms/FrmClientManage", redirect(TestServer.multipart("/forms/FrmClientManage.upload", "logo.png",
                "I6 app".getBytes(StandardCharsets.UTF_8), "Name_", "I6应用", "AppCode_", "I6APP", "Remark_", "I6简介",
                "SupportOS_", "1", "CustomCorpNo_", "")));
        DataRow app = row("select * from t_project where AppCode_='I6APP'");
        // the admin log records where the call came from
        String address = row("select * from t_manageLogs where Operate_=?", "新增App项目:I6应用").getString("OperateAdress_");
        // Either the IPv4 or the IPv6 loopback address passes, since the test client may connect
        // over either.
        assertTrue(address.contains("127.0.0.1") || address.contains(":1"), address);
        String logo = app.getString("LogoUrl_");
        assertTrue(logo.startsWith("/oss/client/I6APP/logn/") && logo.endsWith(".png"), logo);
        // The stored URL serves back exactly the uploaded bytes.
        assertEquals("I6 app", TestServer.get(logo).body());

        String list = open("/forms/FrmClientManage?submit=search&SearchText_=I6APP&Custom_=false");
        // The add message survives the redirect and shows on the next list page.
        assertEquals("新增【I6应用】成功！", message(list));
        // SupportOS_ 1, as posted above, is listed as iOS.
        assertTrue(list.contains("<img src='" + logo + "' style='width: 2.5em;'></td><td><a href=\"FrmClientVersion?appCode=I6APP\">I6应用</a>"
                + "</td><td>I6APP</td><td>I6简介</td><td>iOS</td>"), list);

        int uid = app.getInt("UID_");
        assertTrue(open("/forms/FrmClientManage.modify?uid=" + uid).contains("<textarea id=\"Remark_\" name=\"Remark_\">I6简介</textarea>"));
        // No file is sent here, and the logo URL checked below must stay the one from the upload.
        assertEquals("/forms/FrmClientManage.modify", redirect(TestServer.multipart("/forms/FrmClientManage.updateXinxi", null, null,
                "UID_", String.valueOf(uid), "Name_", "I6应用二", "AppCode_", "I6APP", "Remark_", "I6新简介", "SupportOS_", "2")));
        assertEquals("修改成功！", message(open("/forms/FrmClientManage.modify")));
        app = row("select * from t_project where UID_=?", uid);
        assertEquals("I6应用二", app.getString("Name_"));
        assertEquals(logo, app.getString("LogoUrl_"));

        assertEquals("/forms/FrmClientManage", redirect(TestServer.get("/forms/FrmClientManage.delete?uid=" + uid)));
        assertEquals("删除成功！", message(open("/forms/FrmClientManage")));
        assertNull(row("select * from t_project where UID_=?", uid));
        // Deleting the app removes its logo file too, so the same URL now answers 404.
        assertEquals(404, TestServer.get(logo).statusCode());
    }
}

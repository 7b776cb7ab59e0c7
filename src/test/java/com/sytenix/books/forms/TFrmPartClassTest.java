/*
 * Drives the product class page end to end through the test server: it posts multipart forms, then
 * checks both the rendered HTML and the s_part_class rows. The first test follows one class
 * through an add with an uploaded image, the search list, the modify page and a second post
 * without a file. The second test covers a repeated code on add and an unknown code on modify.
 * Each test starts the context and deletes the rows whose code starts with I6P4 first, so neither
 * depends on the other or on an earlier run.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.PageSteps.message;
import static com.sytenix.books.forms.PageSteps.ok;
import static com.sytenix.books.forms.PageSteps.open;
import static com.sytenix.books.forms.PageSteps.redirect;
import static com.sytenix.books.forms.PageSteps.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The product classes page on class I6P41 of industry I6工具: add with a logo, list, change. */
class TFrmPartClassTest {

    @Test
    void addsAClassWithItsLogoListsAndChangesIt() throws Exception {
        TestContext.start();
        // Without this delete a rerun would find I6P41 already stored, and the append would be
        // refused as a repeated code.
        TestContext.exec("delete from s_part_class where Code_ like 'I6P4%'");
        byte[] logo = "I6 logo".getBytes(StandardCharsets.UTF_8);

        // The file name and bytes come before the alternating field name and value pairs; the
        // second test passes null for both to post without a file.
        String added = ok(TestServer.multipart("/forms/TFrmPartClass.append", "i6.png", logo, "opera", "submit",
                "Industry_", "I6工具", "Name_", "I6扳手", "Code_", "I6P41"));
        assertEquals("商品大类【I6扳手】保存成功！", message(added));
        DataRow row = row("select * from s_part_class where Code_='I6P41'");
        assertEquals("I6工具", row.getString("Industry_"));
        String logoUrl = row.getString("Class1Logo_");
        // Only the prefix and the kept .png extension are fixed, so the part of the stored path
        // between them is not compared.
        assertTrue(logoUrl.startsWith("/oss/000000/Class1Logo/") && logoUrl.endsWith(".png"), logoUrl);
        // Fetching the stored path returns the uploaded bytes, which shows the file itself was
        // kept and not only its name.
        assertEquals("I6 logo", TestServer.get(logoUrl).body());

        // The Industry_ value is I6工具 percent-encoded as UTF-8, while Code_ and Name_ are sent
        // empty.
        String list = open("/forms/TFrmPartClass?submit=search&Industry_=I6%E5%B7%A5%E5%85%B7&Code_=&Name_=");
        assertTrue(list.contains("<td>I6工具</td><td>I6P41</td><td>I6扳手</td>"), list);
        assertTrue(list.contains("href=\"TFrmPartClass.modify?code=I6P41\""), list);

        // The modify page shows the current logo as an img tag pointing at the stored path.
        assertTrue(open("/forms/TFrmPartClass.modify?code=I6P41").contains("<img src='" + logoUrl + "'/>"));
        // The change is posted without a file and answered with a redirect back to the modify
        // page, so its message is read by opening that page again afterwards.
        assertEquals("/forms/TFrmPartClass.modify", redirect(TestServer.multipart("/forms/TFrmPartClass.modify", null, null,
                "opera", "submit", "Industry_", "I6工具", "Name_", "I6大扳手", "Code_", "I6P41")));
        row = row("select * from s_part_class where Code_='I6P41'");
        assertEquals("I6大扳手", row.getString("Name_"));
        // The logo path is unchanged, so a post without a file keeps the earlier logo.
        assertEquals(logoUrl, row.getString("Class1Logo_"));
        assertEquals("保存成功！", message(open("/forms/TFrmPartClass.modify")));
    }

    @Test
    void refusesARepeatedCodeAndAnUnknownOne() throws Exception {
        TestContext.start();
        TestContext.exec("delete from s_part_class where Code_ like 'I6P4%'");
        // The class is inserted directly so that I6P42 already exists before the append tries it.
        TestContext.exec("insert into s_part_class(Industry_,Code_,Name_) values('I6工具','I6P42','I6锤子')");
        String again = ok(TestServer.multipart("/forms/TFrmPartClass.append", null, null, "opera", "submit",
                "Industry_", "I6工具", "Name_", "I6另一个", "Code_", "I6P42"));
        assertEquals("大类代码 I6P42 已存在，不允许重复！", message(again));
        // The refused append left the first name in place.
        assertEquals("I6锤子", row("select * from s_part_class where Code_='I6P42'").getString("Name_"));
        // I6P49 is never inserted, so the modify page reports that it does not exist.
        assertEquals("大类代码 I6P49 不存在！", message(open("/forms/TFrmPartClass.modify?code=I6P49")));
    }
}

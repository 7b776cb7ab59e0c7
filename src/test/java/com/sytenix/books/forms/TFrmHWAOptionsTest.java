/*
 * Adds a part class under a test industry through addIndustry, finds it with the list search, and
 * renames it through upIndustry. It then checks the messages for an empty class name and for an
 * unknown code. Existing I6P5 rows in s_part_class are deleted first so the add cannot clash with
 * a row from an earlier run.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.PageSteps.message;
import static com.sytenix.books.forms.PageSteps.ok;
import static com.sytenix.books.forms.PageSteps.open;
import static com.sytenix.books.forms.PageSteps.redirect;
import static com.sytenix.books.forms.PageSteps.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/** The system options page: classes of industry I6渔具 added, listed and changed. */
class TFrmHWAOptionsTest {

    @Test
    void addsListsAndChangesClassesOfAnIndustry() throws Exception {
        TestContext.start();
        TestContext.exec("delete from s_part_class where Code_ like 'I6P5%'");

        // The blank add form comes with an industry value already filled in.
        assertTrue(open("/forms/TFrmHWAOptions.addIndustry").contains("name=\"Industry_\" value=\"渔具用品\""));
        assertEquals("/forms/TFrmHWAOptions", redirect(TestServer.post("/forms/TFrmHWAOptions.addIndustry",
                "opera", "submit", "Industry_", "I6渔具", "Code_", "I6P51", "Name_", "I6鱼竿")));
        // Code_ is sent as "*" with the industry filter. The list is also where the add's success
        // message appears after the redirect.
        String list = ok(TestServer.post("/forms/TFrmHWAOptions", "submit", "search", "Industry_", "I6渔具", "Code_", "*"));
        assertEquals("添加成功!", message(list));
        assertTrue(list.contains("<option value=\"I6渔具\" selected>I6渔具</option>"), list);
        assertTrue(list.contains("<td>I6渔具</td><td>I6P51</td><td>I6鱼竿</td>"), list);

        // The form is opened with partial Name_ and Industry_ values. It shows Code_ read-only, so
        // a class keeps its code when edited.
        String edit = open("/forms/TFrmHWAOptions.upIndustry?Code_=I6P51&Name_=I6&Industry_=I6");
        assertTrue(edit.contains("name=\"Code_\" value=\"I6P51\" readonly"), edit);
        redirect(TestServer.post("/forms/TFrmHWAOptions.upIndustry", "opera", "submit", "Industry_", "I6渔具",
                "Code_", "I6P51", "Name_", "I6海竿"));
        assertEquals("I6海竿", row("select * from s_part_class where Code_='I6P51'").getString("Name_"));

        String empty = ok(TestServer.post("/forms/TFrmHWAOptions.addIndustry", "opera", "submit", "Industry_", "I6渔具",
                "Code_", "I6P52", "Name_", ""));
        assertEquals("大类名称 不允许为空", message(empty));
        // A refused add leaves no row behind.
        assertNull(row("select * from s_part_class where Code_='I6P52'"));
        String unknown = ok(TestServer.post("/forms/TFrmHWAOptions.upIndustry", "opera", "submit", "Industry_", "I6渔具",
                "Code_", "I6P59", "Name_", "I6无"));
        // Editing an unknown code is refused on the page with a does-not-exist message.
        assertEquals("大类代码 I6P59 不存在！", message(unknown));
    }
}

/*
 * Drives the document-menu form through the HTTP test server. It appends a document for a seeded
 * menu, opens and edits it, and checks that a stored flag survives a form that omits it. It then
 * searches the list and batch-saves edited cells, checking the s_doc_menu row after each write.
 */
package com.sytenix.menus.forms;

import static com.sytenix.menus.forms.QaRows.location;
import static com.sytenix.menus.forms.QaRows.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FrmDocMenuManageTest {

    @BeforeEach
    void setUp() throws Exception {
        QaRows.clear();
        // Seeds the menu I9Menu so that appends naming it can pass the registration check. I9Nope
        // is never inserted.
        TestContext.exec("insert into s_menus (Code_,Name_) values ('I9Menu','I9菜单')");
    }

    @Test
    void documentIsAddedChangedListedAndBatchSaved() throws Exception {
        assertTrue(TestServer.post("/forms/FrmDocMenuManage.append", "opera", "append", "code_", "I9Nope", "title_",
                "I9", "sort_", "5", "status_", "0").body().contains("对应菜单或模组未注册"));
        // A successful append redirects to the modify page, keyed by code, it=1 and account
        // 000000.
        assertEquals("/forms/FrmDocMenuManage.modify?code=I9Menu&it=1&corpNo=000000", location(TestServer.post(
                "/forms/FrmDocMenuManage.append", "opera", "append", "code_", "I9Menu", "title_", "I9文档", "content_",
                "I9正文", "sort_", "5", "status_", "0", "allow_public_", "1")));
        assertTrue(TestServer.get("/forms/FrmDocMenuManage.modify?corpNo=000000&code=I9Menu&it=1").body()
                .contains(">I9正文</textarea>"));
        // This post carries no code_. The row checked below is I9Menu's, so the record comes from
        // the modify page opened just before.
        location(TestServer.post("/forms/FrmDocMenuManage.modify", "opera", "modify", "title_", "I9文档改", "content_",
                "I9正文二", "sort_", "6", "status_", "1", "allow_public_", "1"));
        assertEquals("I9文档改:I9正文二:6:1", rows("select concat(title_,':',content_,':',sort_,':',status_) as v"
                + " from s_doc_menu where code_='I9Menu'").getString("v"));
        // once public, allow_public_ is read-only: its box posts nothing and the stored value stays
        String[] form = { "opera", "modify", "title_", "I9文档改", "sort_", "6", "status_", "1", "public_", "1",
                "allow_public_", "1" };
        location(TestServer.post("/forms/FrmDocMenuManage.modify", form));
        // copyOf keeps the first ten entries and drops the allow_public_ pair, which is what a
        // read-only box posts. Both flags must still read 1 afterwards.
        location(TestServer.post("/forms/FrmDocMenuManage.modify", java.util.Arrays.copyOf(form, 10)));
        // Adding 0 makes MySQL print the flag columns as numbers, so concat yields 1:1.
        assertEquals("1:1", rows("select concat(allow_public_+0,':',public_+0) as v from s_doc_menu"
                + " where code_='I9Menu'").getString("v"));

        String list = TestServer.post("/forms/FrmDocMenuManage", "opera", "search", "SearchText_", "", "code_",
                "I9Menu", "name_", "", "status_", "all", "MaxRecord_", "500", "allow_public_", "", "public_", "").body();
        // The list row shows the menu name taken from s_menus, and the title as an input suffixed
        // __1 for batch editing.
        assertTrue(list.contains("<td>I9菜单</td><td>草稿</td><td><input name=\"title__1\" value=\"I9文档改\">"), list);
        // Posting form2 with suffixed fields saves the edited cells of row 1, then redirects back
        // to the list.
        assertEquals("/forms/FrmDocMenuManage", location(TestServer.post("/forms/FrmDocMenuManage", "form2", "1",
                "sort__1", "9", "title__1", "I9批改")));
        assertEquals("I9批改:9", rows("select concat(title_,':',sort_) as v from s_doc_menu where code_='I9Menu'")
                .getString("v"));
        // The success message shows on the next GET of the list, not in the redirect itself.
        assertTrue(TestServer.get("/forms/FrmDocMenuManage").body().contains("保存成功"));
    }
}

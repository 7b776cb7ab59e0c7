/*
 * Drives the glossary-term form over HTTP. It rejects blank name and description, appends a term
 * and follows the redirect to its modify page, then edits the term. It checks the s_doc_word row
 * by the id read from the redirect, and checks that a text search finds the term and a
 * non-matching one does not.
 */
package com.sytenix.menus.forms;

import static com.sytenix.menus.forms.QaRows.id;
import static com.sytenix.menus.forms.QaRows.location;
import static com.sytenix.menus.forms.QaRows.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FrmDocWordManageTest {

    @BeforeEach
    void setUp() throws Exception {
        QaRows.clear();
    }

    @Test
    void termIsAddedChangedAndSearched() throws Exception {
        // An empty name_ is refused with a message in the page, not with a redirect.
        assertTrue(TestServer.post("/forms/FrmDocWordManage.append", "opera", "append", "name_", "", "desc_", "I9")
                .body().contains("名词名称 不允许为空"));
        String modify = location(TestServer.post("/forms/FrmDocWordManage.append", "opera", "append", "name_", "I9帐套",
                "desc_", "I9 一家公司的帐"));
        // The numeric id parsed from the modify URL is used below to read the row and to find its
        // link in the list.
        int id = id(modify);
        String page = TestServer.get(modify).body();
        assertTrue(page.contains("保存成功") && page.contains(">I9 一家公司的帐</textarea>"), page);

        // A blank description is refused on modify as well, and the stored row is not checked
        // against this failed post.
        assertTrue(TestServer.post("/forms/FrmDocWordManage.modify", "opera", "modify", "name_", "I9帐套", "desc_", "")
                .body().contains("名词描述 不允许为空"));
        // A good modify redirects to the same modify URL the append produced.
        assertEquals(modify, location(TestServer.post("/forms/FrmDocWordManage.modify", "opera", "modify", "name_",
                "I9账套", "desc_", "I9 公司的一套账")));
        assertEquals("I9账套:I9 公司的一套账", rows("select concat(name_,':',desc_) as v from s_doc_word where UID_=?", id)
                .getString("v"));

        // The search text matches the new description, 一套账, not the name.
        String list = TestServer.post("/forms/FrmDocWordManage", "submit", "search", "SearchText_", "一套账",
                "MaxRecord_", "10").body();
        assertTrue(list.contains("<td>I9账套</td>") && list.contains("FrmDocWordManage.modify?id=" + id), list);
        // A search text that matches nothing must leave the term out.
        assertTrue(!TestServer.post("/forms/FrmDocWordManage", "submit", "search", "SearchText_", "I9没有",
                "MaxRecord_", "10").body().contains("I9账套"));
    }
}

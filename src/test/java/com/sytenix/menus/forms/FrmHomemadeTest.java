/*
 * Exercises a self-made menu whose form is built from field rows in s_corp_menu_field and whose
 * records are JSON documents in s_mongo_document. The test first shows the page's messages when
 * the menu or its fields are missing. It then seeds both, appends two documents and filters the
 * list. Finally it edits one document through its detail page, checks the stored JSON, deletes the
 * document and checks the list again.
 */
package com.sytenix.menus.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The self-made menu reached as FrmHomemade (menu code FrmHomemade), with fields I8Name and I8Qty of
 * account 000000; its documents are in the collection FrmHomemade.
 */
class FrmHomemadeTest {

    @Test
    void documentsAreAddedSearchedChangedAndDeleted() throws Exception {
        // The cleanup deletes make the test repeatable, and they must come before the first GET so
        // the missing-menu message appears.
        TestContext.start();
        TestContext.exec("delete from s_menus where Code_ in ('FrmHomemade','I8MOD')");
        TestContext.exec("delete from s_corp_menu_field where MenuCode_='FrmHomemade'");
        TestContext.exec("delete from s_mongo_document where collection_='FrmHomemade'");
        assertTrue(TestServer.get("/forms/FrmHomemade").body().contains("菜单 FrmHomemade 不存在"));
        TestContext.exec("insert into s_menus (Code_,Name_,Module_,Status_) values ('FrmHomemade','I8自制菜单','I8MOD',0),"
                + " ('I8MOD','I8模组','',0)");
        // With the menu present but no field rows, the page asks for fields first.
        assertTrue(TestServer.get("/forms/FrmHomemade").body().contains("请先维护自制菜单的栏位。"));
        // I8Name is DataType_ 0 with DataSize_ 10. I8Qty is DataType_ 1 with DataSize_ 5. The two
        // rows differ in their Show flags, so I8Qty is not shown in every view.
        TestContext.exec("insert into s_corp_menu_field (CorpNo_,MenuCode_,FieldCode_,FieldName_,DataType_,DataSize_,"
                + "Width_,It_,Show1_,Show2_,Show3_,Show4_,Show5_,Show6_) values"
                + " ('000000','FrmHomemade','I8Name','I8名称',0,10,4,1,1,1,1,1,1,1),"
                + " ('000000','FrmHomemade','I8Qty','I8数量',1,5,2,2,0,1,1,1,1,0)");

        // The name is 13 characters (I8 plus 11), over I8Name's DataSize_ of 10, so the append is
        // refused.
        assertTrue(TestServer.post("/forms/FrmHomemade.append", "opera", "append", "I8Name", "I8甲乙丙丁戊己庚辛壬癸子")
                .body().contains("I8名称 长度不能超出 10"));
        // Each good append redirects to the list page.
        for (String name : new String[] { "I8甲", "I8乙" })
            assertEquals("/forms/FrmHomemade", TestServer.post("/forms/FrmHomemade.append", "opera", "append", "I8Name",
                    name, "I8Qty", "7").headers().firstValue("Location").orElse(""));
        String list = TestServer.get("/forms/FrmHomemade?submit=search&I8Name=I8乙").body();
        assertTrue(list.contains("<td>I8乙</td>") && !list.contains("<td>I8甲</td>") && list.contains("数据新增成功"), list);
        // The id is taken from the first detail link of the list filtered to I8乙, so it belongs to
        // I8乙.
        Matcher m = Pattern.compile("FrmHomemade.detail\\?id=(\\w+)").matcher(list);
        assertTrue(m.find());
        String id = m.group(1);
        // the append form holds its own fields, also one the search leaves out
        assertTrue(FrmIndustryTest.rows("select doc_ from s_mongo_document where collection_='FrmHomemade' and id_=?", id)
                .getString("doc_").matches(".*\"I8Qty\": ?\"7\".*"));

        String detail = TestServer.get("/forms/FrmHomemade.detail?id=" + id).body();
        // On the detail page the name renders read-only and links to the delete page.
        assertTrue(detail.contains("value=\"I8乙\" readonly") && detail.contains("FrmHomemade.delete?id=" + id), detail);
        TestServer.post("/forms/FrmHomemade.modify?id=" + id, "opera", "modify", "I8Name", "I8丙", "I8Qty", "12");
        assertTrue(FrmIndustryTest.rows("select doc_ from s_mongo_document where collection_='FrmHomemade' and id_=?", id)
                .getString("doc_").matches(".*\"I8Name\": ?\"I8丙\".*\"I8Qty\": ?\"12\".*"));
        // A GET of delete only asks for confirmation, and the post with opera=delete removes the
        // document.
        assertTrue(TestServer.get("/forms/FrmHomemade.delete?id=" + id).body().contains("确定删除"));
        TestServer.post("/forms/FrmHomemade.delete?id=" + id, "opera", "delete");
        // An empty I8Name filter lists everything left, so I8甲 stays and the renamed I8丙 is gone.
        list = TestServer.get("/forms/FrmHomemade?submit=search&I8Name=").body();
        assertTrue(list.contains("数据删除成功") && list.contains("<td>I8甲</td>") && !list.contains("I8丙"), list);
        // A detail request with no id renders no form.
        assertFalse(TestServer.get("/forms/FrmHomemade.detail").body().contains("<form"));
    }
}

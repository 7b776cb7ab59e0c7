/*
 * Tests the module manual form against menu I9Menu, which has two manual entries: type 1 with
 * title and content, and type 2 with a note. A search by name fragment and type must list only the
 * type 2 entry, with a link to its details. The test then opens the type 1 details, posts a change
 * without a module or type, reads the row back, and expects the success message on the next GET.
 */
package com.sytenix.menus.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TFrmModuleManualTest {

    @BeforeEach
    void setUp() throws Exception {
        QaRows.clear();
        // QaRows.clear has just deleted the I9 menus and manual rows, so these inserts never
        // collide.
        TestContext.exec("insert into s_menus (Code_,Name_) values ('I9Menu','I9菜单')");
        TestContext.exec("insert into t_modulemanual (ModuleID_,DataType_,Title_,Value_,Remark_) values"
                + " ('I9Menu','1','I9标题','I9内容',''),('I9Menu','2','I9注意','I9小心','')");
    }

    @Test
    void manualIsListedByTypeAndChanged() throws Exception {
        String list = TestServer.post("/forms/TFrmModuleManual", "submit", "search", "SearchText_", "I9菜",
                "DataType_", "2").body();
        // The type 2 filter shows the note row labelled 注意事项 and leaves out the type 1 title.
        assertTrue(list.contains("<td>I9菜单</td><td>I9注意</td><td align=\"center\">注意事项") && !list.contains("I9标题"),
                list);
        assertTrue(list.contains("TFrmModuleManual.details?moduleId=I9Menu&amp;DataType=2"), list);

        assertTrue(TestServer.get("/forms/TFrmModuleManual.details?moduleId=I9Menu&DataType=1").body()
                .contains(">I9内容</textarea>"));
        assertEquals(302, TestServer.post("/forms/TFrmModuleManual.details", "opera", "modify", "Title_", "I9新标题",
                "Value_", "I9新内容", "Remark_", "I9备注").statusCode());
        assertEquals("I9新标题:I9新内容:I9备注", QaRows.rows("select concat(Title_,':',Value_,':',Remark_) as v"
                + " from t_modulemanual where ModuleID_='I9Menu' and DataType_='1'").getString("v"));
        // The page after the redirect shows 修改成功.
        assertTrue(TestServer.get("/forms/TFrmModuleManual.details").body().contains("修改成功"));
    }
}

/*
 * Covers the industry admin form over HTTP: industries, the menus granted to them per module, the
 * system and user options attached to them, reordering and Excel export. Each test starts from
 * setUp, which wipes every I8-prefixed row in the tables involved and reseeds one industry, one
 * account, two modules with three menus and two options. Redirects are checked through location,
 * and stored results are read back with rows through account 000000's database handle. Later steps
 * in a test often depend on messages or records left by earlier requests.
 */
package com.sytenix.menus.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.other.MemoryBuffer;

import com.sytenix.TestContext;
import com.sytenix.TestServer;
import com.sytenix.rental.forms.ExpenseBillRows;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import site.diteng.common.admin.services.cache.BufferType;

/**
 * Industries I8IND1 (used by account I8C01) and I8IND2; modules I8MOD and I8MOD2 with menus I8M1,
 * I8M2 and I8M3; system options I8Opt1 and I8Opt2.
 */
class FrmIndustryTest {

    @BeforeEach
    void setUp() throws Exception {
        TestContext.start();
        // The deletes remove only I8-prefixed codes, so shared tables keep their other rows and
        // each test starts from the same seed.
        for (String sql : new String[] { "delete from s_industry where Code_ like 'I8%'",
                "delete from s_industry_menu where IndustryCode_ like 'I8%'",
                "delete from s_option_industry where industry_code_ like 'I8%'",
                "delete from s_industry_user_option where IndustryCode_ like 'I8%'",
                "delete from s_menus where Code_ like 'I8%' or Module_ like 'I8%'",
                "delete from s_option where code_ like 'I8%'",
                "delete from ourinfo where CorpNo_ like 'I8%'", "delete from userroles where Code_ like 'I8%'" })
            TestContext.exec(sql);
        TestContext.exec("insert into s_industry (Code_,Name_,It_,Used_,Original_) values"
                + " ('I8IND2','I8行业二',2,1,0)");
        // The account points at I8IND1 before that industry exists, so the list's account count
        // for I8IND1 reads 1 once the first test creates it.
        TestContext.exec("insert into ourinfo (CorpNo_,ShortName_,Name_,IndustryCode_,Status_) values"
                + " ('I8C01','I8甲','I8甲公司','I8IND1',2)");
        // I8M1 and I8M2 belong to module I8MOD and I8M3 to I8MOD2, which lets the grant tests show
        // one module being saved without touching the other.
        TestContext.exec("insert into s_menus (Code_,Name_,Module_,Group_,It_,Status_) values"
                + " ('I8MOD','I8模组','','',1,0),('I8MOD2','I8模组二','','',2,0),"
                + " ('I8M1','I8菜单一','I8MOD','I8组',1,0),('I8M2','I8菜单二','I8MOD','I8组',2,0),"
                + " ('I8M3','I8菜单三','I8MOD2','I8组',1,0)");
        TestContext.exec("insert into s_option (no_,code_,name_,group_,index_) values"
                + " ('1','I8Opt1','I8参数一','I8组',1),('2','I8Opt2','I8参数二','I8组',2)");
    }

    /**
     * Runs a read-only query through account 000000's handle. Each parameter is bound in order to
     * the next ? placeholder.
     */
    static DataSet rows(String sql, Object... params) throws Exception {
        MysqlQuery query = new MysqlQuery(TestContext.handle("000000"));
        query.add(sql);
        for (Object param : params)
            query.sql().addParam(param);
        return query.openReadonly();
    }

    /**
     * Fails with the response body as the message unless the status is 302. It returns the
     * Location header, or an empty string when the header is absent.
     */
    private static String location(HttpResponse<String> response) {
        assertEquals(302, response.statusCode(), response.body());
        return response.headers().firstValue("Location").orElse("");
    }

    @Test
    void industryIsAddedListedChangedOrderedAndDeleted() throws Exception {
        // The module page must link to all six admin forms.
        String module = TestServer.get("/forms/McMenus").body();
        for (String page : new String[] { "FrmIndustry", "FrmSystemOption", "FrmBindMenu", "FrmHomemade",
                "FrmCustomFunction", "FrmModuleLink" })
            assertTrue(module.contains("href=\"/forms/" + page + "\""), page);
        // The append sends a three-byte file named ad.png as the advertisement image. The stored
        // URL must end in .png, and Used_ comes out 1 although it is not posted.
        var added = TestServer.multipart("/forms/FrmIndustry.append", "ad.png", new byte[] { 1, 2, 3 }, "opera",
                "save", "Code_", "I8IND1", "Name_", "I8行业一", "ManageAccount_", "", "Original_", "1");
        assertTrue(location(added).endsWith("/forms/FrmIndustry.modify?industryCode=I8IND1"));
        DataSet row = rows("select * from s_industry where Code_='I8IND1'");
        assertEquals("I8行业一:1:1", row.getString("Name_") + ":" + row.getInt("Original_") + ":" + row.getInt("Used_"));
        assertTrue(row.getString("ADUrl_").endsWith(".png"), row.getString("ADUrl_"));
        String detail = TestServer.get("/forms/FrmIndustry.modify?industryCode=I8IND1").body();
        assertTrue(detail.contains("增加行业：I8行业一成功！") && detail.contains(row.getString("ADUrl_")), detail);
        // A second append with the same code is refused with a message.
        assertTrue(TestServer.multipart("/forms/FrmIndustry.append", null, null, "opera", "save", "Code_", "I8IND1",
                "Name_", "I8重复").body().contains("行业代码 I8IND1 已存在"));

        // The modify posts Original_ 3, yet the row checked below still reads 1, so the stored
        // Original_ is kept. deleteImg then clears ADUrl_, which leaves the row as 5:I8行业甲:i8a:1:
        // with an empty tail.
        assertTrue(location(TestServer.multipart("/forms/FrmIndustry.modify", null, null, "opera", "modify", "It_", "5",
                "Code_", "I8IND1", "Name_", "I8行业甲", "ManageAccount_", "i8a", "Used_", "1", "DefRoleCode_", "",
                "Original_", "3")).endsWith("/forms/FrmIndustry.modify"));
        location(TestServer.get("/forms/FrmIndustry.deleteImg?industryCode=I8IND1"));
        row = rows("select * from s_industry where Code_='I8IND1'");
        assertEquals("5:I8行业甲:i8a:1:", row.getInt("It_") + ":" + row.getString("Name_") + ":"
                + row.getString("ManageAccount_") + ":" + row.getInt("Original_") + ":" + row.getString("ADUrl_"));
        assertTrue(TestServer.get("/forms/FrmIndustry.modify").body().contains("图片删除成功！"));

        String list = TestServer.get("/forms/FrmIndustry?submit=search&SearchText_=I8&Used_=1").body();
        // I8IND2 (It_ 2) lists before I8行业甲 (It_ 5), so the list is ordered by It_.
        assertTrue(list.indexOf("I8行业二") < list.indexOf("I8行业甲"), list);
        // The count 1 is the seeded account I8C01, linked to the account list filtered by
        // industry.
        assertTrue(list.contains("<a href=\"TFrmOurInfo?IndustryCode_=I8IND1\">1</a>"), list);
        // modifyIt sets I8IND1's It_ to 1 and answers with text containing true.
        assertTrue(TestServer.get("/forms/FrmIndustry.modifyIt?code=I8IND1&it=1").body().contains("true"));
        assertTrue(location(TestServer.get("/forms/FrmIndustry?opera=resetIt")).endsWith("/forms/FrmIndustry"));
        // After modifyIt, I8IND1 has It_ 1 and I8IND2 has It_ 2. resetIt then renumbers them to 10
        // and 20.
        assertEquals("I8IND1:10,I8IND2:20", String.join(",",
                rows("select concat(Code_,':',It_) as v from s_industry where Code_ like 'I8%' order by Code_")
                        .records().stream().map(r -> r.getString("v")).toList()));
        assertTrue(TestServer.get("/forms/FrmIndustry").body().contains("重排成功"));

        // Deleting an unknown code redirects to that code's modify page, which reports the
        // industry as missing.
        assertTrue(location(TestServer.get("/forms/FrmIndustry.delete?industryCode=I8NONE"))
                .endsWith("/forms/FrmIndustry.modify?industryCode=I8NONE"));
        assertTrue(TestServer.get("/forms/FrmIndustry.modify?industryCode=I8NONE").body().contains("行业 I8NONE 不存在"));
        assertTrue(location(TestServer.get("/forms/FrmIndustry.delete?industryCode=I8IND2")).endsWith("/forms/FrmIndustry"));
        assertTrue(rows("select * from s_industry where Code_='I8IND2'").eof());
    }

    @Test
    void industryMenusAreGrantedPerModuleViewedAndCompared() throws Exception {
        // I8IND1 is granted I8M2 of I8MOD and I8M3 of I8MOD2, and role I8R1 is tied to it for the
        // role page below.
        TestContext.exec("insert into s_industry (Code_,Name_,It_,Used_) values ('I8IND1','I8行业一',1,1)");
        TestContext.exec("insert into s_industry_menu (IndustryCode_,MenuCode_) values ('I8IND1','I8M2'),('I8IND1','I8M3')");
        TestContext.exec("insert into userroles (Code_,Name_,IndustryCode_,System_) values ('I8R1','I8管理员','I8IND1',1)");

        String menus = TestServer.get("/forms/FrmIndustry.industryMenu?industryCode=I8IND1&moduleCode=I8MOD").body();
        // For module I8MOD, one of its two menus (I8M2) is granted, which shows as (1/2). I8M3
        // belongs to the other module and is not listed.
        assertTrue(menus.contains("I8模组<span style='color:red'>(1/2)</span>"), menus);
        assertTrue(menus.contains("name=\"item\" value=\"I8M1\"/>") && menus.contains("checked=\"checked\" name=\"item\" value=\"I8M2\""));
        assertFalse(menus.contains("I8菜单三"));
        // Saving the module I8MOD grants I8M1 and drops I8M2; I8M3 of the other module stays.
        assertTrue(location(TestServer.post("/forms/FrmIndustry.industryMenu", "opera", "append", "Module_", "I8MOD",
                "item", "I8M1")).endsWith("/forms/FrmIndustry.industryMenu?moduleCode=I8MOD"));
        // The module save posts no industry code. The rows checked are I8IND1's, so the industry
        // comes from the page opened before.
        assertEquals("I8M1,I8M3", String.join(",", rows("select MenuCode_ from s_industry_menu where IndustryCode_='I8IND1'"
                + " order by MenuCode_").records().stream().map(r -> r.getString("MenuCode_")).toList()));
        assertTrue(TestServer.get("/forms/FrmIndustry.industryMenu?moduleCode=I8MOD").body().contains("保存成功"));

        String view = TestServer.get("/forms/FrmIndustry.industryMenuView").body();
        // The view counts two grants, I8M1 and I8M3.
        assertTrue(view.contains("行业授权 2") && view.contains("I8菜单一") && view.contains("I8菜单三"), view);
        String select = TestServer.get("/forms/FrmIndustry.selectContrastIndustry?industryCode=I8IND1").body();
        // The contrast choice pairs I8IND1 with the only other I8 industry, I8IND2.
        assertTrue(select.contains("FrmIndustry.industryMenuContrast?industryCode1=I8IND1&amp;industryCode2=I8IND2"), select);
        assertTrue(TestServer.get("/forms/FrmIndustry.selectContrastIndustry?industryCode=I8NONE").body()
                .contains("I8NONE 行业不存在"));
        // With I8M1 granted to both industries, diffView leaves out the shared menu and keeps I8M3
        // marked in red.
        TestContext.exec("insert into s_industry_menu (IndustryCode_,MenuCode_) values ('I8IND2','I8M1')");
        String diff = TestServer.get("/forms/FrmIndustry.industryMenuContrast?industryCode1=I8IND1&industryCode2=I8IND2"
                + "&diffView=true").body();
        assertTrue(diff.contains("I8菜单三") && !diff.contains("I8菜单一") && diff.contains("style='color:red'"), diff);
        assertTrue(diff.contains("<th>I8行业二</br>可用菜单</th>"), diff);

        String roles = TestServer.get("/forms/FrmIndustry.industryRole?industryCode=I8IND1").body();
        assertTrue(roles.contains("行业名称：I8行业一") && roles.contains("I8管理员"), roles);
        // carryOver redirects to the modify page, which shows the result message on the next GET.
        assertTrue(location(TestServer.get("/forms/FrmIndustry.carryOver")).endsWith("/forms/FrmIndustry.modify"));
        assertTrue(TestServer.get("/forms/FrmIndustry.modify?industryCode=I8IND1").body().contains("产业结转成功！"));
    }

    @Test
    void industrySystemAndUserOptionsAreChosenAndChanged() throws Exception {
        TestContext.exec("insert into s_industry (Code_,Name_,It_,Used_) values ('I8IND1','I8行业一',1,1)");
        // I8Opt2 starts attached to I8IND1 with value x and visible, so it renders checked.
        TestContext.exec("insert into s_option_industry (option_code_,industry_code_,Value_,Visible_) values"
                + " ('I8Opt2','I8IND1','x',1)");
        String options = TestServer.get("/forms/FrmIndustry.setIndustrySystemOption?industryCode=I8IND1&group_="
                + "&SearchText_=").body();
        assertTrue(options.contains("value=\"I8Opt1\" />") && options.contains("value=\"I8Opt2\" checked/>"), options);
        // The industry code is posted in opera and only I8Opt1 is checked. Afterwards I8Opt1 is
        // the only row, with an empty value and Visible_ true, so I8Opt2 is removed.
        assertTrue(location(TestServer.post("/forms/FrmIndustry.modifySystemOption", "opera", "I8IND1", "checkBoxName",
                "I8Opt1")).endsWith("/forms/FrmIndustry.setIndustrySystemOption"));
        assertEquals("I8Opt1::true", String.join(",", rows("select * from s_option_industry where industry_code_='I8IND1'")
                .records().stream().map(r -> r.getString("option_code_") + ":" + r.getString("Value_") + ":"
                        + r.getBoolean("Visible_")).toList()));
        String path = "/forms/FrmIndustry.modifyIndustrySystemOption?industryCode=I8IND1&code=I8Opt1";
        assertTrue(TestServer.get(path).body().contains("<label for=\"common\">I8参数一</label>"));
        // The post stores i8v as the value and hides the option.
        assertTrue(TestServer.post(path, "opera", "1", "common", "i8v", "Visible_", "false").body().contains("修改参数成功！"));
        DataSet row = rows("select * from s_option_industry where industry_code_='I8IND1'");
        assertEquals("i8v:false", row.getString("Value_") + ":" + row.getBoolean("Visible_"));

        String users = TestServer.get("/forms/FrmIndustry.setIndustryUserOption?industryCode=I8IND1").body();
        // No user-option row exists for I8IND1 yet, and ShowOutUP is listed as 不允许查看.
        assertTrue(users.contains("<td>ShowOutUP</td><td>显示出货单价</td><td>不允许查看</td>"), users);
        // Opening sales prices leaves wholesale and bottom prices alone; closing them closes those too.
        String modify = "/forms/FrmIndustry.modifyIndustryUserOption?industryCode=I8IND1&code=ShowOutUP";
        assertTrue(TestServer.post(modify, "opera", "1", "common", "1", "Visible_", "false", "It_", "3").body()
                .contains("修改参数成功！"));
        // Value 1 writes only the ShowOutUP row, as 1:false:3.
        assertEquals("ShowOutUP:1:false:3", userOptions());
        assertTrue(TestServer.post(modify, "opera", "1", "common", "0", "Visible_", "false", "It_", "3").body()
                .contains("修改参数成功！"));
        // Value 0 writes ShowOutUP as 0:false:3 and adds ShowBottomUP and ShowWholesaleUP as
        // 0:true:0.
        assertEquals("ShowBottomUP:0:true:0,ShowOutUP:0:false:3,ShowWholesaleUP:0:true:0", userOptions());
        // A code not present for the industry is refused.
        assertTrue(TestServer.get("/forms/FrmIndustry.modifyIndustryUserOption?industryCode=I8IND1&code=I8None").body()
                .contains("参数不存在于当前行业中，无法修改！"));
    }

    /**
     * Renders I8IND1's user options as Code:Value:Visible:It, ordered by code and joined by
     * commas.
     */
    private static String userOptions() throws Exception {
        return String.join(",", rows("select * from s_industry_user_option where IndustryCode_='I8IND1' order by Code_")
                .records().stream().map(r -> r.getString("Code_") + ":" + r.getString("Value_") + ":"
                        + r.getBoolean("Visible_") + ":" + r.getInt("It_")).toList());
    }

    @Test
    void industriesAreOrderedByTheXsdAndExportedFromTheBuffer() throws Exception {
        TestContext.exec("insert into s_industry (Code_,Name_,It_,Used_) values ('I8IND1','I8行业一',1,1)");
        assertTrue(location(TestServer.get("/forms/FrmIndustry.resetItByXsd")).endsWith("/forms/FrmIndustry"));
        // Without an industry named 货之友后台, the reorder reports that the industry is not defined in
        // MySQL.
        assertTrue(TestServer.get("/forms/FrmIndustry").body().contains("货之友后台 行业未在 MySql 中定义"));
        TestContext.exec("insert into s_industry (Code_,Name_,It_,Used_) values ('I8HZY','货之友后台',5,1)");
        location(TestServer.get("/forms/FrmIndustry.resetItByXsd"));
        assertTrue(TestServer.get("/forms/FrmIndustry").body().contains("重排完成"));
        // I8HZY is renumbered to 10, and the other I8 industries drop to 0.
        assertEquals("I8HZY:10,I8IND1:0,I8IND2:0", String.join(",",
                rows("select concat(Code_,':',It_) as v from s_industry where Code_ like 'I8%' order by Code_")
                        .records().stream().map(r -> r.getString("v")).toList()));

        // Clearing the buffered template makes the export fail with status 500 and a message about
        // empty column names.
        MemoryBuffer.delete(BufferType.getUserForm, "admin", "FrmIndustry.roleMenuDetails");
        var fail = TestServer.get("/forms/FrmIndustry.exportExcel");
        assertTrue(fail.statusCode() == 500 && fail.body().contains("导出excel文件时读取列名与属性为空！"), fail.body());
        // The template is written inside try-with-resources, so the buffer is closed before the
        // export request reads it.
        try (var buff = new MemoryBuffer(BufferType.getUserForm, "admin", "FrmIndustry.roleMenuDetails")) {
            buff.setValue("exportExcelTemplateJson", "{\"fields\":[\"Code_\",\"Name_\"],\"body\":[[\"I8IND1\",\"I8行业一\"]]}");
        }
        // Each row of the sheet is rendered as cells followed by |, with a newline per row, so the
        // header row and one data row give this string.
        assertEquals("Code_|Name_|\nI8IND1|I8行业一|\n", ExpenseBillRows.xlsx("/forms/FrmIndustry.exportExcel"));
    }
}

/*
 * Drives the system-option form end to end, with SampleOption as the Spring bean that the option
 * code I8Option resolves to through the bean name i8Option. The single test clears I8 rows, seeds
 * two industries, then appends the option and checks the success, duplicate, unknown-class and
 * empty-group responses. It goes on to search, modify and assign industries, checking both the
 * pages and the rows in s_option and s_option_industry. The steps depend on their order: later
 * ones use the option the first append made, and the last GET reads the state left after the
 * industry save redirects.
 */
package com.sytenix.menus.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IOption;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;
import org.springframework.stereotype.Component;

/**
 * Option I8Option (the option class below) in industries I8IND1 and I8IND2.
 */
class FrmSystemOptionTest {

    /** The option class that option I8Option names (by its bean name i8Option). */
    @Component("i8Option")
    public static class SampleOption implements IOption {
        @Override
        public String getTitle() {
            return "I8参数";
        }

        @Override
        public String getDefault() {
            return "off";
        }
    }

    @Test
    void optionIsAddedListedChangedAndGivenIndustries() throws Exception {
        // There is no @BeforeEach in this class, so the context is started here before any SQL
        // runs.
        TestContext.start();
        // Options, their industry links and the I8 industries are all deleted, so a rerun does not
        // hit the duplicate check on the first append.
        TestContext.exec("delete from s_option where code_ like 'I8%'");
        TestContext.exec("delete from s_option_industry where option_code_ like 'I8%'");
        TestContext.exec("delete from s_industry where Code_ like 'I8%'");
        TestContext.exec("insert into s_industry (Code_,Name_,It_,Used_) values ('I8IND1','I8行业一',1,1),"
                + "('I8IND2','I8行业二',2,1)");

        // Name/value pairs: index 5 holds the code_ value and index 7 the group_ value, which
        // later lines overwrite to reach each error.
        String[] form = { "opera", "append", "no_", "I801", "code_", "I8Option", "group_", "I8组", "index_", "1",
                "category_", "1", "remark_", "i8" };
        assertTrue(TestServer.post("/forms/FrmSystemOption.append", form).body().contains("保存成功！"));
        // Posting the same form again gives the already-exists message for I8Option.
        assertTrue(TestServer.post("/forms/FrmSystemOption.append", form).body().contains("系统参数 I8Option 已存在"));
        // No bean answers to I8Nothing, so the append reports that the option has no Java class.
        form[5] = "I8Nothing";
        assertTrue(TestServer.post("/forms/FrmSystemOption.append", form).body().contains("系统参数 I8Nothing 没有对应的Java类"));
        // With the group emptied, the response names the empty group field.
        form[7] = "";
        assertTrue(TestServer.post("/forms/FrmSystemOption.append", form).body().contains("分组 不允许为空"));
        DataSet row = FrmIndustryTest.rows("select * from s_option where code_='I8Option'");
        // no_ I801, the title from getTitle, group I8组, index 1, category 1 and status_ 0, since
        // the form sent no status_.
        assertEquals("I801:I8参数:I8组:1:1:0", row.getString("no_") + ":" + row.getString("name_") + ":"
                + row.getString("group_") + ":" + row.getInt("index_") + ":" + row.getInt("category_") + ":"
                + row.getInt("status_"));

        // code_ I8 with status_ 0 finds the option just added and links to its industry page.
        String list = TestServer.get("/forms/FrmSystemOption?submit=search&code_=I8&status_=0").body();
        assertTrue(list.contains("<td>I8参数</td>") && list.contains("FrmSystemOption.setOptionIndustry?code=I8Option"), list);
        // The code comes from the query string, so no_ and code_ are not posted and keep their
        // values.
        assertTrue(TestServer.post("/forms/FrmSystemOption.modify?code=I8Option", "opera", "append", "group_", "I8组二",
                "index_", "2", "category_", "0", "status_", "1", "remark_", "i8改").body().contains("保存成功！"));
        row = FrmIndustryTest.rows("select * from s_option where code_='I8Option'");
        assertEquals("I8组二:2:0:1:i8改", row.getString("group_") + ":" + row.getInt("index_") + ":"
                + row.getInt("category_") + ":" + row.getInt("status_") + ":" + row.getString("remark_"));
        // Opening modify for an unknown code reports that the option does not exist.
        assertTrue(TestServer.get("/forms/FrmSystemOption.modify?code=I8None").body().contains("系统参数 I8None 不存在"));

        String industries = TestServer.get("/forms/FrmSystemOption.setOptionIndustry?code=I8Option").body();
        assertTrue(industries.contains("value=\"I8IND1\" />") && industries.contains("value=\"I8参数\""), industries);
        // checkBoxName is repeated once for each checked industry.
        var saved = TestServer.post("/forms/FrmSystemOption.modifyOptionIndustry", "code_", "I8Option", "checkBoxName",
                "I8IND1", "checkBoxName", "I8IND2");
        // The save answers with a redirect to the industry page without a code.
        assertEquals("/forms/FrmSystemOption.setOptionIndustry", saved.headers().firstValue("Location").orElse(""));
        // Each checked industry gets the option's default off and Visible_ true; ordering by
        // industry code makes the joined string fixed.
        assertEquals("I8IND1:off:true,I8IND2:off:true", String.join(",", FrmIndustryTest.rows("select * from"
                + " s_option_industry where option_code_='I8Option' order by industry_code_").records().stream()
                .map(r -> r.getString("industry_code_") + ":" + r.getString("Value_") + ":" + r.getBoolean("Visible_"))
                .toList()));
        // Even without a code, the page after the redirect shows the save message and I8IND2
        // checked.
        industries = TestServer.get("/forms/FrmSystemOption.setOptionIndustry").body();
        assertTrue(industries.contains("保存成功") && industries.contains("value=\"I8IND2\" checked/>"), industries);
    }
}

/*
 * Tests the corp-options API, where a corp's value wins over its industry's preset and the preset
 * wins over the option's built-in default. It also covers saving options with their history log
 * and listing a corp's options grouped by the visible presets. setUp clears the I4 rows, links two
 * corps to two industries and presets three options for I4Ind, one of them hidden. The read helper
 * fetches one option for one corp.
 */
package com.sytenix.menus.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

import com.sytenix.TestContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import site.diteng.csp.api.ApiVineOptions;
import site.diteng.csp.api.CspServer;

/**
 * Corp I4C01 of industry I4Ind, which presets options I4OptA and I4OptB (I4OptC hidden), and corp
 * I4C02 of industry I4Ind2, which presets nothing.
 */
class TAppVineOptionsTest {
    private IHandle handle;
    private ApiVineOptions svr;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("I4C01");
        svr = CspServer.target(ApiVineOptions.class);
        for (String sql : new String[] { "delete from vineoptions where CorpNo_ like 'I4%'", "delete from ourinfo where CorpNo_ like 'I4%'",
                "delete from s_option where code_ like 'I4%'", "delete from s_option_industry where industry_code_ like 'I4%'",
                "delete from s_history where CorpNo_ like 'I4%'" })
            TestContext.exec(sql);
        TestContext.exec("insert into ourinfo (CorpNo_,IndustryCode_) values ('I4C01','I4Ind'),('I4C02','I4Ind2')");
        TestContext.exec("insert into s_option (code_,name_,group_,index_) values ('I4OptA','参数甲','g1',1),('I4OptB','参数乙','g2',1),"
                + "('I4OptC','参数丙','g2',2)");
        TestContext.exec("insert into s_option_industry (option_code_,industry_code_,Value_,Visible_) values"
                + " ('I4OptA','I4Ind','x',1),('I4OptB','I4Ind','y',1),('I4OptC','I4Ind','z',0)");
    }

    private DataSet read(String corpNo, String code) {
        return svr.getOptionValue(handle, DataRow.of("CorpNo_", corpNo, "Code_", code));
    }

    @Test
    void anOptionReadsAsSavedElseAsTheIndustryPresetsElseItsDefault() throws Exception {
        TestContext.exec("insert into s_option_industry (option_code_,industry_code_,Value_,Visible_) values"
                + " ('_HideLoginInfo_','I4Ind','on',1)");
        // I4C01 has no saved value, so the I4Ind preset 'on' is returned.
        assertEquals("on", read("I4C01", "_HideLoginInfo_").getString("Value_"));
        // I4Ind2 presets nothing, so I4C02 falls back to the option's default 'off' and its
        // built-in name.
        assertEquals("off", read("I4C02", "_HideLoginInfo_").getString("Value_"));
        assertEquals("隐藏登录信息", read("I4C02", "_HideLoginInfo_").getString("Name_"));

        // Saving the corp's own value overrides the preset, so the next read returns 'off' instead
        // of 'on'.
        assertTrue(svr.saveOption(handle, DataRow.of("CorpNo_", "I4C01", "Code_", "_HideLoginInfo_", "Value_", "off")).isOk());
        assertEquals("off", read("I4C01", "_HideLoginInfo_").getString("Value_"));
        // A code not saved for the corp before is added with its Name_, Value_ and AttachedValue_.
        assertTrue(svr.saveOption(handle, DataRow.of("CorpNo_", "I4C01", "Code_", "I4OptNew", "Name_", "新参数", "Value_", "5",
                "AttachedValue_", "a")).isOk());
        DataSet saved = read("I4C01", "I4OptNew");
        assertEquals("5", saved.getString("Value_"));
        assertEquals("a", saved.getString("AttachedValue_"));

        MysqlQuery history = new MysqlQuery(handle);
        history.add("select Log_ from s_history where CorpNo_='I4C01' order by UID_");
        history.openReadonly();
        // A change is logged with its old and new values and an addition with its new value only,
        // in UID_ order.
        assertEquals("admin 变更参数 _HideLoginInfo_ , on -> off", history.getString("Log_"));
        history.next();
        assertEquals("admin 增加参数 I4OptNew -> 5", history.getString("Log_"));
    }

    @Test
    void corpOptionsAreTheVisiblePresetsOfTheIndustryOverriddenByTheCorpsValues() throws Exception {
        TestContext.exec("insert into vineoptions (CorpNo_,Code_,Value_) values ('I4C01','I4OptB','on')");
        // Code_ 'all' asks for every option of the corp.
        DataSet options = svr.GetCorpOptions(handle, DataRow.of("CorpNo_", "I4C01", "Code_", "all"));
        // The head key joins group;index for the visible options: I4OptA gives g1;1 and I4OptB
        // gives g2;1, while the hidden I4OptC (g2;2) is left out.
        assertEquals("g1;1,g2;1", options.head().getString("key"));
        assertTrue(options.locate("Code_", "I4OptA"));
        assertEquals("x", options.getString("Value_"));
        assertTrue(options.locate("Code_", "I4OptB"));
        // The corp's saved 'on' overrides the preset 'y' and comes back as display text.
        assertEquals("开启", options.getString("Value_"));
        assertTrue(!options.locate("Code_", "I4OptC"));
        // A corp whose industry presets nothing gets an error naming that industry instead of an
        // empty list.
        assertEquals("该行业 I4Ind2 没有系统参数，请联系管理员处理",
                svr.GetCorpOptions(TestContext.handle("I4C02"), DataRow.of("CorpNo_", "I4C02")).message());
    }
}

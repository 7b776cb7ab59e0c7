/*
 * Exercises ApiDocMenu against menu I4FrmDoc, which setup registers in s_menus after deleting I4
 * docs and menus. The cached document total is flushed before each test. One test covers per-menu
 * numbering of it_, how docTotal uses its cache, modifying with a status, and search naming the
 * menu. The other shows that batchSave writes every row or, if one doc is unknown, none.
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

import site.diteng.csp.api.ApiDocMenu;
import site.diteng.csp.api.CspServer;

/**
 * Documents of the registered menu I4FrmDoc, kept by the service provider's corp 000000.
 */
class SvrDocMenuTest {
    private IHandle handle;
    private ApiDocMenu svr;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("000000");
        svr = CspServer.target(ApiDocMenu.class);
        TestContext.exec("delete from s_doc_menu where code_ like 'I4%'");
        TestContext.exec("delete from s_menus where Code_ like 'I4%'");
        TestContext.exec("insert into s_menus (Code_,Name_,Module_) values ('I4FrmDoc','I4文档页','I4Mod')");
        // Without this flush, a total cached by an earlier run could be returned instead of a
        // count.
        new DocumentCacheUtil(handle, "I4FrmDoc").flush();
    }

    /**
     * Reads one doc of I4FrmDoc in corp 000000 by its it_.
     */
    private DataRow doc(int it) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from s_doc_menu where corp_no_='000000' and code_='I4FrmDoc' and it_=?");
        query.sql().addParam(it);
        return query.openReadonly().current();
    }

    @Test
    void appendNumbersTheDocsOfAMenuAndTheTotalIsCachedUntilADocChanges() {
        // it_ is numbered 1, 2 within the menu.
        assertEquals(1, svr.append(handle, DataRow.of("code_", "I4FrmDoc", "title_", "一")).getInt("it_"));
        assertEquals(2, svr.append(handle, DataRow.of("code_", "I4FrmDoc", "title_", "二")).getInt("it_"));
        // A code not in s_menus is refused.
        assertEquals("对应菜单或模组未注册", svr.append(handle, DataRow.of("code_", "I4None", "title_", "x")).message());

        assertEquals(2, svr.docTotal(handle, DataRow.of("code_", "I4FrmDoc")).getInt("total_"));
        // the total is read from the cache until a change of the menu's docs flushes it
        new DocumentCacheUtil(handle, "I4FrmDoc").total("7");
        assertEquals(7, svr.docTotal(handle, DataRow.of("code_", "I4FrmDoc")).getInt("total_"));
        // The append flushes the cache, so the next total is counted again: 3.
        svr.append(handle, DataRow.of("code_", "I4FrmDoc", "title_", "三"));
        assertEquals(3, svr.docTotal(handle, DataRow.of("code_", "I4FrmDoc")).getInt("total_"));
        assertTrue(svr.modify(handle, DataRow.of("code_", "I4FrmDoc", "it_", 3, "title_", "叁", "status_", 2)).isOk());
        assertEquals(2, svr.docTotal(handle, DataRow.of("code_", "I4FrmDoc")).getInt("total_"));
        assertEquals("叁", doc(3).getString("title_"));
        // the list names each doc's menu
        DataSet list = svr.search(handle, DataRow.of("code_", "I4FrmDoc"));
        assertEquals(3, list.size());
        // name_ is the menu's name from s_menus.
        assertEquals("I4文档页", list.getString("name_"));
    }

    @Test
    void batchSaveWritesEveryTitleAndSortOrNoneWhenADocIsMissing() {
        svr.append(handle, DataRow.of("code_", "I4FrmDoc", "title_", "一"));
        svr.append(handle, DataRow.of("code_", "I4FrmDoc", "title_", "二"));
        DataSet dataIn = new DataSet();
        // corp_no_, code_ and it_ pick the doc; title_ and sort_ are the new values.
        dataIn.append().setValue("corp_no_", "000000").setValue("code_", "I4FrmDoc").setValue("it_", 1)
                .setValue("title_", "甲").setValue("sort_", 20);
        dataIn.append().setValue("corp_no_", "000000").setValue("code_", "I4FrmDoc").setValue("it_", 2)
                .setValue("title_", "乙").setValue("sort_", 10);
        assertTrue(svr.batchSave(handle, dataIn).isOk());
        assertEquals("甲", doc(1).getString("title_"));
        assertEquals(20, doc(1).getInt("sort_"));
        assertEquals("乙", doc(2).getString("title_"));

        dataIn = new DataSet();
        dataIn.append().setValue("corp_no_", "000000").setValue("code_", "I4FrmDoc").setValue("it_", 1)
                .setValue("title_", "丙").setValue("sort_", 1);
        dataIn.append().setValue("corp_no_", "000000").setValue("code_", "I4FrmDoc").setValue("it_", 9)
                .setValue("title_", "丁").setValue("sort_", 1);
        // it_ 9 does not exist, so the message names I4FrmDoc,9, and doc 1 keeps 甲 even though its
        // row came first in the batch.
        assertEquals("I4FrmDoc,9 待编辑", svr.batchSave(handle, dataIn).message());
        assertEquals("甲", doc(1).getString("title_"));
    }
}

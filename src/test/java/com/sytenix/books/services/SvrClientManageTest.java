/*
 * Takes one project record through the client management bean: append, a repeated append, search,
 * checkProject, modify, and delete together with its versions. The handle belongs to I3C01, and
 * the setup clears the I3 projects and versions and that company's admin log, so the log count at
 * the end only includes this test's calls. The UID found by the search is reused by every later
 * call.
 */
package com.sytenix.books.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidateException;

import com.sytenix.TestContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Client app I3APP kept by a user of account I3C01, with its versions and the admin log.
 */
class SvrClientManageTest {
    private IHandle handle;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("I3C01");
        TestContext.exec("delete from t_project where AppCode_ like 'I3%'");
        TestContext.exec("delete from t_version where AppCode_ like 'I3%'");
        TestContext.exec("delete from t_manageLogs where CorpNo_=?", "I3C01");
    }

    private DataSet rows(String sql, Object... params) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add(sql);
        for (Object param : params)
            query.sql().addParam(param);
        return query.openReadonly();
    }

    @Test
    void projectIsAddedFoundChangedAndDeletedWithItsVersions() throws Exception {
        SvrClientManage svr = SpringBean.get(SvrClientManage.class);
        DataRow headIn = DataRow.of("Name_", "I3应用", "LogoUrl_", "i3/logo.png", "AppCode_", "I3APP", "SupportOS_",
                "android", "CustomCorpNo_", "");
        assertTrue(svr.append(handle, headIn).isOk());
        // A second append with the same name throws instead of returning a message.
        DataValidateException e = assertThrows(DataValidateException.class, () -> svr.append(handle, headIn));
        assertEquals("项目名称已存在，不允许重复！", e.getMessage());

        DataSet found = svr.search(handle, DataRow.of("SearchText_", "I3应用", "Custom_", false));
        assertEquals(1, found.size());
        assertEquals("admin", found.getString("Code_"));
        // The project was added with an empty CustomCorpNo_, and a search with Custom_ true finds
        // nothing even by its exact AppCode_.
        assertEquals(0, svr.search(handle, DataRow.of("AppCode_", "I3APP", "Custom_", true)).size());
        int uid = found.getInt("UID_");
        // checkProject looks the project up by the name field of a dataset head and returns the
        // same UID.
        assertEquals(uid, svr.checkProject(handle, DataRow.of("name", "I3应用").toDataSet()).getInt("UID_"));

        // LogoUrl_ is left out of the modify, and the stored logo stays as it was.
        svr.modify(handle, DataRow.of("UID_", uid, "Name_", "I3应用二", "AppCode_", "I3APP", "Remark_", "r"));
        assertEquals("i3/logo.png", svr.search(handle, DataRow.of("UID_", uid)).getString("LogoUrl_"));
        // The rename is logged under the type 修改 with both the old and the new name.
        assertEquals("将【I3应用】项目名称修改为【I3应用二】",
                rows("select * from t_manageLogs where CorpNo_=? and OperateType_=?", "I3C01", "修改").getString("OperateDetail_"));

        // Two versions are added, one with a plist and one without, and deleting the project
        // removes both.
        TestContext.exec("insert into t_version (AppCode_,DownloadUrl_,PList_) values ('I3APP','i3/a.ipa','i3/a.plist'),"
                + " ('I3APP','i3/a.apk','')");
        assertTrue(svr.delete(handle, DataRow.of("UID_", uid)).isOk());
        assertEquals(0, rows("select * from t_project where UID_=?", uid).size());
        assertEquals(0, rows("select * from t_version where AppCode_=?", "I3APP").size());
        // Three rows of I3C01 are in the admin log after these calls.
        assertEquals(3, rows("select * from t_manageLogs where CorpNo_=?", "I3C01").size());
        // Deleting the same UID again returns a message instead of throwing.
        assertEquals("当前记录已经不存在", svr.delete(handle, DataRow.of("UID_", uid)).message());
    }
}

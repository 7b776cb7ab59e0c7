/*
 * Adds factory I7F1, finds it by code and status, then changes its code, name, status and remark
 * through the modify form. The modify post carries no corpNo; it acts on the factory loaded by the
 * GET before it. Re-adding the new code, an unknown corp and an empty name are then each refused,
 * and the old code is no longer found.
 */
package com.sytenix.books.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.SqlQuery;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Factory I7F1 of company I7P01 added, listed and changed to I7F2.
 */
class FrmPlantManageTest {

    /**
     * Posts the full save form with Status_ 1. The result is the status code, then either the
     * redirect target (success) or the re-rendered page (rejection).
     */
    private static String append(String corpNo, String code, String name) throws Exception {
        HttpResponse<String> response = TestServer.post("/forms/FrmPlantManage.append", "opera", "save", "CorpNo_",
                corpNo, "PlantCode_", code, "PlantName_", name, "Status_", "1", "Remark_", "I7");
        return response.statusCode() + " " + response.headers().firstValue("Location").orElse(response.body());
    }

    @Test
    void appendListAndModifyAFactory() throws Exception {
        TestServer.port();
        TestContext.exec("delete from s_erp_plant where CorpNo_ like 'I7%'");
        TestContext.exec("delete from ourinfo where CorpNo_='I7P01'");
        TestContext.exec("insert into ourinfo (CorpNo_,ShortName_,Name_) values ('I7P01','I7厂','I7工厂公司')");
        // A good save answers 302 and points back at the list.
        assertTrue(append("I7P01", "I7F1", "一厂").matches("302 .*/forms/FrmPlantManage"));

        // Status_ "" lists factories of any status. Status_ 2 below must not include this status 1
        // factory.
        String list = TestServer.post("/forms/FrmPlantManage", "submit", "search", "SearchText_", "I7F", "Status_", "")
                .body();
        assertTrue(list.contains("操作成功") && list.contains("<td>I7工厂公司</td>") && list.contains("<td>一厂</td>")
                && list.contains("FrmPlantManage.modify?corpNo=I7P01&amp;plantCode=I7F1"), list);
        assertFalse(TestServer.post("/forms/FrmPlantManage", "submit", "search", "SearchText_", "I7F", "Status_", "2")
                .body().contains("<td>一厂</td>"));

        assertTrue(TestServer.get("/forms/FrmPlantManage.modify?corpNo=I7P01&plantCode=I7F1").body()
                .contains("I7工厂公司"));
        String saved = TestServer.post("/forms/FrmPlantManage.modify", "opera", "save", "PlantCode_", "I7F2",
                "PlantName_", "二厂", "Status_", "2", "Remark_", "moved").body();
        assertTrue(saved.contains("保存成功！"), saved);
        SqlQuery row = new SqlQuery(null);
        row.add("select * from s_erp_plant where CorpNo_='I7P01'").openReadonly();
        // Size 1 shows the code change updated the row in place rather than adding one. The fields
        // read back are code I7F2, name 二厂, status 2 and remark moved.
        assertEquals("1:I7F2:二厂:2:moved", row.size() + ":" + row.getString("PlantCode_") + ":"
                + row.getString("PlantName_") + ":" + row.getInt("Status_") + ":" + row.getString("Remark_"));

        assertTrue(append("I7P01", "I7F2", "重复").contains("工厂代码 I7F2 已存在"));
        assertTrue(append("I7P99", "I7F3", "三厂").contains("帐套 I7P99 不存在"));
        assertTrue(append("I7P01", "I7F3", "").contains("工厂名称 不允许为空"));
        assertTrue(TestServer.get("/forms/FrmPlantManage.modify?corpNo=I7P01&plantCode=I7F1").body()
                .contains("工厂 I7F1 不存在"));
    }
}

/*
 * Drives the custom-function pages over HTTP for accounts with the I8 prefix. It covers saving a
 * function (and refusing one without a description), listing and changing it, and importing rows
 * from a generated Excel file. Deleting the function leaves later requests for it with a not-found
 * message. The row's UID, read back from the table, is the Code_ that every later page takes.
 */
package com.sytenix.menus.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataSet;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.io.ByteArrayOutputStream;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * Custom functions registered for accounts I8C01 (I8甲) and I8C02.
 */
class FrmCustomFunctionTest {

    /**
     * Builds an in-memory xlsx with one sheet, where row i holds the strings of rows[i] in order.
     * Both resources close before the bytes are returned.
     */
    private static byte[] excel(String[]... rows) throws Exception {
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            XSSFSheet sheet = book.createSheet();
            for (int i = 0; i < rows.length; i++) {
                var row = sheet.createRow(i);
                for (int j = 0; j < rows[i].length; j++)
                    row.createCell(j).setCellValue(rows[i][j]);
            }
            book.write(out);
            return out.toByteArray();
        }
    }

    @Test
    void customFunctionsAreRegisteredChangedImportedAndDeleted() throws Exception {
        TestContext.start();
        TestContext.exec("delete from s_custom_function where CustomCorpNo_ like 'I8%'");
        TestContext.exec("delete from ourinfo where CorpNo_ like 'I8%'");
        // Only I8C01 exists in ourinfo. The list below shows its short name I8甲 beside the
        // function.
        TestContext.exec("insert into ourinfo (CorpNo_,ShortName_,Name_,Status_) values ('I8C01','I8甲','I8甲公司',2)");

        assertTrue(TestServer.post("/forms/FrmCustomFunction.append", "opera", "append", "CustomCorpNo_", "I8C01", "Menu_",
                "I8菜单", "Content_", "I8功能", "Remark_", "I8备注").body().contains("保存成功！"));
        // An empty Content_ is refused with a message, so only the first append creates a row.
        assertTrue(TestServer.post("/forms/FrmCustomFunction.append", "opera", "append", "CustomCorpNo_", "I8C01", "Menu_",
                "I8菜单", "Content_", "").body().contains("功能描述 不允许为空"));
        String code = FrmIndustryTest.rows("select UID_ from s_custom_function where CustomCorpNo_='I8C01'").getString("UID_");

        String list = TestServer.get("/forms/FrmCustomFunction?submit=search&searchText_=I8&MaxRecord_=500").body();
        assertTrue(list.contains("<td>I8C01</td><td>I8甲</td><td>I8菜单</td><td>I8功能</td>")
                && list.contains("FrmCustomFunction.modify?Code_=" + code), list);
        String path = "/forms/FrmCustomFunction.modify?Code_=" + code;
        // The modify page names admin as the creator.
        assertTrue(TestServer.get(path).body().contains("建档人员：admin"));
        // The move to I8C02, which has no ourinfo row, is still saved, as the row check below
        // shows.
        assertTrue(TestServer.post(path, "opera", "modify", "Code_", code, "CustomCorpNo_", "I8C02", "Menu_", "I8菜单二",
                "Content_", "I8功能二", "Remark_", "").body().contains("保存成功！"));
        DataSet row = FrmIndustryTest.rows("select * from s_custom_function where UID_=?", code);
        assertEquals("I8C02:I8菜单二:I8功能二", row.getString("CustomCorpNo_") + ":" + row.getString("Menu_") + ":"
                + row.getString("Content_"));

        String imported = TestServer.multipart("/forms/FrmCustomFunction.importExcel", "i8.xlsx",
                excel(new String[] { "客制化公司别", "所属菜单", "客制化功能描述", "备注" },
                        new String[] { "I8C01", "I8导入菜单", "I8导入功能", "" },
                        new String[] { "I8C01", "", "I8缺菜单", "" })).body();
        assertTrue(imported.contains("导入完成：共 2 笔，成功 1 笔，失败 1 笔") && imported.contains("所属菜单 不允许为空"), imported);
        // Only the complete row was inserted.
        assertEquals(1, FrmIndustryTest.rows("select * from s_custom_function where Menu_='I8导入菜单'").size());

        assertEquals("/forms/FrmCustomFunction", TestServer.get("/forms/FrmCustomFunction.delete?Code_=" + code).headers()
                .firstValue("Location").orElse(""));
        assertTrue(FrmIndustryTest.rows("select * from s_custom_function where UID_=?", code).eof());
        // The delete message appears on the page the redirect leads to.
        assertTrue(TestServer.get("/forms/FrmCustomFunction").body().contains("删除成功！"));
        TestServer.get("/forms/FrmCustomFunction.delete?Code_=" + code);
        // After a second delete of the same code, the modify page reports the function as missing.
        assertTrue(TestServer.get(path).body().contains("客制化功能 " + code + " 不存在"));
    }
}

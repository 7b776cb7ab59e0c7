/*
 * Takes the area rows of one test province through the page's add, modify, search, Excel import,
 * delete and custom-grid actions, checking both the returned HTML and the s_base_area table. Every
 * row of that province is deleted first, which keeps the counts after the import exact. The modify
 * post names no UID yet changes the row opened by the previous GET of the modify page, so these
 * steps must run in the order shown. Success messages are read from the page that a redirect leads
 * to. The last step checks that an empty province is refused on a 200 page.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.PageSteps.message;
import static com.sytenix.books.forms.PageSteps.ok;
import static com.sytenix.books.forms.PageSteps.open;
import static com.sytenix.books.forms.PageSteps.redirect;
import static com.sytenix.books.forms.PageSteps.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** The national areas page on the province I6省: add, change, search, import and delete. */
class TFrmBaseAreaTest {

    @Test
    void addsChangesFindsImportsAndDeletesAreas() throws Exception {
        TestContext.start();
        TestContext.exec("delete from s_base_area where Area1_='I6省'");

        // Area4_ (street) is blank. A successful append redirects to the modify page of the new
        // row.
        String target = redirect(TestServer.post("/forms/TFrmBaseArea.append", "opera", "submit", "Area1_", "I6省",
                "Area2_", "I6市", "Area3_", "I6区", "Area4_", "", "Remark_", "I6备注"));
        DataRow added = row("select * from s_base_area where Area1_='I6省'");
        // The redirect target carries the UID that the database gave the new row.
        assertEquals("/forms/TFrmBaseArea.modify?uid=" + added.getInt("UID_"), target);
        String modify = open(target);
        assertEquals("新增成功！", message(modify));
        assertTrue(modify.contains("name=\"Area2_\" value=\"I6市\""), modify);

        redirect(TestServer.post("/forms/TFrmBaseArea.modify", "opera", "submit", "Area2_", "I6新市", "Area3_", "I6区",
                "Area4_", "I6街", "Remark_", "I6改"));
        // The modify post carried no UID, so the row is looked up by the UID saved from the
        // append.
        DataRow changed = row("select * from s_base_area where UID_=?", added.getInt("UID_"));
        assertEquals("I6新市", changed.getString("Area2_"));
        // After the change, which also gave the row a street, the row is flagged IsBottom_.
        assertTrue(changed.getBoolean("IsBottom_"));

        // Area2_ is sent as the select's prompt text. The row is still found, so that value does
        // not narrow the search to a city.
        String list = ok(TestServer.post("/forms/TFrmBaseArea", "submit", "search", "Area1_", "I6省", "Area2_", "请选择"));
        assertTrue(list.contains("<td>I6省</td><td>I6新市</td><td>I6区</td><td>I6街</td><td>是</td><td>I6改</td>"), list);

        // A multipart post with no file and the exportTemplate flag returns the template. Only the
        // media type before any ";" parameters is compared.
        HttpResponse<String> template = TestServer.multipart("/forms/TFrmBaseArea.importExcel", null, null, "exportTemplate", "true");
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                template.headers().firstValue("Content-Type").orElse("").split(";")[0]);
        // The workbook has two data rows. The first repeats the existing province, city, district
        // and street; the second has a new city with blank district and street.
        String imported = ok(TestServer.multipart("/forms/TFrmBaseArea.importExcel", "areas.xlsx",
                workbook("I6省", "I6新市", "I6区", "I6街", "I6省", "I6市二", "", ""), "importFile", "true"));
        assertTrue(imported.contains("<p>导入成功！</p>"), imported);
        // The count stays at 1, so the repeated row was not added again. The new city is stored
        // with an empty Area3_, not a null one.
        assertEquals(1, row("select count(*) n from s_base_area where Area1_='I6省' and Area2_='I6新市'").getInt("n"));
        assertEquals("", row("select * from s_base_area where Area2_='I6市二'").getString("Area3_"));

        // Deleting by UID redirects to the list, and the message is read from the next GET of the
        // list.
        assertEquals("/forms/TFrmBaseArea", redirect(TestServer.get("/forms/TFrmBaseArea.delete?uid=" + added.getInt("UID_"))));
        assertNull(row("select * from s_base_area where UID_=?", added.getInt("UID_")));
        assertEquals("删除成功！", message(open("/forms/TFrmBaseArea")));
        assertTrue(open("/forms/TFrmBaseArea.setCustomGrid").contains("TFrmBaseArea.setCustomGrid"));

        // An empty province does not redirect. The 200 page itself carries the error message.
        String empty = ok(TestServer.post("/forms/TFrmBaseArea.append", "opera", "submit", "Area1_", "", "Area2_", "I6市"));
        assertEquals("省份不允许为空！", message(empty));
    }

    /** A workbook titled as the template, with a row of province, city, district and street per four values. */
    private static byte[] workbook(String... areas) throws Exception {
        // Row 0 holds the five titles. Rows 1 to areas.length/4 each take four values and leave
        // the fifth (remark) column empty. With 8 values, rows 1 and 2 are filled, and row 2 reads
        // areas[4..7]. Values past a multiple of four are dropped: with 5 values, only row 1 is
        // written.
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = book.createSheet();
            String[] titles = { "省份", "城市", "县区", "街道", "备注" };
            for (int r = 0; r <= areas.length / 4; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < 5; c++)
                    row.createCell(c).setCellValue(r == 0 ? titles[c] : c < 4 ? areas[(r - 1) * 4 + c] : "");
            }
            book.write(out);
            return out.toByteArray();
        }
    }
}

/*
 * Covers the 缴费审核 form in two tests. In the first, a pending payment of 100 for 150 藤币 is
 * examined, rebuilt by 回算 and voided, with the month's balance checked after each step. In the
 * second, an Excel file of balance adjustments is imported. balance reads the current month's
 * EndAmount_, and 0 when that row is missing.
 */
package com.sytenix.rental.forms;

import static com.sytenix.rental.forms.RentalRows.number;
import static com.sytenix.rental.forms.RentalRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 帐套缴费审核 of a pending payment of 100 for 150 藤币 of account I10Q01. */
class TFrmPayExamineTest {
    private static final String CORP = "I10Q01";
    private String uid;

    @BeforeEach
    void setUp() throws Exception {
        RentalRows.account(CORP, "I10审缴费");
        TestContext.exec("insert into payrecord (CorpNo_,PayDate_,PayType_,PayMoney_,PayTcoin_,Status_,Remark_,AppUser_)"
                + " values (?,now(),1,100,150,0,'I10登记','admin')", CORP);
        // RentalRows.account cleared the account's payments, so this is the only payrecord of
        // CORP.
        uid = value("select UID_ from payrecord where CorpNo_=?", CORP);
    }

    private static String openPage() throws Exception {
        String today = new FastDate().toString();
        return TestServer.post("/forms/TFrmPayExamine", "submit", "search", "SearchText_", CORP, "Status_", "",
                "TBDate_From", today, "TBDate_To", today).body();
    }

    private static double balance() throws Exception {
        return number("select EndAmount_ from checkoutrecord where CorpNo_=? and CheckOutYM_=?", CORP,
                new Datetime().getYearMonth());
    }

    @Test
    void examinesVoidsAndRecalculatesAPayment() throws Exception {
        assertTrue(openPage().contains("TFrmPayExamine.examine?corpNo=" + CORP + "&uid=" + uid));
        String examine = "/forms/TFrmPayExamine.examine?corpNo=" + CORP + "&uid=" + uid;
        String form = TestServer.get(examine).body();
        // PayType_ 1 is shown as 银行转帐.
        assertTrue(form.contains("value=\"150\"") && form.contains("<span id=\"payName\">银行转帐"), form);
        // 藤币 differing from the money needs a remark
        assertTrue(TestServer.post(examine, "opera", "modify", "PayMoney_", "100", "PayTcoin_", "150", "Remark_", "")
                .body().contains("金额不相等时必须填写备注！"));
        HttpResponse<String> done = TestServer.post(examine, "opera", "modify", "PayMoney_", "100", "PayTcoin_", "150",
                "Remark_", "I10赠50");
        assertEquals("/forms/TFrmPayExamine", done.headers().firstValue("Location").orElse(""));
        assertTrue(openPage().contains("【I10审缴费】审核成功！"));
        assertEquals("1 I10赠50", value("select concat_ws(' ',Status_,Remark_) from payrecord where UID_=?", uid));
        // Examining credits the 150 藤币, not the 100 paid.
        assertEquals(150, balance());

        // 回算 runs in the background and rebuilds the month
        TestContext.exec("delete from checkoutrecord where CorpNo_=?", CORP);
        // With the balance row deleted, the 150 can only come back through 回算.
        TestServer.get("/forms/TFrmPayExamine.batchMakeCharge?corpNo=" + CORP);
        assertTrue(openPage().contains("回算申请正在执行中"));
        // The job runs in the background, so this polls up to 50 times, 100 ms apart, while the
        // balance still reads 0.
        for (int i = 0; i < 50 && balance() == 0; i++)
            Thread.sleep(100);
        // Rebuilt from the examined payment, the month again ends at 150.
        assertEquals(150, balance());

        // voiding it takes the 150 back
        TestServer.get("/forms/TFrmPayExamine.cancel?corpNo=" + CORP + "&uid=" + uid);
        assertTrue(openPage().contains("缴费记录作废成功！"));
        assertEquals(0, balance());
    }

    @Test
    void adjustsBalancesFromAnExcelFile() throws Exception {
        // exportTemplate=true makes the same action return a downloadable template file.
        HttpResponse<String> template = TestServer.get("/forms/TFrmPayExamine.importExcel?exportTemplate=true");
        assertTrue(template.headers().firstValue("Content-Disposition").orElse("").contains("TFrmPayExamine.importExcel"));

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            Sheet sheet = book.createSheet();
            // A header row, then an existing account adjusted by 50 and one that does not exist;
            // the amounts are Doubles so their cells are numeric.
            Object[][] rows = { { "帐套代码", "调整藤币", "备注" }, { CORP, 50d, "I10补" }, { "I10Q99", 5d, "" } };
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < 3; c++) {
                    if (rows[r][c] instanceof Double d)
                        row.createCell(c).setCellValue(d);
                    else
                        row.createCell(c).setCellValue((String) rows[r][c]);
                }
            }
            // The workbook is written to memory and sent as the multipart file body.
            book.write(file);
        }
        String page = TestServer.multipart("/forms/TFrmPayExamine.importExcel", "I10.xlsx", file.toByteArray(),
                "importFile", "true").body();
        // Each imported row gets its own read-only message; the 50 adjustment leaves a balance of
        // 50.
        assertTrue(page.contains("readonly='readonly'>帐套 " + CORP + " 调整 50 藤币，余额 50</textarea>"), page);
        assertTrue(page.contains("readonly='readonly'>帐套 I10Q99 不存在</textarea>"), page);
        // The adjustment is stored as an effective payrecord of 50 藤币 and lands in this month's
        // balance.
        assertEquals(50, number("select PayTcoin_ from payrecord where CorpNo_=? and Status_=1", CORP));
        assertEquals(50, balance());
    }
}

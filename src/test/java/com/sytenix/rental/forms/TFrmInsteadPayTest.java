/*
 * Takes one payment of an account through the 缴费登记 form: a refused amount, registration as
 * pending, modification, attaching and removing a file, then deletion. The append and the later
 * list calls pass no corpNo after the account's list was opened, so the steps depend on that
 * order.
 */
package com.sytenix.rental.forms;

import static com.sytenix.rental.forms.RentalRows.number;
import static com.sytenix.rental.forms.RentalRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestServer;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 帐套缴费登记 for account I10P01. */
class TFrmInsteadPayTest {
    private static final String CORP = "I10P01";

    @BeforeEach
    void setUp() throws Exception {
        RentalRows.account(CORP, "I10缴费");
    }

    /**
     * Returns the redirect target, or an empty string when the response has none.
     */
    private static String location(HttpResponse<String> response) {
        return response.headers().firstValue("Location").orElse("");
    }

    @Test
    void registersAPaymentWithAnAttachmentThenDeletesIt() throws Exception {
        assertTrue(TestServer.post("/forms/TFrmInsteadPay", "submit", "search", "SearchText_", CORP).body()
                .contains("TFrmInsteadPay.list?corpNo=" + CORP));
        assertTrue(TestServer.get("/forms/TFrmInsteadPay.list?corpNo=" + CORP).body().contains("【I10缴费】缴费登记明细"));

        // a wrong amount is refused; a payment of 100 for 120 藤币 is registered pending
        assertTrue(TestServer.get("/forms/TFrmInsteadPay.append").body().contains("应缴金额"));
        // A PayMoney_ with a thousands separator, 1,000, is rejected rather than read as 1000.
        assertTrue(TestServer.post("/forms/TFrmInsteadPay.append", "opera", "modify", "PayDate_", "2024-03-05",
                "PayMoney_", "1,000", "PayTcoin_", "120").body().contains("缴费金额填写有误，请核对后在保存"));
        HttpResponse<String> append = TestServer.post("/forms/TFrmInsteadPay.append", "opera", "modify", "PayDate_",
                "2024-03-05", "PayMoney_", "100", "PayTcoin_", "120", "PayType_", "1", "Remark_", "I10转帐");
        assertEquals("/forms/TFrmInsteadPay.list", location(append));
        String list = TestServer.get("/forms/TFrmInsteadPay.list").body();
        assertTrue(list.contains("缴费登记成功！"), list);
        // Registered payments start as 待审核, with money 100 and 藤币 120 in separate columns.
        assertTrue(list.contains("<td>2024-03-05</td><td>100</td><td>120</td><td>待审核</td><td>I10转帐</td>"), list);
        String uid = value("select UID_ from payrecord where CorpNo_=?", CORP);

        // modify it
        String modify = "/forms/TFrmInsteadPay.modify?uid=" + uid + "&corpNo=" + CORP;
        // The modify GET fills the form with the stored 120 藤币.
        assertTrue(TestServer.get(modify).body().contains("value=\"120\""));
        assertTrue(TestServer.post(modify, "opera", "modify", "PayDate_", "2024-03-06", "PayMoney_", "100",
                "PayTcoin_", "150", "PayType_", "2", "Remark_", "I10支付宝").body().contains("修改成功！"));
        // PayDate_ is read back through date(), and PayTcoin_ comes with four decimals.
        assertEquals("2024-03-06 2 150.0000 I10支付宝", value("select concat_ws(' ',date(PayDate_),PayType_,PayTcoin_,"
                + "Remark_) from payrecord where UID_=?", uid));

        // attach a file to it, see it on the record, remove it
        String tbNo = CORP + uid;
        // Files are attached under a number made of the account code followed by the record's UID.
        assertTrue(TestServer.get("/forms/TFrmInsteadPay.uploadFile?tbNo=" + tbNo + "&status=0").body()
                .contains("TFrmInsteadPay.upload?tbNo=" + tbNo));
        HttpResponse<String> upload = TestServer.multipart("/forms/TFrmInsteadPay.upload?tbNo=" + tbNo,
                "I10收据.txt", "I10 receipt".getBytes(StandardCharsets.UTF_8));
        // After the upload the form returns to the file page of the same number.
        assertEquals("/forms/TFrmInsteadPay.uploadFile?tbNo=" + tbNo, location(upload));
        assertTrue(TestServer.get(modify).body().contains("I10收据.txt"));
        // The file key is tbfile/, the number and the file name, URL-encoded; deleteFile takes it
        // in that form.
        String key = "tbfile%2F" + tbNo + "%2FI10%E6%94%B6%E6%8D%AE.txt";
        assertTrue(TestServer.get("/forms/TFrmInsteadPay.uploadFile?tbNo=" + tbNo).body().contains(key));
        TestServer.get("/forms/TFrmInsteadPay.deleteFile?tbNo=" + tbNo + "&key=" + key);
        // Once deleted, the file name no longer appears on the file page.
        assertFalse(TestServer.get("/forms/TFrmInsteadPay.uploadFile?tbNo=" + tbNo).body().contains("I10收据.txt"));

        // delete the payment
        HttpResponse<String> delete = TestServer.get("/forms/TFrmInsteadPay.delete?corpNo=" + CORP + "&uid=" + uid);
        assertEquals("/forms/TFrmInsteadPay.list", location(delete));
        assertTrue(TestServer.get("/forms/TFrmInsteadPay.list").body().contains("删除成功！"));
        // Deleting leaves no payrecord row for the account.
        assertEquals(0, number("select count(*) from payrecord where CorpNo_=?", CORP));
    }
}

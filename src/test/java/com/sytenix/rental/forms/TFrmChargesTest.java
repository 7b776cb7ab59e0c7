/*
 * Walks one account's 收费标准 through the whole form: automatic generation, append, a refused
 * duplicate, modify with its history log, and delete followed by a repeated delete. It ends with
 * the remark update and the reports that read the standards. Several requests omit corpNo or uid
 * and still act on CORP, so they rely on the account and record the form took from an earlier
 * request, and their order matters.
 */
package com.sytenix.rental.forms;

import static com.sytenix.rental.forms.RentalRows.number;
import static com.sytenix.rental.forms.RentalRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.Datetime;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 收费标准登记 for account I10C01, opened this month. */
class TFrmChargesTest {
    private static final String CORP = "I10C01";

    @BeforeEach
    void setUp() throws Exception {
        RentalRows.account(CORP, "I10收费");
        // History rows naming this account are removed, so the later read of the newest 修改 log
        // sees only this run's change.
        TestContext.exec("delete from s_history where Log_ like ?", "%CorpNo_=" + CORP + "%");
    }

    /**
     * The year-month that many months from now; ym(0) is this month.
     */
    private static String ym(int months) {
        return new Datetime().inc(Datetime.DateType.Month, months).getYearMonth();
    }

    @Test
    void registersChangesAndDeletesTheStandardsOfAnAccount() throws Exception {
        // no standard yet: the list offers to generate them, three yearly ones from this month
        assertTrue(TestServer.get("/forms/TFrmCharges.list?corpNo=" + CORP).body()
                .contains("TFrmCharges.autoCharges?corpNo=" + CORP));
        HttpResponse<String> auto = TestServer.get("/forms/TFrmCharges.autoCharges");
        assertEquals("/forms/TFrmCharges.list", auto.headers().firstValue("Location").orElse(""));
        String list = TestServer.get("/forms/TFrmCharges.list").body();
        assertTrue(list.contains("自动生成收费标准成功"), list);
        // Of the generated standards, the one starting twelve months on is 800.
        assertTrue(list.contains("<td>" + ym(12) + "</td><td>800</td>"), list);
        assertEquals(3, number("select count(*) from charges where CorpNo_=?", CORP));

        // append one more; the same month again is refused
        String[] form = { "opera", "append", "StartYM_", ym(36), "PayStandard_", "300", "Remark_", "I10加" };
        assertTrue(TestServer.post("/forms/TFrmCharges.append?corpNo=" + CORP, form).body().contains("保存成功"));
        // The same form array is posted again, so it carries the identical StartYM_ and hits the
        // duplicate check.
        assertTrue(TestServer.post("/forms/TFrmCharges.append?corpNo=" + CORP, form).body()
                .contains("帐套 " + CORP + " 已有起始年月为 " + ym(36) + " 的收费标准"));

        // modify it: the 云豆 deduction follows the amount, and the change goes to the history
        String uid = value("select UID_ from charges where CorpNo_=? and StartYM_=?", CORP, ym(36));
        assertTrue(TestServer.get("/forms/TFrmCharges.modify?corpNo=" + CORP + "&uid=" + uid).body()
                .contains("value=\"300\""));
        // This post names no corpNo or uid; it edits the record the GET above opened.
        assertTrue(TestServer.post("/forms/TFrmCharges.modify", "opera", "modify", "StartYM_", ym(36), "PayStandard_",
                "350", "Remark_", "I10改").body().contains("保存成功"));
        // Tcoin_ was not posted but moves to 350 along with PayStandard_.
        assertEquals(350, number("select Tcoin_ from charges where UID_=?", uid));
        assertEquals("[运营管理] charges 修改 CorpNo_=" + CORP + ", StartYM_=" + ym(36)
                + ": PayStandard_: 300 -> 350, Tcoin_: 300 -> 350, Remark_: I10加 -> I10改",
                value("select Log_ from s_history where Log_ like ? order by UID_ desc", "%修改 CorpNo_=" + CORP + "%"));

        // delete it, then again: the second finds nothing
        HttpResponse<String> delete = TestServer.get("/forms/TFrmCharges.delete?corpNo=" + CORP + "&uid=" + uid);
        assertEquals("/forms/TFrmCharges.list?corpNo=" + CORP, delete.headers().firstValue("Location").orElse(""));
        // The message shows only on the page the redirect points to.
        assertTrue(TestServer.get(delete.headers().firstValue("Location").get()).body().contains("删除成功"));
        TestServer.get("/forms/TFrmCharges.delete?corpNo=" + CORP + "&uid=" + uid);
        assertTrue(TestServer.get("/forms/TFrmCharges.list").body().contains("没有找到UID为" + uid + "的收费标准"));
        // Back to 3: the generated rows remain after the appended one is deleted.
        assertEquals(3, number("select count(*) from charges where CorpNo_=?", CORP));

        // the remark of the standard in force shows on the account list
        assertEquals("{\"result\":true,\"message\":\"保存成功！\"}",
                TestServer.post("/forms/TFrmCharges.updataRemark", "CorpNo_", CORP, "Remark_", "I10重点").body());
        String main = TestServer.post("/forms/TFrmCharges", "submit", "search", "SearchText_", CORP, "Status_", "2",
                "PaymentType_", "0").body();
        // The standard in force this month shows 1100 in both the standard and 藤币 columns.
        assertTrue(main.contains("<td align=\"center\">" + ym(0) + "</td><td>1100</td><td>1100</td>"), main);
        assertTrue(main.contains("<td>I10重点</td>"), main);

        // the reports and the payments of the account
        assertTrue(TestServer.post("/forms/TFrmCharges.ourInfoStatus", "submit", "search", "Status", "2").body()
                .contains("<td>" + CORP + "</td><td>I10收费</td>"));
        String infeed = TestServer.post("/forms/TFrmCharges.infeedCharges", "submit", "search", "SearchText_", CORP)
                .body();
        // The infeed report shows the standard starting 24 months on at 500.
        assertTrue(infeed.contains("<td>" + ym(24) + "</td><td>500</td>"), infeed);
        assertTrue(TestServer.get("/forms/TFrmCharges.payDetail?CorpNo_=" + CORP).body().contains("<h1>缴费记录</h1>"));
    }
}

/*
 * Covers the 平台费用单 pages in two flows. In the first, a draft bill's head amount and integral
 * follow its lines through append, grid save, line edit and delete. In the second, a monthly bill
 * is generated from a charge standard, carried into the ledger, revoked and made effective again.
 * Helpers read the head and ledger rows back as space-joined strings, so one assertion checks
 * several columns. Steps within a test depend on earlier ones: the posts that carry no bill number
 * follow a page that opened that bill.
 */
package com.sytenix.rental.forms;

import static com.sytenix.rental.forms.ExpenseBillRows.day;
import static com.sytenix.rental.forms.ExpenseBillRows.month;
import static com.sytenix.rental.forms.ExpenseBillRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** 平台费用单 of the customer corps I11N01 and I11N02. */
class FrmExpenseNewTest {

    /**
     * Joins the status code and the Location header, so one string can be matched against the
     * expected redirect.
     */
    private static String location(HttpResponse<String> response) {
        return response.statusCode() + " " + response.headers().firstValue("Location").orElse("");
    }

    /**
     * Returns the head's status, final flag as a number, amount and integral.
     */
    private static String head(String tbNo) throws Exception {
        return value("select concat_ws(' ',status_,final_+0,amount_,integral_) from t_expenserecord_h where tb_no_=?",
                tbNo);
    }

    /**
     * Returns the corp's added, spent and closing amounts and next charge month for one ledger
     * month.
     */
    private static String ledger(String corpNo, String ym) throws Exception {
        return value("select concat_ws(' ',add_amount_,finish_amount_,end_amount_,next_expense_ym_) from t_integral_amount"
                + " where corp_no_='000000' and obj_code_=? and ym_=?", corpNo, ym);
    }

    @Test
    void editsADraftBillWhoseHeadTotalsItsLines() throws Exception {
        ExpenseBillRows.corp("I11N01", "I11费甲", "I11NC1");
        // An append for an unknown corp is expected to leave an error that the next list page
        // shows.
        TestServer.get("/forms/FrmExpenseNew.append?cusCorpNo=I11N99");
        assertTrue(TestServer.get("/forms/FrmExpenseNew").body().contains("帐套 I11N99 不存在"));
        String added = location(TestServer.get("/forms/FrmExpenseNew.append?cusCorpNo=I11N01"));
        // A new bill redirects to its edit page with a number of BY followed by ten digits; that
        // number is cut from the Location for the later calls.
        assertTrue(added.matches("302 .*/forms/FrmExpenseNew\\.modify\\?tbNo=BY\\d{10}"), added);
        String tbNo = added.substring(added.indexOf("tbNo=") + 5);

        String appendBody = "/forms/FrmExpenseNew.appendBody";
        // The first line is 100/80 and finished, the second 50/40 and open. The third post, which
        // has no date, must fail, and its message shows on the edit page.
        TestServer.post(appendBody, "tbNo", tbNo, "billDate", day(0), "subject", "一", "amount", "100", "integral",
                "80", "finish", "true", "remark", "r1");
        TestServer.post(appendBody, "tbNo", tbNo, "billDate", day(1), "subject", "二", "amount", "50", "integral", "40");
        assertTrue(location(TestServer.post(appendBody, "tbNo", tbNo, "billDate", "", "amount", "9"))
                .endsWith("FrmExpenseNew.modify?tbNo=" + tbNo));
        String page = TestServer.get("/forms/FrmExpenseNew.modify?tbNo=" + tbNo).body();
        // The finished line's amount counts as consumed (100), and the open one's as pending (50).
        assertTrue(page.contains("账单日期不允许为空") && page.contains("I11NC1简称") && page.contains(
                "已消费金额: <strong>100</strong></div><div>待消费金额: <strong>50</strong>"), page);
        // The draft head has status 0 and is not final; its amount is 100 + 50 = 150 and its
        // integral 80 + 40 = 120.
        assertEquals("0 0 150.0000 120.0000", head(tbNo));

        // the grid's save posts head and lines as JSON; a JSON without bill number is refused
        String data = "{\"head\":{\"tb_no_\":\"" + tbNo + "\",\"remark_\":\"I11备注\",\"subject_\":\"S\","
                + "\"expense_project_\":2},\"fields\":[\"it_\",\"bill_date_\",\"subject_\",\"amount_\",\"integral_\","
                + "\"finish_\",\"remark_\"],\"body\":[[1,\"" + day(0) + "\",\"一\",110,90,true,\"r1\"]]}";
        assertTrue(TestServer.post("/forms/FrmExpenseNew.saveData", "data", data).body().contains("\"result\":true"));
        assertTrue(TestServer.post("/forms/FrmExpenseNew.saveData", "data", "{\"head\":{}}").body()
                .contains("修改单据失败：单号不允许为空！"));
        assertEquals("0 0 160.0000 130.0000", head(tbNo));

        // the line editor changes line 2; then line 1 is deleted
        assertTrue(TestServer.get("/forms/FrmExpenseNew.modifyBody?tbNo=" + tbNo + "&it=2").body()
                .contains("name=\"amount_\" value=\"50\""));
        assertTrue(TestServer.post("/forms/FrmExpenseNew.modifyBody", "opera", "save", "bill_date_", day(1),
                "subject_", "二改", "amount_", "60", "integral_", "45", "remark_", "").body().contains("保存成功"));
        assertTrue(TestServer.post("/forms/FrmExpenseNew.deleteBody", "tbNo", tbNo, "it", "1").body()
                .contains("删除成功！"));
        assertEquals("0 0 60.0000 45.0000", head(tbNo));

        String list = TestServer.post("/forms/FrmExpenseNew", "submit", "search", "search_text_", tbNo, "status_",
                "-2", "expense_project_", "2", "tb_date_from", day(0), "tb_date_to", day(1)).body();
        assertTrue(list.contains("FrmExpenseNew.modify?tbNo=" + tbNo) && list.contains("<td>I11费甲</td>")
                && list.contains("总金额: <strong>60</strong>"), list);
        // Status 1 is the one the effective monthly bill holds below, so a search on it must not
        // list this draft, which has status 0.
        assertTrue(!TestServer.post("/forms/FrmExpenseNew", "submit", "search", "search_text_", tbNo, "status_", "1",
                "expense_project_", "").body().contains("modify?tbNo=" + tbNo));
        // an unknown bill shows the service's message
        assertTrue(TestServer.get("/forms/FrmExpenseNew.modify?tbNo=I11NONE").body().contains("单据 I11NONE 不存在"));
    }

    @Test
    void makesTheMonthlyBillThenCarriesAndRevokesItInTheLedger() throws Exception {
        String corp = "I11N02";
        ExpenseBillRows.corp(corp, "I11费乙", "I11NC2");
        // With no charge standard, the auto bill for this month is refused.
        assertTrue(TestServer.get("/forms/FrmExpenseNew.auto?corp=" + corp).body().contains("没有 " + month(0)));
        // The standard starts last month with PayStandard_ 1200 and Tcoin_ 1000.
        TestContext.exec("insert into charges (CorpNo_,StartYM_,PayStandard_,Tcoin_,Status_,AppUser_,AppDate_,"
                + "UpdateUser_,UpdateDate_) values (?,?,1200,1000,1,'t',now(),'t',now())", corp, month(-1));
        assertEquals("自动生成账单成功", TestServer.get("/forms/FrmExpenseNew.auto?corp=" + corp).body());
        // A second auto run is refused, because the next charge month is now eleven months ahead.
        assertTrue(TestServer.get("/forms/FrmExpenseNew.auto?corp=" + corp).body()
                .contains("下次收费年月为 " + month(11)));
        String tbNo = value("select tb_no_ from t_expenserecord_h where cus_corp_no_=?", corp);
        // The generated bill is effective and final, with amount 1200 and integral 1000.
        assertEquals("1 1 1200.0000 1000.0000", head(tbNo));
        assertEquals("12 " + day(0) + " 83.3700", value("select concat_ws(' ',count(*),date(min(bill_date_)),"
                + "(select integral_ from t_expenserecord_b where tb_no_=? and it_=12)) from t_expenserecord_b"
                + " where tb_no_=?", tbNo, tbNo));
        // Before the carry, the ledger has 1000 added and nothing spent.
        assertEquals("1000.0000 0.0000 1000.0000 " + month(11), ledger(corp, month(0)));

        // the carry uses this month's line; an effective bill takes no lines
        assertEquals("自动结转账单成功", TestServer.get("/forms/FrmExpenseNew.carry?corp=" + corp).body());
        // The carry spends this month's line of 83.33, which leaves 1000 - 83.33 = 916.67.
        assertEquals("1000.0000 83.3300 916.6700 " + month(11), ledger(corp, month(0)));
        // An append to the effective bill is refused, and the refusal shows on the next edit page.
        TestServer.post("/forms/FrmExpenseNew.appendBody", "tbNo", tbNo, "billDate", day(0), "amount", "1");
        assertTrue(TestServer.get("/forms/FrmExpenseNew.modify?tbNo=" + tbNo).body().contains("不是未生效状态，不允许修改"));

        // revoked, the bill leaves the ledger; it cannot be voided while effective again
        String modify = "/forms/FrmExpenseNew.modify";
        // Revoking sets this month's ledger to zero but keeps the next charge month.
        assertTrue(TestServer.post(modify, "status", "0").body().contains("单据撤销成功！"));
        assertEquals("0.0000 0.0000 0.0000 " + month(11), ledger(corp, month(0)));
        // Making the bill effective again restores the carried figures, so each status change
        // recomputes the ledger.
        assertTrue(TestServer.post(modify, "status", "1").body().contains("单据生效成功！"));
        assertEquals("1000.0000 83.3300 916.6700 " + month(11), ledger(corp, month(0)));
        // Voiding is allowed only from the not-effective state, so it fails here.
        assertTrue(TestServer.post(modify, "status", "2").body().contains("单据作废失败，原因：单据 " + tbNo
                + " 不是未生效状态，不能作废"));
    }
}

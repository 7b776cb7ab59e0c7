/*
 * Registers, edits and deletes an expense of one account through the 消费登记 form, checking each step
 * both on the pages and in expenserecord. The list and modify links carry corpNo and uid, but the
 * later list calls pass neither and rely on the account the form took from earlier requests.
 */
package com.sytenix.rental.forms;

import static com.sytenix.rental.forms.RentalRows.number;
import static com.sytenix.rental.forms.RentalRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestServer;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 帐套消费登记 for account I10E01. */
class TFrmExpenseTest {
    private static final String CORP = "I10E01";

    @BeforeEach
    void setUp() throws Exception {
        RentalRows.account(CORP, "I10消费");
    }

    @Test
    void registersChangesAndDeletesAnAccountsExpense() throws Exception {
        // The search result links to the account's list page.
        assertTrue(TestServer.post("/forms/TFrmExpense", "submit", "search", "SearchText_", CORP).body()
                .contains("TFrmExpense.list?corpNo=" + CORP));

        // an empty amount and an unknown account are refused; then a 30 藤币 SMS fee is registered
        String append = "/forms/TFrmExpense.append?corpNo=";
        assertTrue(TestServer.post(append + CORP, "opera", "append", "ExpenseProject_", "2", "ExpenseTcoin_", "")
                .body().contains("消费金额不允许为空！"));
        // I10E99 is never created, so the append names it as missing.
        assertTrue(TestServer.post(append + "I10E99", "opera", "append", "ExpenseTcoin_", "5").body()
                .contains("帐套 I10E99 不存在"));
        assertTrue(TestServer.post(append + CORP, "opera", "append", "ExpenseProject_", "2", "ExpenseTcoin_", "30",
                "Remark_", "I10短信").body().contains("保存成功！"));
        // A new expense is saved with Status_ 0, which the list shows as 待审核.
        String uid = value("select UID_ from expenserecord where CorpNo_=? and Status_=0", CORP);
        // The account's list shows project 2 by name, 短信费, followed by the amount, state and
        // remark.
        String list = TestServer.get("/forms/TFrmExpense.list?corpNo=" + CORP).body();
        assertTrue(list.contains("<td>I10消费</td><td>短信费</td><td>30</td><td>待审核</td><td>I10短信</td>"), list);
        assertTrue(list.contains("TFrmExpense.modify?corpNo=" + CORP + "&uid=" + uid), list);

        // modify it
        String page = TestServer.post("/forms/TFrmExpense.modify?corpNo=" + CORP + "&uid=" + uid, "opera", "modify",
                "ExpenseProject_", "1", "ExpenseTcoin_", "45", "Remark_", "I10报表").body();
        assertTrue(page.contains("保存成功！") && page.contains("value=\"45\""), page);
        // ExpenseTcoin_ comes back with four decimals, so 45 reads 45.0000 in the joined text.
        assertEquals("1 45.0000 I10报表", value("select concat_ws(' ',ExpenseProject_,ExpenseTcoin_,Remark_)"
                + " from expenserecord where UID_=?", uid));

        // delete it
        HttpResponse<String> delete = TestServer.get("/forms/TFrmExpense.delete?corpNo=" + CORP + "&uid=" + uid);
        assertEquals("/forms/TFrmExpense.list", delete.headers().firstValue("Location").orElse(""));
        assertTrue(TestServer.get("/forms/TFrmExpense.list").body().contains("删除成功！"));
        // The delete removes the row itself, not just its status.
        assertEquals(0, number("select count(*) from expenserecord where CorpNo_=?", CORP));
    }
}

/*
 * Creates a batch of two link cards for one upstream account and checks them in the search list.
 * It then edits the first card: a status change is refused while the card has no downstream
 * account, an unknown downstream account is rejected, a known one is saved, and the card is
 * confirmed and deleted. updateFinal, deleteCard and the final modify pass no card number and act
 * on the card opened by the earlier modify GET, so the steps must keep this order.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.AccountRows.body;
import static com.sytenix.books.forms.AccountRows.location;
import static com.sytenix.books.forms.AccountRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/** 互联卡管理: cards of the upstream account I5C01 linked to the downstream I5C02. */
class TFrmLinkCardTest {

    @Test
    void createsBindsActivatesAndDeletesCards() throws Exception {
        AccountRows.clear();
        AccountRows.corp("I5C01", "I5甲", 2, 0);
        AccountRows.corp("I5C02", "I5乙", 2, 0);

        // Num_ 2 creates two cards, numbered I5C010001 and I5C010002: the upstream code followed
        // by a four-digit sequence.
        assertEquals("/forms/TFrmLinkCard", location(TestServer.post("/forms/TFrmLinkCard.append", "opera", "save",
                "Num_", "2", "Type_", "1", "SupCode_", "I5C01")));
        String list = TestServer.post("/forms/TFrmLinkCard", "submit", "search", "SearchText_", "I5", "CardNo_", "*")
                .body();
        assertTrue(list.contains("批次创建2张互联卡成功"), list);
        // The downstream code and name cells of card 0002 are still empty.
        assertTrue(list.contains("<td>I5C010002</td><td>I5C01</td><td>I5甲</td><td></td><td></td>"
                + "<td align=\"center\">绿卡（对等）</td>"), list);

        // a card without a downstream account cannot take effect
        assertTrue(body("/forms/TFrmLinkCard.modify?cardNo=I5C010001").contains("TFrmLinkCard.updateFinal?fnl=false"));
        assertEquals("/forms/TFrmLinkCard.modify", location(TestServer.get("/forms/TFrmLinkCard.updateFinal?fnl=false")));
        assertTrue(body("/forms/TFrmLinkCard.modify").contains("未使用的互联卡不允许变更状态"));

        // The shared modify form. with() appends a different CusCode_ to it for each post.
        String[] form = { "opera", "modify", "CardNo_", "I5C010001", "CardType_", "2", "SupCode_", "I5C01",
                "AccStartDate_", "2026-01-01", "AccEndDate_", "2026-12-31", "Remark_", "I5备注" };
        assertTrue(TestServer.post("/forms/TFrmLinkCard.modify", with(form, "CusCode_", "I5C99")).body()
                .contains("帐套 I5C99 不存在"));
        assertTrue(TestServer.post("/forms/TFrmLinkCard.modify", with(form, "CusCode_", "I5C02")).body()
                .contains("互联卡 I5C010001 的相关信息已修改完成"));
        // Once a downstream account is saved, the same status request succeeds, and Final_ reads 1
        // in the row below.
        TestServer.get("/forms/TFrmLinkCard.updateFinal?fnl=false");
        assertTrue(body("/forms/TFrmLinkCard.modify").contains("当前记录已确认"));
        // Final_+0 turns the stored flag into a number, and concat_ws joins the six columns with
        // single spaces.
        assertEquals("2 I5C02 2026-01-01 00:00:00 2026-12-31 00:00:00 1 I5备注", value("select concat_ws(' ',"
                + "CardType_,CusCode_,AccStartDate_,AccEndDate_,Final_+0,Remark_) from linkcard where CardNo_='I5C010001'"));

        // A delete with no parameter removes the current card and redirects to the list.
        assertEquals("/forms/TFrmLinkCard", location(TestServer.get("/forms/TFrmLinkCard.deleteCard")));
        assertTrue(body("/forms/TFrmLinkCard").contains("互联卡 I5C010001 已删除"));
        assertNull(value("select CardNo_ from linkcard where CardNo_='I5C010001'"));
        assertTrue(body("/forms/TFrmLinkCard.modify").contains("互联卡 I5C010001 不存在"));
    }

    /**
     * Returns a copy that is two entries longer, with the pair at the end. The shared form is left
     * as it is, so each post starts from the same fields.
     */
    private static String[] with(String[] form, String field, String value) {
        String[] all = java.util.Arrays.copyOf(form, form.length + 2);
        all[form.length] = field;
        all[form.length + 1] = value;
        return all;
    }
}

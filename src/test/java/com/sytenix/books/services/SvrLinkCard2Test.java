/*
 * Tests the link-card batch service through the CSP API. It seeds upstream account I5C01 with card
 * I5C010007, then checks three refusal messages for bad input. It then appends two cards and reads
 * the linkcard table back to show the new numbers carry on after the existing one. It ends by
 * deleting an unknown card.
 */
package com.sytenix.books.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;

import com.sytenix.TestContext;
import com.sytenix.books.forms.AccountRows;

import org.junit.jupiter.api.Test;

import site.diteng.csp.api.ApiLinkCard2;
import site.diteng.csp.api.CspServer;

/** Card numbers go on from the upstream account's last card; bad input is refused. */
class SvrLinkCard2Test {

    @Test
    void batchAppendContinuesTheNumbersAndRefusesBadInput() throws Exception {
        IHandle handle = TestContext.handle("000000");
        AccountRows.clear();
        AccountRows.corp("I5C01", "I5甲", 2, 0);
        // The seeded card gets no CardType_, and the check below expects it to read 0.
        TestContext.exec("insert into linkcard (CardNo_,SupCode_) values ('I5C010007','I5C01')");
        ApiLinkCard2 api = CspServer.target(ApiLinkCard2.class);
        assertEquals("上游代码 不允许为空", api.batchAppend(handle, DataRow.of("Num_", 1)).message());
        assertEquals("互联卡数量必须大于 0", api.batchAppend(handle, DataRow.of("SupCode_", "I5C01", "Num_", 0)).message());
        assertEquals("上游帐套 I5C09 不存在", api.batchAppend(handle, DataRow.of("SupCode_", "I5C09", "Num_", 1)).message());
        // The result is not asserted. The table query below is the check: 0007 is followed by 0008
        // and 0009, both with the requested type 3.
        api.batchAppend(handle, DataRow.of("SupCode_", "I5C01", "Num_", 2, "CardType_", 3));
        assertEquals("I5C010007:0,I5C010008:3,I5C010009:3", AccountRows.value("select group_concat(concat(CardNo_,':',CardType_)"
                + " order by CardNo_) from linkcard where SupCode_='I5C01'"));
        // A card number never inserted must come back with a not-found message rather than
        // succeed.
        assertEquals("互联卡 I5C019999 不存在", api.Delete(handle, DataRow.of("LinkCard_", "I5C019999")).message());
    }
}

/*
 * Seeds three shops of corp 000000 and checks the list: only the two on DITENG_C_MALL appear, the
 * one with sort_ 2 before the one without, and the latter shows 999 as its order. It then edits
 * shop I7S2, setting and clearing sort_, and tries rejected input. The modify helper posts without
 * a shop code, so it acts on the shop loaded by the GET modify with query parameters. It reads
 * that row back to report what was saved.
 */
package com.sytenix.books.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.SqlQuery;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Mall shops I7S1 (shown second), I7S2 (no display order) and I7S3 (on another platform) of corp
 * 000000.
 */
class FrmShopManageTest {

    private static String modify(String sort) throws Exception {
        // The result is status:margin:fee:sort, for example "302:100.0:2.5:1". The sort is read as
        // text, so a cleared sort_ gives an empty last field.
        HttpResponse<String> response = TestServer.post("/forms/FrmShopManage.modify", "opera", "modify", "margin_",
                "100", "withdrawal_fee_", "2.5", "sort_", sort);
        SqlQuery row = new SqlQuery(null);
        row.add("select margin_,withdrawal_fee_,sort_ from s_link_shop where shop_code_='I7S2'").openReadonly();
        return response.statusCode() + ":" + row.getDouble("margin_") + ":" + row.getDouble("withdrawal_fee_") + ":"
                + row.getString("sort_");
    }

    @Test
    void listInDisplayOrderAndModifyAShop() throws Exception {
        TestServer.port();
        TestContext.exec("delete from s_link_shop where corp_no_='000000' and shop_code_ like 'I7S%'");
        String insert = "insert into s_link_shop (corp_no_,shop_code_,platform_,owner_id_,shop_name_,status_,sort_)"
                + " values ('000000',?,?,?,?,1,?)";
        TestContext.exec(insert, "I7S1", "DITENG_C_MALL", "I7own1", "I7店一", 2);
        // A null sort_ is the case the list shows as 999 and places after sort_ 2.
        TestContext.exec(insert, "I7S2", "DITENG_C_MALL", "I7own2", "I7店二", null);
        // Platform OTHER, so this shop must not appear even though its owner matches the search
        // text.
        TestContext.exec(insert, "I7S3", "OTHER", "I7own3", "I7店三", 1);
        String list = TestServer.post("/forms/FrmShopManage", "submit", "search", "SearchText_", "I7own",
                "IsSortShow_", "true", "MaxRecord_", "500").body();
        int first = list.indexOf("I7店一"), second = list.indexOf("I7店二");
        // Status 1 shows as 营业中 and DITENG_C_MALL as 地藤商城.
        assertTrue(first > 0 && second > first && !list.contains("I7店三") && list.contains("营业中")
                && list.contains("地藤商城") && list.substring(second).contains("<td align=\"center\">999</td>"), list);

        assertTrue(TestServer.get("/forms/FrmShopManage.modify?shop_code=I7S2&corpNo=000000").body().contains("I7own2"));
        assertEquals("302:100.0:2.5:1", modify("1"));
        assertTrue(TestServer.get("/forms/FrmShopManage.modify").body().contains("修改成功"));
        // An empty sort is accepted and clears sort_, while margin and fee keep the new values.
        assertEquals("302:100.0:2.5:", modify(""));
        // Sort 0 is refused, since only integers above 0 are allowed. An empty fee is refused next
        // as not a number.
        assertTrue(TestServer.post("/forms/FrmShopManage.modify", "opera", "modify", "margin_", "1",
                "withdrawal_fee_", "1", "sort_", "0").body().contains("显示次序只能输入大于0的整数"));
        assertTrue(TestServer.post("/forms/FrmShopManage.modify", "opera", "modify", "margin_", "1",
                "withdrawal_fee_", "", "sort_", "1").body().contains("保证金与提现手续费必须为数字"));
        assertTrue(TestServer.get("/forms/FrmShopManage.modify?shop_code=I7S9&corpNo=000000").body()
                .contains("店铺 I7S9 不存在"));
    }
}

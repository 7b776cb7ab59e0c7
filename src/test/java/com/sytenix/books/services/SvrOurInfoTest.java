/*
 * Tests the account service through the CSP API against rows that AccountRows builds and clears
 * before each test. Append must name an existing industry, and numbers accounts consecutively.
 * Search follows link cards in either direction or filters by status. Delete refuses accounts
 * still in use, and removes the users and options of an account it does delete.
 */
package com.sytenix.books.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

import com.sytenix.TestContext;
import com.sytenix.books.forms.AccountRows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import site.diteng.csp.api.ApiOurInfo;
import site.diteng.csp.api.CspServer;

/** The rules of the account service: numbering, industry, linked-account search and deletion. */
class SvrOurInfoTest {
    private IHandle handle;
    private ApiOurInfo api;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("000000");
        api = CspServer.target(ApiOurInfo.class);
        AccountRows.clear();
    }

    /**
     * Joins the CorpNo_ of every row in dataset order with commas. An empty dataset gives "",
     * which the card search on I5C03 relies on.
     */
    private static String codes(DataSet dataSet) {
        return String.join(",", dataSet.records().stream().map(row -> row.getString("CorpNo_")).toList());
    }

    @Test
    void appendNeedsAKnownIndustryAndNumbersAccountsInTurn() throws Exception {
        // Original_ 3 of this industry is read back later from the new account, showing that
        // Append copies it from the industry.
        TestContext.exec("insert into s_industry (Code_,Name_,Original_) values ('I5IND','I5行业',3)");
        DataRow headIn = DataRow.of("ShortName_", "I5甲", "Name_", "I5甲公司", "PaymentType_", "0", "CusCode_", "I5CUS");
        // With no IndustryCode_ at all, the empty-field check fires before any lookup.
        assertEquals("行业版本 不允许为空", api.Append(handle, headIn.toDataSet()).message());
        headIn.setValue("IndustryCode_", "I5NONE");
        assertEquals("行业版本 I5NONE 不存在", api.Append(handle, headIn.toDataSet()).message());

        headIn.setValue("IndustryCode_", "I5IND");
        // The number is parsed as an int so the next one can be checked as its successor. If the
        // first append returns N, the second must return N+1.
        int first = Integer.parseInt(api.Append(handle, headIn.toDataSet()).getString("CorpNo_"));
        String second = api.Append(handle, headIn.setValue("Name_", "I5乙公司").toDataSet()).getString("CorpNo_");
        assertEquals(String.valueOf(first + 1), second);
        // The new account carries the industry's Original_, the CusCode_ as OwnerCusCode_, and the
        // calling user admin as AppUser_.
        assertEquals("3 I5CUS admin", AccountRows.value("select concat_ws(' ',Original_,OwnerCusCode_,AppUser_) from ourinfo"
                + " where CorpNo_=?", second));
        // An empty ManagerPhone_ still finds the account by its name alone.
        assertEquals(second, codes(api.queryByMobileAndName(handle,
                DataRow.of("ManagerPhone_", "", "Name_", "I5乙公司").toDataSet())));
    }

    @Test
    void searchFindsAccountsLinkedByCardsAndByStatus() throws Exception {
        AccountRows.corp("I5C01", "I5甲", 2, 0);
        AccountRows.corp("I5C02", "I5乙", 2, 0);
        // I5C03 is the only account given 4, which is why the Status_ 4 search below returns only
        // it.
        AccountRows.corp("I5C03", "I5丙", 4, 0);
        // The card links supplier I5C01 to customer I5C02, so each account is found from the
        // other.
        TestContext.exec("insert into linkcard (CardNo_,SupCode_,CusCode_) values ('I5C010001','I5C01','I5C02')");
        assertEquals("I5C02", codes(api.search(handle, DataRow.of("SupCode_", "I5C01").toDataSet())));
        assertEquals("I5C01", codes(api.search(handle, DataRow.of("CusCode_", "I5C02").toDataSet())));
        // I5C03 has no cards, so searching by it as supplier returns nothing.
        assertEquals("", codes(api.search(handle, DataRow.of("SupCode_", "I5C03").toDataSet())));
        assertEquals("I5C03", codes(api.search(handle, DataRow.of("SearchText_", "I5", "Status_", 4).toDataSet())));
    }

    @Test
    void deleteRefusesAccountsInUseAndTakesTheUsersAndOptionsOfOthers() throws Exception {
        AccountRows.corp("I5C01", "I5甲", 2, 0);
        AccountRows.corp("I5C03", "I5丙", 4, 0);
        TestContext.exec("insert into s_userinfo (CorpNo_,Code_) values ('I5C01','I5U01'),('I5C03','I5U03')");
        TestContext.exec("insert into vineoptions (CorpNo_,Code_,Value_) values ('I5C03','I5OPT','on')");
        // I5C01 is refused as not yet stopped. Its row and user are still present in the final
        // check.
        assertEquals("帐套 I5C01 未停用，不允许删除", api.delete(handle, "I5C01").message());
        assertEquals("帐套 I5C09 不存在", api.delete(handle, "I5C09").message());
        assertEquals(true, api.delete(handle, "I5C03").isOk());
        // After deleting I5C03, only I5C01 and its user I5U01 remain among the I5 rows, and no I5
        // options are left. The option seeded for I5C03 was removed with it.
        assertEquals("I5C01 I5U01 0", AccountRows.value("select concat_ws(' ',group_concat(distinct o.CorpNo_),"
                + "group_concat(distinct u.Code_),(select count(*) from vineoptions where CorpNo_ like 'I5%'))"
                + " from ourinfo o join s_userinfo u on u.CorpNo_=o.CorpNo_ where o.CorpNo_ like 'I5%'"));
    }
}

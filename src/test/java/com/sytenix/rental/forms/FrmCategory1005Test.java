/*
 * Drives the 车辆能源类型维护 pages for the platform corp's categories under parent 1005. The test
 * appends, searches, modifies and reorders two energy types, and checks both the page messages and
 * the rows stored in s_category. Rows named with the I11 prefix are deleted first, so reruns start
 * from the same state. Generated codes are read back by name, because the server assigns them.
 */
package com.sytenix.rental.forms;

import static com.sytenix.rental.forms.ExpenseBillRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/** 车辆能源类型维护 of the platform corp, with the types I11汽油 and I11柴油. */
class FrmCategory1005Test {

    /**
     * Finds a type's generated code by its name under parent 1005; it returns null when no row
     * matches.
     */
    private static String code(String name) throws Exception {
        return value("select code_ from s_category where corp_no_='000000' and parent_code_='1005' and name_=?", name);
    }

    @Test
    void addsChangesAndOrdersEnergyTypes() throws Exception {
        TestContext.start();
        // Clearing the I11 rows first stops the duplicate-name check from refusing the first
        // append on a rerun.
        TestContext.exec("delete from s_category where corp_no_='000000' and parent_code_='1005' and name_ like 'I11%'");
        String append = "/forms/FrmCategory1005.append";
        assertTrue(TestServer.post(append, "opera", "append", "name_", "I11汽油", "remark_", "r").body().contains("新增成功"));
        assertTrue(TestServer.post(append, "opera", "append", "name_", "I11柴油").body().contains("新增成功"));
        // A second append with the same name must be refused, and the empty name that follows must
        // fail the required-field check.
        assertTrue(TestServer.post(append, "opera", "append", "name_", "I11汽油").body().contains("I11汽油 已存在"));
        assertTrue(TestServer.post(append, "opera", "append", "name_", "").body().contains("名称 不允许为空"));
        String petrol = code("I11汽油");
        String diesel = code("I11柴油");
        assertTrue(TestServer.post("/forms/FrmCategory1005", "submit", "search", "SearchText_", "I11").body()
                .contains("<td>I11汽油</td><td>否</td><td>r</td><td><a href=\"FrmCategory1005.modify?code=" + petrol));

        assertTrue(TestServer.get("/forms/FrmCategory1005.modify?code=" + petrol).body().contains("value=\"I11汽油\""));
        // A successful modify answers with a redirect back to the edit page, so the test checks
        // the Location header rather than the body.
        String saved = TestServer.post("/forms/FrmCategory1005.modify", "opera", "modify", "code_", petrol, "name_",
                "I11汽油95", "remark_", "改", "disable_", "1").headers().firstValue("Location").orElse("");
        assertTrue(saved.endsWith("FrmCategory1005.modify?code=" + petrol), saved);
        // Renaming one type to another type's name is refused with the same message as a duplicate
        // append.
        assertTrue(TestServer.post("/forms/FrmCategory1005.modify", "opera", "modify", "code_", petrol, "name_",
                "I11柴油").body().contains("I11柴油 已存在"));
        // disable_+0 turns the stored flag into a number, so the expected string reads as name, 1
        // and remark.
        assertEquals("I11汽油95 1 改", value("select concat_ws(' ',name_,disable_+0,remark_) from s_category"
                + " where corp_no_='000000' and code_=?", petrol));

        // the sort swaps the places of two types; disabled ones are not listed
        assertEquals(302, TestServer.get("/forms/FrmCategory1005.sort?code=" + diesel + "&exchangeCode=" + petrol)
                .statusCode());
        // The comparison yields 1 when the diesel type's it_ is smaller than the petrol type's,
        // that is, when diesel sorts first after the swap.
        assertEquals("1", value("select (select it_ from s_category where corp_no_='000000' and code_=?)"
                + " < (select it_ from s_category where corp_no_='000000' and code_=?)", diesel, petrol));
        String sort = TestServer.get("/forms/FrmCategory1005.sort").body();
        // The earlier modify disabled the petrol type, so the sort page lists diesel only.
        assertTrue(sort.contains("<td>I11柴油</td>") && !sort.contains("I11汽油95"), sort);
    }
}

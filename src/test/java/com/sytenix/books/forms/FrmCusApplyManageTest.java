/*
 * Follows one customer-access application of freight account I5C01 from the search list through
 * its details page to a rejection. It checks each redirect and that apply_status_ ends at 3.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.AccountRows.body;
import static com.sytenix.books.forms.AccountRows.location;
import static com.sytenix.books.forms.AccountRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/** 申请接入企业管理: the freight account I5C01 asks to bring in its customer I5CUS1. */
class FrmCusApplyManageTest {

    @Test
    void listsShowsAndRejectsAnApplication() throws Exception {
        // Deletes every I5 row first, so only this test's account and application are listed.
        AccountRows.clear();
        AccountRows.corp("I5C01", "I5货运", 2, 0);
        TestContext.exec("insert into cusinfo (CorpNo_,Code_,Name_,ShortName_,Contact_,Mobile_,Area1_,Area2_,Address_)"
                + " values ('I5C01','I5CUS1','I5客户公司','I5客户','张三','13900000521','广东省','深圳市','一路1号')");
        TestContext.exec("insert into t_cus_apply (apply_corp_,apply_cus_code_,cus_id_file_,apply_status_)"
                + " values ('I5C01','I5CUS1','i5id.jpg',1)");

        // Searching by apply_status_ 1 finds the application that was inserted with that status.
        String list = TestServer.post("/forms/FrmCusApplyManage", "submit", "search", "apply_status_", "1").body();
        assertTrue(list.contains("<td>I5货运</td><td>I5客户公司") && list.contains("data-original='i5id.jpg'"), list);
        // The & in the link is written as &amp; because it sits inside HTML.
        assertTrue(list.contains("FrmCusApplyManage.details?corpNo=I5C01&amp;cusCode=I5CUS1"), list);

        String details = body("/forms/FrmCusApplyManage.details?corpNo=I5C01&cusCode=I5CUS1");
        assertTrue(details.contains("value=\"13900000521\"") && details.contains(">拒绝审核</button>"), details);
        assertTrue(details.contains("<img src=\"/oss/i5id.jpg\""), details);
        // Posting opera 3 from the details page redirects to the status change with status=3 and
        // both codes, even though the post itself names neither code.
        assertEquals("/forms/FrmCusApplyManage.updateApplyStatus?corpNo=I5C01&cusCode=I5CUS1&status=3",
                location(TestServer.post("/forms/FrmCusApplyManage.details", "opera", "3")));
        // The status change then redirects to the account's page, which shows 操作成功.
        assertEquals("/forms/TFrmOurInfo.modifyCorp?corpNo=I5C01", location(TestServer
                .get("/forms/FrmCusApplyManage.updateApplyStatus?corpNo=I5C01&cusCode=I5CUS1&status=3")));
        assertTrue(body("/forms/TFrmOurInfo.modifyCorp?corpNo=I5C01").contains("操作成功"));
        assertEquals("3", value("select apply_status_ from t_cus_apply where apply_corp_='I5C01'"));
    }
}

/*
 * Inserts two account sets and two reports, one public and used by both sets, one private and
 * unused. It then checks the print-report list under two filters, the page listing a report's
 * users, and a modify that saves some fields but not the read-only report name. The modify post
 * names no report; it acts on the report opened by the previous GET, and its message is read after
 * the redirect. The second test covers an empty class, an unknown file and a report with no users.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.PageSteps.message;
import static com.sytenix.books.forms.PageSteps.open;
import static com.sytenix.books.forms.PageSteps.redirect;
import static com.sytenix.books.forms.PageSteps.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/** The print reports page on reports I6R61 (public, used by two account sets) and I6R62. */
class TFrmHWAReportListTest {

    @Test
    void listsReportsShowsTheirUsersAndChangesOne() throws Exception {
        TestContext.start();
        // The three tables are cleared of test rows so the user counts below come only from these
        // inserts.
        TestContext.exec("delete from s_report_list where Code_ like 'I6R6%'");
        TestContext.exec("delete from s_report_corp where RptCode_ like 'I6R6%'");
        TestContext.exec("delete from ourinfo where CorpNo_ in ('I6C61','I6C62')");
        TestContext.exec("insert into ourinfo(CorpNo_,ShortName_) values('I6C61','I6报表甲'),('I6C62','I6报表乙')");
        // I6R61 is public (Public_ 1) and has two users in s_report_corp. I6R62 is private and has
        // none.
        TestContext.exec("insert into s_report_list(CorpNo_,Code_,Class_,FileName_,FileType_,ReportName_,PageName_,Public_) values"
                + "('I6C61','I6R61','I6.SaleReport','i6sale.jasper',0,'I6销售单','A4',1),"
                + "('I6C61','I6R62','I6.BuyReport','i6buy.jasper',1,'I6进货单','A5',0)");
        TestContext.exec("insert into s_report_corp(RptCode_,CorpNo_) values('I6R61','I6C61'),('I6R61','I6C62')");

        String all = open("/forms/TFrmHWAReportList?submit=search&Code_=I6R6&Public_=0");
        // The third cell links to the detail page and shows the number of s_report_corp rows for
        // the code: 2 for I6R61 and 0 for I6R62.
        assertTrue(all.contains("<td>I6报表甲</td><td>I6R61</td><td><a href=\"TFrmHWAReportList.detail?code=I6R61\">2</a></td>"
                + "<td>I6.SaleReport</td><td>i6sale.jasper</td><td>I6销售单</td><td>A4</td><td align=\"center\">是</td>"), all);
        assertTrue(all.contains("detail?code=I6R62\">0</a>"), all);
        // The modify link is keyed by class, file name and file type, with each & escaped as
        // &amp;.
        assertTrue(all.contains("href=\"TFrmHWAReportList.modify?class=I6.BuyReport&amp;fileName=i6buy.jasper&amp;fileType=1\""), all);
        // Sending Public_ as both 1 and 0 keeps only the public report.
        String shared = open("/forms/TFrmHWAReportList?submit=search&Code_=I6R6&Public_=1&Public_=0");
        assertTrue(shared.contains("I6R61") && !shared.contains("I6R62"), shared);

        String users = open("/forms/TFrmHWAReportList.detail?code=I6R61");
        assertTrue(users.contains("<td align=\"center\">I6C61</td><td>I6报表甲</td>"), users);
        assertTrue(users.contains("<td align=\"center\">I6C62</td><td>I6报表乙</td>"), users);

        String form = open("/forms/TFrmHWAReportList.modify?class=I6.BuyReport&fileName=i6buy.jasper&fileType=1");
        assertTrue(form.contains("name=\"ReportName_\" value=\"I6进货单\" readonly"), form);
        // ReportName_ is sent with a new value, but that field is read-only, and the row below
        // keeps the old name.
        assertEquals("/forms/TFrmHWAReportList.modify", redirect(TestServer.post("/forms/TFrmHWAReportList.modify",
                "opera", "modify", "PageName_", "B5", "Public_", "1", "Remark_", "I6说明", "ReportName_", "I6改名")));
        assertEquals("修改成功！", message(open("/forms/TFrmHWAReportList.modify")));
        DataRow row = row("select * from s_report_list where Code_='I6R62'");
        assertEquals("B5", row.getString("PageName_"));
        assertTrue(row.getBoolean("Public_"));
        assertEquals("I6说明", row.getString("Remark_"));
        assertEquals("I6进货单", row.getString("ReportName_"));
    }

    @Test
    void aMissingOrUnknownReportIsNotOpened() throws Exception {
        // An empty class parameter is refused with a message, not opened.
        assertEquals("class 报表类名不允许为空", message(open("/forms/TFrmHWAReportList.modify?class=")));
        assertEquals("报表 i6none.jasper 不存在",
                message(open("/forms/TFrmHWAReportList.modify?class=I6.None&fileName=i6none.jasper&fileType=0")));
        // An unknown code opens a users page with no data rows.
        assertFalse(open("/forms/TFrmHWAReportList.detail?code=I6R69").contains("<tr id="));
    }
}

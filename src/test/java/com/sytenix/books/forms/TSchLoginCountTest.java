/*
 * Checks the login statistics page of one account set against four seeded currentuser rows. It
 * covers the per-day grid of the search page, the logins of a single day, the Excel file reached
 * through the page's own export link, and the column a day falls in when the range crosses a month
 * end. The company, its two users and their logins are deleted and inserted again on every run.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.PageSteps.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** The login statistics of account set I6C31: the counts per day, a day's logins and the export. */
class TSchLoginCountTest {

    @Test
    void countsLoginsPerDayShowsADaysLoginsAndExportsTheCounts() throws Exception {
        TestContext.start();
        TestContext.exec("delete from currentuser where CorpNo_='I6C31'");
        TestContext.exec("delete from ourinfo where CorpNo_='I6C31'");
        TestContext.exec("delete from s_userinfo where Code_ in ('I6U31','I6U32')");
        TestContext.exec("insert into ourinfo(CorpNo_,Name_,Contact_,CusService_) values('I6C31','I6统计公司','I6联系人','I6客服')");
        TestContext.exec("insert into s_userinfo(CorpNo_,Code_,Name_) values('I6C31','I6U31','I6甲'),('I6C31','I6U32','I6乙')");
        // Two logins fall on 1 March, one on 3 March and one on 5 March; the last lies outside the
        // 1 to 4 March range searched and must not be counted.
        TestContext.exec("insert into currentuser(LoginID_,CorpNo_,Account_,LoginTime_) values"
                + "('I6T31','I6C31','I6U31','2023-03-01 09:00:00'),('I6T32','I6C31','I6U32','2023-03-01 10:00:00'),"
                + "('I6T33','I6C31','I6U31','2023-03-03 11:00:00'),('I6T34','I6C31','I6U31','2023-03-05 08:00:00')");

        String list = open("/forms/TSchLoginCount?submit=search&dateFrom=2023-03-01&dateTo=2023-03-04&corpNo=I6C31");
        // The header numbers the four days of the range from 1 instead of showing dates.
        assertTrue(list.contains("<th>1</th><th>2</th><th>3</th><th>4</th></tr>"), list);
        // Day links carry a zero-based offset from dateFrom: 1 March is day=0 with 2 logins and 3
        // March is day=2 with 1, while days without logins are empty cells rather than 0.
        assertTrue(list.contains("<td>I6C31</td><td>I6统计公司</td><td>I6联系人</td><td>I6客服</td>"
                + "<td><a href=\"TSchLoginCount.loginDetail?corpNo=I6C31&amp;day=0\">2</a></td><td></td>"
                + "<td><a href=\"TSchLoginCount.loginDetail?corpNo=I6C31&amp;day=2\">1</a></td><td></td></tr>"), list);

        // The detail URL carries only corpNo and day, yet it must show the 1 March logins and none
        // from 3 March.
        String detail = open("/forms/TSchLoginCount.loginDetail?corpNo=I6C31&day=0");
        assertTrue(detail.contains("<td>I6甲</td><td>I6U31</td><td align=\"center\">2023-03-01 09:00:00</td>"), detail);
        assertTrue(detail.contains("<td>I6乙</td><td>I6U32</td>"), detail);
        assertFalse(detail.contains("2023-03-03"), detail);

        // The export link is taken from the search page, so it carries whatever parameters the
        // page put into it; its &amp; escapes are turned back into & before the request.
        Matcher link = Pattern.compile("href=\"(TSchLoginCount\\.export\\?[^\"]+)\"").matcher(list);
        assertTrue(link.find(), list);
        // The response is read as raw bytes because the body is a workbook, not HTML.
        HttpResponse<byte[]> file = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
                "http://localhost:" + TestServer.port() + "/forms/" + link.group(1).replace("&amp;", "&"))).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        // The body is passed as the failure message, so a failed export shows the server's text.
        assertEquals(200, file.statusCode(), new String(file.body()));
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(file.body()))) {
            Sheet sheet = book.getSheetAt(0);
            // Columns 0 to 3 hold the company fields, so the day columns start at 4; the header of
            // column 6, the third day, is the text "3".
            assertEquals("企业编号", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("3", sheet.getRow(0).getCell(6).getStringCellValue());
            Row row = sheet.getRow(1);
            assertEquals("I6C31", row.getCell(0).getStringCellValue());
            // Column 4 is 1 March with its 2 logins, and column 6 is 3 March with 1, both stored
            // as numeric cells.
            assertEquals(2, row.getCell(4).getNumericCellValue());
            assertEquals(1, row.getCell(6).getNumericCellValue());
            // getLastRowNum is zero-based, so adding 1 gives two rows: the header and the single
            // account set.
            assertEquals(2, sheet.getLastRowNum() + 1);
        }

        // across a month end a day's link counts from the first day: 1 March is the third column
        String across = open("/forms/TSchLoginCount?submit=search&dateFrom=2023-02-27&dateTo=2023-03-03&corpNo=I6C31");
        // With dateFrom 27 February, 27 February is day=0 and 28 February is day=1, because 2023
        // has no 29 February; that makes 1 March day=2, carrying its two logins.
        assertTrue(across.contains("TSchLoginCount.loginDetail?corpNo=I6C31&amp;day=2\">2</a>"), across);
    }
}

package com.sytenix.rental.forms;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.mysql.MysqlServer;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Rows of the expense bill tests, kept by the platform corp 000000: customer corps of their own
 * (owned by a customer), their bills, ledger and charge standards cleared first.
 */
public class ExpenseBillRows {
    /**
     * The platform corp that keeps the customer records, bills and ledger of every customer corp.
     */
    public static final String PLATFORM = "000000";

    /** Clears the corp's bills, ledger and standards and (re)opens it, in use, paying, owned by the customer. */
    public static void corp(String corpNo, String shortName, String cusCode) throws Exception {
        TestContext.start();
        // Lines are deleted before heads, because this join needs the heads to find the corp's
        // lines.
        TestContext.exec("delete b from t_expenserecord_b b inner join t_expenserecord_h h on h.corp_no_=b.corp_no_"
                + " and h.tb_no_=b.tb_no_ where h.cus_corp_no_=?", corpNo);
        TestContext.exec("delete from t_expenserecord_h where cus_corp_no_=?", corpNo);
        TestContext.exec("delete from t_integral_amount where obj_code_=?", corpNo);
        TestContext.exec("delete from charges where CorpNo_=?", corpNo);
        TestContext.exec("delete from ourinfo where CorpNo_=?", corpNo);
        // Status_ 2 and PaymentType_ 0 are the "in use" and "paying" of the method comment.
        TestContext.exec("insert into ourinfo (CorpNo_,ShortName_,Name_,Status_,PaymentType_,OwnerCusCode_,AppDate_)"
                + " values (?,?,?,2,0,?,now())", corpNo, shortName, shortName + "公司", cusCode);
        // The tests look for the derived customer names, for example I11SC1全称 and I11SC1简称.
        TestContext.exec("delete from cusinfo where CorpNo_=? and Code_=?", PLATFORM, cusCode);
        TestContext.exec("insert into cusinfo (CorpNo_,Code_,Name_,ShortName_) values (?,?,?,?)", PLATFORM, cusCode,
                cusCode + "全称", cusCode + "简称");
    }

    /** An effective, final bill of the corp adding the integral on the date; lines are added with line(). */
    public static void bill(String tbNo, String corpNo, String date, double integral) throws Exception {
        // Deleting an earlier bill with the same number lets the test run again.
        TestContext.exec("delete from t_expenserecord_b where corp_no_=? and tb_no_=?", PLATFORM, tbNo);
        TestContext.exec("delete from t_expenserecord_h where corp_no_=? and tb_no_=?", PLATFORM, tbNo);
        // status_ 1 and final_ 1 make the bill effective. The amount equals the integral, and the
        // subject is "S" plus the bill number.
        TestContext.exec("insert into t_expenserecord_h (corp_no_,tb_no_,tb_,tb_date_,cus_corp_no_,subject_,integral_,"
                + "amount_,status_,final_) values (?,?,'BY',?,?,?,?,?,1,1)", PLATFORM, tbNo, date, corpNo, "S" + tbNo,
                integral, integral);
    }

    /**
     * One line of the bill. Its subject is "L" plus it, its amount equals its integral, and finish
     * marks it as spent.
     */
    public static void line(String tbNo, int it, String date, double integral, boolean finish) throws Exception {
        TestContext.exec("insert into t_expenserecord_b (corp_no_,tb_no_,it_,bill_date_,subject_,integral_,amount_,"
                + "finish_) values (?,?,?,?,?,?,?,?)", PLATFORM, tbNo, it, date, "L" + it, integral, integral, finish);
    }

    /** The first day of the month offset months from this one, yyyy-MM-dd. */
    public static String day(int offset) {
        // Going to the first of the month before stepping months means the day is always the 1st.
        return new Datetime().toMonthBof().inc(Datetime.DateType.Month, offset).getDate();
    }

    /** The month offset months from this one, yyyyMM. */
    public static String month(int offset) {
        // For example, an offset of -1 gives last month.
        return new Datetime().inc(Datetime.DateType.Month, offset).getYearMonth();
    }

    /** The cells of the file the page's export link (导出到文件) gives. */
    public static String export(String html) throws Exception {
        // The href is relative to /forms/ and holds &amp; entities, which are unescaped before the
        // request. The result is "" when there is no link.
        Matcher link = Pattern.compile("href=\"([^\"]+\\.export\\?[^\"]+)\"").matcher(html);
        return link.find() ? xlsx("/forms/" + link.group(1).replace("&amp;", "&")) : "";
    }

    /** The cells of the Excel file the page gives, row by row, cells separated by |. */
    public static String xlsx(String path) throws Exception {
        HttpResponse<byte[]> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + TestServer.port() + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
        StringBuilder text = new StringBuilder();
        DataFormatter format = new DataFormatter();
        // Only the first sheet is read, and each cell is written as the text DataFormatter
        // displays.
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(response.body()))) {
            for (Row row : book.getSheetAt(0)) {
                for (Cell cell : row)
                    text.append(format.formatCellValue(cell)).append('|');
                text.append('\n');
            }
        }
        return text.toString();
    }

    /** The first column of the first row the query gives, as text; null when there is none. */
    public static String value(String sql, Object... params) throws Exception {
        // Starts the test context before its connection is used.
        TestContext.start();
        try (PreparedStatement ps = MysqlServer.getConnection().prepareStatement(sql)) {
            // JDBC parameters are numbered from 1.
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}

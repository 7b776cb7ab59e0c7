/*
 * Checks the corp expense report's end-amount query for one customer corp. It sets up the corp, an
 * opening balance of 10 for last month and one bill of 100 with three lines dated 9, 20 and 21
 * days after its start. It then asks for the movements from 14 days after the start to the month's
 * end. The checks cover the opening and closing amounts, the row count, one detail row, and the
 * error for a missing corp code.
 */
package com.sytenix.rental.services;

import static com.sytenix.rental.forms.ExpenseBillRows.day;
import static com.sytenix.rental.forms.ExpenseBillRows.month;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;

import com.sytenix.TestContext;
import com.sytenix.rental.forms.ExpenseBillRows;

import org.junit.jupiter.api.Test;

import site.diteng.csp.api.ApiCorpExpenseReport;
import site.diteng.csp.api.CspServer;

/** The balance movements of customer corp I11B01 from the middle of last month. */
class SvrCorpExpenseReportTest {

    @Test
    void opensMidMonthWithTheMovementsBeforeTheStartDay() throws Exception {
        String corp = "I11B01";
        ExpenseBillRows.corp(corp, "I11余额", "I11BC1");
        // The opening balance of 10 is kept by corp 000000 in last month's row for the customer,
        // and it is the starting point of the worked sum below.
        TestContext.exec("insert into t_integral_amount (corp_no_,ym_,obj_code_,init_amount_) values ('000000',?,?,10)",
                month(-1), corp);
        Datetime first = new Datetime(day(-1));
        ExpenseBillRows.bill("I11B-B1", corp, day(-1), 100);
        ExpenseBillRows.line("I11B-B1", 1, first.inc(Datetime.DateType.Day, 9).getDate(), 30, true);
        ExpenseBillRows.line("I11B-B1", 2, first.inc(Datetime.DateType.Day, 20).getDate(), 20, true);
        // This third line is not finished, so its 5 is expected to stay out of both amounts: 80 -
        // 20 gives 60, not 55.
        ExpenseBillRows.line("I11B-B1", 3, first.inc(Datetime.DateType.Day, 21).getDate(), 5, false);

        // The window starts 14 days after the first day, so the line at offset 9 falls before it
        // and the lines at offsets 20 and 21 fall inside it.
        DataSet dataOut = CspServer.target(ApiCorpExpenseReport.class).getEndAmount(
                TestContext.handle(ExpenseBillRows.PLATFORM), DataRow.of("obj_code_", corp, "ym_from_",
                        first.inc(Datetime.DateType.Day, 14).getDate(), "ym_end_", first.toMonthEof().getDate()).toDataSet());
        // 10 + 100 - 30 before the 15th; 20 spent after it
        assertEquals("80.0 60.0 2", dataOut.head().getDouble("init_amount_") + " "
                + dataOut.head().getDouble("end_amount_") + " " + dataOut.size());
        // The second record is the finished line at offset 20, and its running end amount is 80 -
        // 20 = 60.
        assertEquals("I11B-B1 2 20.0 60.0", dataOut.records().get(1).getString("tb_no_") + " "
                + dataOut.records().get(1).getInt("it_") + " " + dataOut.records().get(1).getDouble("finish_amount_")
                + " " + dataOut.records().get(1).getDouble("end_amount_"));
        // A request without obj_code_ is expected to fail with the message that the account code
        // may not be empty, not with an exception.
        assertEquals("帐套编号 不允许为空", CspServer.target(ApiCorpExpenseReport.class).getEndAmount(
                TestContext.handle(ExpenseBillRows.PLATFORM), DataRow.of("ym_from_", day(0), "ym_end_", day(0)).toDataSet())
                .message());
    }
}

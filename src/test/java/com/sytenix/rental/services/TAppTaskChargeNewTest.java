/*
 * Tests autoMakeCharging, which builds a customer's monthly platform usage bill from its charge
 * standards and is called as the platform corp. The standard helper stores PayStandard_ as twice
 * Tcoin_, so a bill's amount_ is twice its integral_. One test checks which standard is billed,
 * from which month, and the twelve monthly lines that result. The other checks the refusals for an
 * unknown corp, a corp with no effective standard and a corp with a free one.
 */
package com.sytenix.rental.services;

import static com.sytenix.rental.forms.ExpenseBillRows.day;
import static com.sytenix.rental.forms.ExpenseBillRows.month;
import static com.sytenix.rental.forms.ExpenseBillRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.SpringBean;

import com.sytenix.TestContext;
import com.sytenix.rental.forms.ExpenseBillRows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The monthly platform usage bill of customer corp I11A01 made from its charge standards. */
class TAppTaskChargeNewTest {
    private static final String CORP = "I11A01";

    @BeforeEach
    void setUp() throws Exception {
        ExpenseBillRows.corp(CORP, "I11自动", "I11AC");
    }

    private static void standard(String ym, double tcoin, int status, boolean free) throws Exception {
        TestContext.exec("insert into charges (CorpNo_,StartYM_,PayStandard_,Tcoin_,Status_,Free_,AppUser_,AppDate_,"
                + "UpdateUser_,UpdateDate_) values (?,?,?,?,?,?,'t',now(),'t',now())", CORP, ym, tcoin * 2, tcoin,
                status, free);
    }

    private static DataSet auto(String ym) throws Exception {
        return SpringBean.get(TAppTaskChargeNew.class).autoMakeCharging(TestContext.handle(ExpenseBillRows.PLATFORM),
                DataRow.of("ym_", ym, "cus_corp_no_", CORP));
    }

    @Test
    void billsTheLatestEffectiveStandardFromTheMonthAfterTheLastPaidOne() throws Exception {
        // Only status 1 counts as effective: the 9999 standard this month is status 2, and the
        // 8888 one starts next month. The latest effective standard by this month is therefore
        // last month's 600, which gives an amount of 1200 and an integral of 600.
        standard(month(-3), 1200, 1, false);
        standard(month(-1), 600, 1, false);
        standard(month(0), 9999, 2, false);
        standard(month(1), 8888, 1, false);
        // paid through this month; a void bill reaching further does not count
        ExpenseBillRows.bill("I11A-PAID", CORP, day(-11), 0);
        ExpenseBillRows.line("I11A-PAID", 1, day(0), 0, false);
        ExpenseBillRows.bill("I11A-VOID", CORP, day(0), 0);
        ExpenseBillRows.line("I11A-VOID", 1, day(5), 0, false);
        // Setting status 2 and final 0 voids this bill, so its later line does not push the next
        // charge month further out.
        TestContext.exec("update t_expenserecord_h set status_=2,final_=0 where tb_no_='I11A-VOID'");

        // Asking for last month is refused because the next charge month is this month.
        assertEquals("帐套 I11A01 的下次收费年月为 " + month(0) + "，" + month(-1) + " 不需要生成账单",
                auto(month(-1)).message());
        String tbNo = auto(month(0)).head().getString("tb_no_");
        // The bill is expected to cover months 1 through 12 ahead, with record type 1 and the 600
        // standard of last month.
        assertEquals(month(-1) + " 1200.0000 600.0000 1 " + month(1) + "-" + month(12) + " 平台使用费",
                value("select concat_ws(' ',expense_standard_ym_,amount_,integral_,record_type_,subject_)"
                        + " from t_expenserecord_h where tb_no_=?", tbNo));
        // The twelve detail lines start on day(1) and are expected to sum to the header's 1200 and
        // 600.
        assertEquals("12 " + day(1) + " 1200.0000 600.0000", value("select concat_ws(' ',count(*),"
                + "date(min(bill_date_)),sum(amount_),sum(integral_)) from t_expenserecord_b where tb_no_=?", tbNo));
    }

    @Test
    void refusesCorpsWithoutAPayingStandard() throws Exception {
        assertEquals("帐套 I11A99 不存在", SpringBean.get(TAppTaskChargeNew.class).autoMakeCharging(
                TestContext.handle(ExpenseBillRows.PLATFORM), DataRow.of("ym_", month(0), "cus_corp_no_", "I11A99")).message());
        // A standard with status 0 is not effective, so the corp still has no standard to bill
        // from.
        standard(month(0), 100, 0, false);
        assertEquals("帐套 I11A01 没有 " + month(0) + " 及之前生效的收费标准", auto(month(0)).message());
        // A free standard effective from last month is found, but no bill is made from it.
        standard(month(-1), 100, 1, true);
        assertEquals("帐套 I11A01 的收费标准为免除费用，不生成账单", auto(month(0)).message());
    }
}

/*
 * Tests the integral books for March 2024 of one customer kept by corp IB0001. setUp clears both
 * keepers' bills, the keeper's ledger rows and the customer's standards, then inserts the keeper's
 * bills and lines, a bill of another keeper for the same customer, a 202403 standard of 50 and
 * last month's closing row. BatchManager feeds the header and line sources into either
 * IntegralAmountBook, which adds onto any stored row, or IntegralTaskAmountBook, which rebuilds
 * the row. The last test runs only the receivables source, ExpenserecordH.
 */
package com.sytenix.rental.services.book;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.book.BatchManager;
import cn.cerc.mis.book.BookDataList;
import cn.cerc.mis.book.IBookData;

import com.sytenix.TestContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import site.diteng.common.ar.services.book.data.ARAmountData;

/**
 * The integral books over expense bills of March 2024 for customer corp IBCUS1, kept by corp IB0001.
 */
class IntegralBooksTest {
    private static final String CORP = "IB0001";
    private static final String CUS = "IBCUS1";
    /** Another keeper, whose bills of the same customer stay out of CORP's books. */
    private static final String OTHER = "IB0002";
    private IHandle handle;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle(CORP);
        // Rows of both keepers are cleared, but only the keeper's ledger, so every test starts
        // from the same March data.
        TestContext.exec("delete from t_expenserecord_h where corp_no_ in (?,?)", CORP, OTHER);
        TestContext.exec("delete from t_expenserecord_b where corp_no_ in (?,?)", CORP, OTHER);
        TestContext.exec("delete from t_integral_amount where corp_no_=?", CORP);
        TestContext.exec("delete from charges where CorpNo_=?", CUS);
        // an effective, final platform usage bill of 100 with standard month 202403, and a void one
        header("EX001", "2024-03-05", 0, "202403", 100, 1, true, "AR001");
        header("EX002", "2024-03-06", 1, null, 70, 2, true, "");
        // its details: one finished line of 30, one unfinished of 20
        TestContext.exec("insert into t_expenserecord_b (corp_no_,tb_no_,it_,bill_date_,integral_,finish_) values (?,?,?,?,?,?)",
                CORP, "EX001", 1, "2024-03-10", 30, true);
        TestContext.exec("insert into t_expenserecord_b (corp_no_,tb_no_,it_,bill_date_,integral_,finish_) values (?,?,?,?,?,?)",
                CORP, "EX001", 2, "2024-04-02", 20, false);
        // This bill of the other keeper reuses bill number EX001, the customer and a C-EX code,
        // yet its 60 and 25 are expected to stay out of the keeper's books.
        TestContext.exec("insert into t_expenserecord_h (corp_no_,tb_no_,tb_date_,cus_code_,cus_corp_no_,expense_project_,"
                + "expense_standard_ym_,integral_,status_,final_,bill_no_) values (?,'EX001','2024-03-05','C-EX9',?,0,'202403',"
                + "60,1,1,'AR009')",
                OTHER, CUS);
        TestContext.exec("insert into t_expenserecord_b (corp_no_,tb_no_,it_,bill_date_,integral_,finish_) values"
                + " (?,'EX001',1,'2024-03-11',25,1)", OTHER);
        TestContext.exec("insert into charges (CorpNo_,StartYM_,Tcoin_,Status_,AppUser_,AppDate_,UpdateUser_,UpdateDate_)"
                + " values (?,?,?,?,?,now(),?,now())", CUS, 202403, 50, 1, "t", "t");
        // last month's closing row
        TestContext.exec("insert into t_integral_amount (corp_no_,ym_,obj_code_,end_amount_,standard_ym_,standard_amount_,"
                + "next_expense_ym_) values (?,?,?,?,?,?,?)", CORP, "202402", CUS, 10, "202402", 40, "202403");
    }

    /**
     * amount_ is stored as twice the integral, which is why the receivables amount for EX001 is
     * 200.
     */
    private static void header(String tbNo, String date, int project, String standardYM, double integral, int status,
            boolean fin, String billNo) throws Exception {
        TestContext.exec("insert into t_expenserecord_h (corp_no_,tb_no_,tb_date_,cus_code_,cus_corp_no_,expense_project_,"
                + "expense_standard_ym_,amount_,integral_,status_,final_,bill_no_) values (?,?,?,?,?,?,?,?,?,?,?,?)",
                CORP, tbNo, date, "C-" + tbNo, CUS, project, standardYM, integral * 2, integral, status, fin, billNo);
    }

    /**
     * Reads the keeper's ledger row for the given month and customer. An empty result means
     * nothing was written.
     */
    private DataSet ledger(String ym) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from t_integral_amount");
        query.addWhere().eq("corp_no_", CORP).eq("ym_", ym).eq("obj_code_", CUS).build();
        return query.open();
    }

    /**
     * The manager is built fresh for each run, with the customer as part code and both sources.
     * The caller adds the book to run.
     */
    private BatchManager manager() {
        return new BatchManager(handle).setBookMonth("202403").setPartCode(CUS).addSource(new IntegralH())
                .addSource(new IntegralB());
    }

    /**
     * The worked row is: opening 10, added 100 from EX001 (the void EX002 and the other keeper's
     * bill excluded), used 30, and closing 10 + 100 - 30 = 80. The 202403 standard of 50 moves the
     * next charge month to 202404.
     */
    private static void assertLedger(DataSet row) {
        assertEquals(1, row.size());
        assertEquals(10, row.getDouble("init_amount_"), 0.0001);
        assertEquals(100, row.getDouble("add_amount_"), 0.0001);
        assertEquals(30, row.getDouble("finish_amount_"), 0.0001);
        assertEquals(80, row.getDouble("end_amount_"), 0.0001);
        assertEquals("202403", row.getString("standard_ym_"));
        assertEquals(50, row.getDouble("standard_amount_"), 0.0001);
        assertEquals("202404", row.getString("next_expense_ym_"));
    }

    @Test
    void updateAddsTheMonthsMovementsToLastMonthsBalance() throws Exception {
        manager().addBook(new IntegralAmountBook()).execute();
        assertLedger(ledger("202403"));

        // a second run adds the same movements on top of the stored row
        manager().addBook(new IntegralAmountBook()).execute();
        DataSet again = ledger("202403");
        // The second run gives 100 + 100 = 200 added and 80 + 100 - 30 = 150 closing.
        assertEquals(200, again.getDouble("add_amount_"), 0.0001);
        assertEquals(150, again.getDouble("end_amount_"), 0.0001);
    }

    @Test
    void previewUpdateWritesNothing() throws Exception {
        // With preview on, the book still runs but no ledger row is stored.
        manager().setPreviewUpdate(true).addBook(new IntegralAmountBook()).execute();
        assertEquals(0, ledger("202403").size());
    }

    @Test
    void resetRebuildsAWrongRowFromLastMonthAndTheMovements() throws Exception {
        // The stored row is wrong on purpose (5, 999, 1, 1003), so the rebuild must replace every
        // amount rather than add to it.
        TestContext.exec("insert into t_integral_amount (corp_no_,ym_,obj_code_,init_amount_,add_amount_,finish_amount_,"
                + "end_amount_) values (?,?,?,?,?,?,?)", CORP, "202403", CUS, 5, 999, 1, 1003);
        manager().addBook(new IntegralTaskAmountBook()).execute();
        assertLedger(ledger("202403"));
        // a reset twice gives the same row
        manager().addBook(new IntegralTaskAmountBook()).execute();
        assertLedger(ledger("202403"));
    }

    @Test
    void receivablesSourceGivesFinalBilledHeadersOfTheMonth() throws Exception {
        // No part code is set here, so the filter below keeps only the rows whose customer codes
        // come from this test's bills.
        BatchManager manage = new BatchManager(handle).setBookMonth("202403");
        ExpenserecordH source = new ExpenserecordH();
        source.open(manage);
        BookDataList list = new BookDataList();
        source.output(list);
        List<ARAmountData> ours = new ArrayList<>();
        for (IBookData item : list)
            if (item instanceof ARAmountData ar && ar.getCusCode().startsWith("C-EX"))
                ours.add(ar);
        // EX002 has no bill number, so only EX001 goes to the receivables
        assertEquals(1, ours.size());
        ARAmountData data = ours.get(0);
        assertEquals("C-EX001", data.getCusCode());
        // The receivables amount is the header's amount_, 200, not its integral of 100.
        assertEquals(200, data.getAddAmount(), 0.0001);
        assertEquals("CNY", data.getCurrency());
        assertEquals("2024-03-05", data.getDate().getDate());
        assertTrue(data.check());
    }
}

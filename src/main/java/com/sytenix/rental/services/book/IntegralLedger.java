package com.sytenix.rental.services.book;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.book.BatchManager;

/**
 * Rebuilds the integral ledger (t_integral_amount) from the expense bills: each month, from the one
 * given to the current one, is reset and recomputed by {@link IntegralTaskAmountBook} from the
 * effective bills ({@link IntegralH}) and their used lines ({@link IntegralB}), so every month
 * opens with the closing balance of the month before.
 */
public final class IntegralLedger {

    /**
     * Only static methods; no instances.
     */
    private IntegralLedger() {
    }

    /**
     * Runs the books for one month yyyyMM, for the customer corp objCode or, when it is empty, for
     * every one; returns the number of book items the sources gave.
     */
    public static int month(IHandle handle, String yearMonth, String objCode) throws Exception {
        // The source order is the head bills, then their lines, feeding the one book.
        return new BatchManager(handle).setBookMonth(yearMonth)
                .setPartCode(objCode)
                .addSource(new IntegralH())
                .addSource(new IntegralB())
                .addBook(new IntegralTaskAmountBook())
                .execute();
    }

    /**
     * Runs the books for the customer corp objCode from the month of the date given (yyyyMM or a
     * date) through the current month; a month after the current one is run alone.
     */
    public static void rebuild(IHandle handle, String objCode, Datetime from) throws Exception {
        Datetime month = from.toMonthBof();
        String current = new Datetime().getYearMonth();
        // The loop is do-while, so the first month always runs, even when it is after the current
        // month. From 202403 with current 202406, four months run.
        do {
            month(handle, month.getYearMonth(), objCode);
            month = month.inc(Datetime.DateType.Month, 1);
        } while (month.getYearMonth().compareTo(current) <= 0);
    }
}

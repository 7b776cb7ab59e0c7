package com.sytenix.rental.utils;

import cn.cerc.db.core.IHandle;
import cn.cerc.mis.ado.EntityQuery;

import com.sytenix.rental.entity.Charges;

import java.util.Optional;

/**
 * Helpers of the platform expense bills.
 */
public class ExpenseRecordTools {

    /** The charge standard registered for the corp and the starting month yyyyMM. */
    public static Optional<Charges> getCharges(IHandle handle, String corpNo, String yearMonth) {
        // NumberFormatException on a non-numeric yearMonth. The Optional is empty when no standard
        // has that key.
        return EntityQuery.findOne(handle, Charges.class, corpNo, Integer.parseInt(yearMonth));
    }
}

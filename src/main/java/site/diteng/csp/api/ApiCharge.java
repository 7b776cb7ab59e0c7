/*
 * Declares the charge calls, each taking an IHandle and answering with a DataSet. All but
 * accountAdjustment take their input as a single DataRow head, so only that call can be handed
 * rows as well as a head.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The platform's charges: charge standards, payments and their examination, expenses, and client
 * and service bills.
 */
public interface ApiCharge {

    /**
     * Method names keep the case they are written in, with Append next to accountAdjustment, and
     * implementations and callers must use each name exactly as written.
     */
    DataSet Append(IHandle handle, DataRow headIn);

    DataSet ChargesAppend(IHandle handle, DataRow headIn);

    DataSet ChargesDelete(IHandle handle, DataRow headIn);

    DataSet Delete(IHandle handle, DataRow headIn);

    DataSet ExaminePay(IHandle handle, DataRow headIn);

    DataSet ExpenseAppend(IHandle handle, DataRow headIn);

    DataSet ExpenseCancel(IHandle handle, DataRow headIn);

    DataSet ExpenseDelete(IHandle handle, DataRow headIn);

    DataSet ExpenseExamine(IHandle handle, DataRow headIn);

    DataSet ExpenseModify(IHandle handle, DataRow headIn);

    DataSet ExpenseSearch(IHandle handle, DataRow headIn);

    DataSet Maintain(IHandle handle, DataRow headIn);

    DataSet Modify(IHandle handle, DataRow headIn);

    DataSet PayCancel(IHandle handle, DataRow headIn);

    DataSet QueryCharge(IHandle handle, DataRow headIn);

    DataSet SearchPay(IHandle handle, DataRow headIn);

    /**
     * Standard and Standard2 have the same parameters but are separate methods, and each one must
     * be implemented on its own.
     */
    DataSet Standard(IHandle handle, DataRow headIn);

    DataSet Standard2(IHandle handle, DataRow headIn);

    /**
     * The only call here whose input is a whole DataSet rather than a DataRow.
     */
    DataSet accountAdjustment(IHandle handle, DataSet dataIn);

    DataSet clientBill(IHandle handle, DataRow headIn);

    DataSet clientBillDetailE(IHandle handle, DataRow headIn);

    DataSet clientBillDetailP(IHandle handle, DataRow headIn);

    DataSet getChargeList(IHandle handle, DataRow headIn);

    DataSet getOrderMenu(IHandle handle, DataRow headIn);

    DataSet getOurInfoStatus(IHandle handle, DataRow headIn);

    DataSet payDetail(IHandle handle, DataRow headIn);

    DataSet serviceBill(IHandle handle, DataRow headIn);

    DataSet serviceBillDetailE(IHandle handle, DataRow headIn);

    DataSet serviceBillDetailP(IHandle handle, DataRow headIn);

    DataSet updataRemark(IHandle handle, DataRow headIn);

    DataSet urgePayment(IHandle handle, DataRow headIn);
}

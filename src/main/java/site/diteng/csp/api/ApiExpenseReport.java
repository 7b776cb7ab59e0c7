/*
 * Declares three report calls, each taking an IHandle and a DataRow head and returning a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The report of expenses and payments.
 */
public interface ApiExpenseReport {

    DataSet expenseDetail(IHandle handle, DataRow headIn);

    DataSet payDetail(IHandle handle, DataRow headIn);

    DataSet search(IHandle handle, DataRow headIn);
}

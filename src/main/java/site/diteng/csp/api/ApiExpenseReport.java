package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The report of expenses and payments. No class of this program implements them yet.
 */
public interface ApiExpenseReport {

    DataSet expenseDetail(IHandle handle, DataRow headIn);

    DataSet payDetail(IHandle handle, DataRow headIn);

    DataSet search(IHandle handle, DataRow headIn);
}

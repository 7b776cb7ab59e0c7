package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The report of expenses by account.
 */
public interface ApiCorpExpenseReport {

    /**
     * Both methods take the whole request set, not a head row.
     */
    DataSet getEndAmount(IHandle handle, DataSet dataIn);

    DataSet search(IHandle handle, DataSet dataIn);
}

/*
 * Declares services that read and save account options. All but listCorpsBalanceAlert take their
 * fields as a single DataRow; that one takes a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Options of accounts. Implemented in this program by {@code TAppVineOptions}.
 */
public interface ApiVineOptions {

    DataSet GetCorpOptions(IHandle handle, DataRow headIn);

    DataSet getOptionValue(IHandle handle, DataRow headIn);

    DataSet saveOption(IHandle handle, DataRow headIn);

    DataSet getAllowMallShareCorp(IHandle handle, DataRow headIn);

    DataSet listCorpsBalanceAlert(IHandle handle, DataSet dataIn);
}

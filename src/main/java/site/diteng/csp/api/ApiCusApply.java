package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Applications of clients to be connected (客户申请). Implemented in this program by {@code
 * SvrCusApply}.
 */
public interface ApiCusApply {

    /**
     * All four methods take only the head row of the request.
     */
    DataSet apply(IHandle handle, DataRow headIn);

    DataSet search(IHandle handle, DataRow headIn);

    DataSet download(IHandle handle, DataRow headIn);

    DataSet modifyApplyStatus(IHandle handle, DataRow headIn);
}

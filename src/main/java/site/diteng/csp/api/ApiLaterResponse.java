package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Questions waiting for a later answer.
 * Implemented by {@code com.sytenix.menus.services.SvrLaterResponse}.
 */
public interface ApiLaterResponse {

    /**
     * All three methods take the whole request set.
     */
    DataSet download(IHandle handle, DataSet dataIn);

    DataSet laterAnswer(IHandle handle, DataSet dataIn);

    DataSet search(IHandle handle, DataSet dataIn);
}

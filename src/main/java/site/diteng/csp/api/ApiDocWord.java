package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Terms used in the platform's documents.
 * Implemented by {@code com.sytenix.menus.services.SvrDocWord}.
 */
public interface ApiDocWord {

    /**
     * All four methods take only the head row.
     */
    DataSet append(IHandle handle, DataRow headIn);

    DataSet download(IHandle handle, DataRow headIn);

    DataSet modify(IHandle handle, DataRow headIn);

    DataSet search(IHandle handle, DataRow headIn);
}

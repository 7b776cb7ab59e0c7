/*
 * Declares the calls on client applications, each answering with a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.DataValidateException;

/**
 * Client applications of the platform. Implemented in this program by {@code SvrClientManage}.
 */
public interface ApiClientManage {

    DataSet search(IHandle handle, DataRow headIn);

    /**
     * append, modify and checkProject declare the checked DataValidateException, so callers must
     * catch it or pass it on; search and delete do not declare it.
     */
    DataSet append(IHandle handle, DataRow headIn) throws DataValidateException;

    DataSet delete(IHandle handle, DataRow headIn);

    DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException;

    /**
     * Unlike the other calls here, takes a whole DataSet rather than a DataRow head.
     */
    DataSet checkProject(IHandle handle, DataSet dataIn) throws DataValidateException;
}

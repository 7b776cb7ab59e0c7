/*
 * Declares the document calls; most take an IHandle and a DataRow head and answer with a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

import site.diteng.common.admin.other.exception.WorkingException;

/**
 * Documents of menus and modules. Implemented in this program by {@code SvrDocMenu}.
 */
public interface ApiDocMenu {

    DataSet search(IHandle handle, DataRow headIn);

    DataSet searchByCorpNo(IHandle handle, DataRow headIn);

    DataSet download(IHandle handle, DataRow headIn);

    DataSet modify(IHandle handle, DataRow headIn);

    /**
     * The only call here that takes a whole DataSet as its input.
     */
    DataSet batchSave(IHandle handle, DataSet dataIn);

    DataSet publicModify(IHandle handle, DataRow headIn);

    /**
     * Answers with a boolean rather than a DataSet, and is the only call here that declares the
     * checked WorkingException, which callers must catch or pass on.
     */
    boolean modifyStatus(IHandle handle, DataRow headIn) throws WorkingException;

    DataSet append(IHandle handle, DataRow headIn);

    DataSet appendEmpty(IHandle handle, DataRow headIn);

    DataSet query(IHandle handle, DataRow headIn);

    DataSet docTotal(IHandle handle, DataRow headIn);
}

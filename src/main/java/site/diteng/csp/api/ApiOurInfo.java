/*
 * Declares the account calls. DisableOurCode, delete, download, getResource and longUnusedDetail
 * name one account by its corp number, and the rest take a DataSet.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * The platform's accounts (帐套).
 */
public interface ApiOurInfo {

    DataSet Append(IHandle handle, DataSet dataIn);

    DataSet DisableOurCode(IHandle handle, String corpNo);

    DataSet Modify(IHandle handle, DataSet dataIn);

    DataSet batchStop(IHandle handle, DataSet dataIn);

    DataSet delete(IHandle handle, String corpNo);

    DataSet download(IHandle handle, String corpNo);

    DataSet getResource(IHandle handle, String corpNo);

    /**
     * Takes a DataSet, while longUnusedDetail below takes a single corp number.
     */
    DataSet longUnused(IHandle handle, DataSet dataIn);

    DataSet longUnusedDetail(IHandle handle, String corpNo);

    DataSet queryByMobileAndName(IHandle handle, DataSet dataIn);

    DataSet search(IHandle handle, DataSet dataIn);

    DataSet searchStopCorp(IHandle handle, DataSet dataIn);
}

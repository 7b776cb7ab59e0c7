/*
 * Declares four calls on classes; GetIndustryList takes only an IHandle, and the others also take
 * a DataRow head.
 */
package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

/**
 * Product classes of industries.
 */
public interface ApiPartClass {

    DataSet Append(IHandle handle, DataRow headIn);

    DataSet GetIndustryList(IHandle handle);

    DataSet Modify(IHandle handle, DataRow headIn);

    DataSet SearchClass1(IHandle handle, DataRow headIn);
}

// Stand-in for the framework's record holder: a part whose fields read their values from its
// current record (a form's record, or the row a grid is writing).
package cn.cerc.ui.core;

import cn.cerc.db.core.DataRow;

public interface DataSource {

    DataRow current();
}

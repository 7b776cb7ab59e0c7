// Stand-in for the framework's MySQL query, run on MariaDB.
package cn.cerc.db.mysql;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;

public class MysqlQuery extends SqlQuery {

    public MysqlQuery(IHandle handle) {
        super(handle);
    }
}

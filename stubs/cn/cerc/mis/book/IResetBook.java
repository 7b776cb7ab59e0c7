// Stand-in for the framework's book that rebuilds its rows for the month from the enrolled movements.
package cn.cerc.mis.book;

import cn.cerc.db.core.DataException;

public interface IResetBook extends IBook {

    void reset() throws DataException;
}

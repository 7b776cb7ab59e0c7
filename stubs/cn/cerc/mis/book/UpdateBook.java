// Stand-in for the framework's book that adds the enrolled movements to its stored rows.
package cn.cerc.mis.book;

import cn.cerc.db.core.DataException;

public interface UpdateBook extends IBook {

    void update() throws DataException;

    /** True when the book keeps rows per month, so movements after the month are left out. */
    boolean isKnowMonth();
}

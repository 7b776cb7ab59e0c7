// Stand-in for the framework's book data: one dated movement that books enroll.
package cn.cerc.mis.book;

import cn.cerc.db.core.Datetime;

public interface IBookData {

    Datetime getDate();

    void setDate(Datetime date);

    /** False when the data is incomplete and must not be enrolled. */
    boolean check();
}

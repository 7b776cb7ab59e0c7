// Stand-in for the framework's book: takes the movements that concern it and writes its ledger.
package cn.cerc.mis.book;

import cn.cerc.db.core.DataException;

public interface IBook {

    void init(BatchManager manage);

    void ready() throws DataException;

    /** Takes the data when it concerns this book; virtual data lies before the start date. */
    boolean enroll(IBookData bookData, boolean virtual) throws DataException;

    void save() throws DataException;
}

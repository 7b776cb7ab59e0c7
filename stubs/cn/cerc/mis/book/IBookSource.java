// Stand-in for the framework's book source: reads the month's movements and hands them on.
package cn.cerc.mis.book;

public interface IBookSource {

    void open(BatchManager manage);

    void output(BookDataList list) throws Exception;
}

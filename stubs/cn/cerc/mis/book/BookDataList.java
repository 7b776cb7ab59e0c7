// Stand-in for the framework's list that sources fill with book data.
package cn.cerc.mis.book;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookDataList implements Iterable<IBookData> {
    private final List<IBookData> items = new ArrayList<>();

    public void add(IBookData data) {
        items.add(data);
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<IBookData> iterator() {
        return items.iterator();
    }
}

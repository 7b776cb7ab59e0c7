// Stand-in for a MongoDB find result: the documents found, to iterate or take the first of.
package cn.cerc.db.mongo;

import org.bson.Document;

import java.util.Iterator;
import java.util.List;

/**
 * Holds the list that find fetched once, while the MongoDB driver's FindIterable queries again
 * each time it is iterated.
 */
public class FindIterable implements Iterable<Document> {
    private final List<Document> items;

    FindIterable(List<Document> items) {
        this.items = items;
    }

    List<Document> items() {
        return items;
    }

    /** The first document, or null when none was found. */
    public Document first() {
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public Iterator<Document> iterator() {
        return items.iterator();
    }
}

// Stand-in for the framework's ordered set of field definitions of a data set.
package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FieldDefs implements Iterable<FieldMeta> {
    private final Map<String, FieldMeta> items = new LinkedHashMap<>();

    public FieldMeta add(String code) {
        return items.computeIfAbsent(code, FieldMeta::new);
    }

    public FieldMeta get(String code) {
        return items.get(code);
    }

    public List<FieldMeta> getItems() {
        return new ArrayList<>(items.values());
    }

    public List<String> names() {
        return new ArrayList<>(items.keySet());
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    @Override
    public Iterator<FieldMeta> iterator() {
        return items.values().iterator();
    }
}

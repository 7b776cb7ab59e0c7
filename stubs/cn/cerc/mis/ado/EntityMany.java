// Stand-in for the framework's list of entities read from their table with a where clause.
package cn.cerc.mis.ado;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.EntityHelper;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.core.SqlWhere;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class EntityMany<T> implements Iterable<T> {
    private final IHandle handle;
    private final EntityHelper<T> helper;
    private final SqlQuery query;
    private final List<T> items = new ArrayList<>();

    private EntityMany(IHandle handle, Class<T> clazz, Consumer<SqlWhere> consumer) {
        this.handle = handle;
        this.helper = EntityHelper.get(clazz);
        this.query = new SqlQuery(handle);
        query.add("select * from %s", helper.table());
        if (consumer != null) {
            SqlWhere where = query.addWhere();
            consumer.accept(where);
            where.build();
        }
        query.setReadonly(false);
        query.open();
        for (DataRow row : query.records())
            items.add(helper.toEntity(row));
        query.setReadonly(true);
    }

    public static <T> EntityMany<T> open(IHandle handle, Class<T> clazz, Consumer<SqlWhere> consumer) {
        return new EntityMany<>(handle, clazz, consumer);
    }

    public static <T> EntityMany<T> open(IHandle handle, Class<T> clazz) {
        return new EntityMany<>(handle, clazz, null);
    }

    public IHandle handle() {
        return handle;
    }

    /** The records read, as a read-only data set. */
    public DataSet dataSet() {
        query.first();
        return query;
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean isPresent() {
        return !items.isEmpty();
    }

    public T get(int index) {
        return items.get(index);
    }

    public Stream<T> stream() {
        return items.stream();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}

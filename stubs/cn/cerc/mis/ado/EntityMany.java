// Stand-in for the framework's list of entities read from their table by @EntityKey values or a
// where clause; it can insert more and delete them all, writing to the table at once.
package cn.cerc.mis.ado;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.EntityHelper;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.core.SqlText;
import cn.cerc.db.core.SqlWhere;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class EntityMany<T> implements Iterable<T> {
    private final IHandle handle;
    private final EntityHelper<T> helper;
    private final SqlQuery query;
    private final List<T> items = new ArrayList<>();

    private EntityMany(IHandle handle, Class<T> clazz, Consumer<SqlWhere> consumer) {
        this(handle, clazz, buildSql(clazz, consumer));
    }

    private static SqlText buildSql(Class<?> clazz, Consumer<SqlWhere> consumer) {
        SqlWhere where = SqlWhere.create(clazz);
        if (consumer != null)
            consumer.accept(where);
        return where.build();
    }

    private EntityMany(IHandle handle, Class<T> clazz, SqlText sql) {
        this.handle = handle;
        this.helper = EntityHelper.get(clazz);
        this.query = new SqlQuery(handle);
        query.add(sql.text());
        sql.params().forEach(query.sql()::addParam);
        query.setMaximum(sql.maximum());
        query.open();
        for (DataRow row : query.records())
            items.add(link(helper.toEntity(row), row));
        query.setReadonly(true);
    }

    public static <T> EntityMany<T> open(IHandle handle, Class<T> clazz, Consumer<SqlWhere> consumer) {
        return new EntityMany<>(handle, clazz, consumer);
    }

    public static <T> EntityMany<T> open(IHandle handle, Class<T> clazz) {
        return new EntityMany<>(handle, clazz, (Consumer<SqlWhere>) null);
    }

    /** The records the SQL text finds (select * from the class's table ...). */
    public static <T> EntityMany<T> open(IHandle handle, Class<T> clazz, SqlText sql) {
        return new EntityMany<>(handle, clazz, sql);
    }

    /** The records whose key fields equal the values, in the order @EntityKey lists them. */
    public static <T> EntityMany<T> open(IHandle handle, Class<T> clazz, Object... values) {
        EntityHelper<T> helper = EntityHelper.get(clazz);
        return new EntityMany<>(handle, clazz, where -> helper.keyWhere(handle, where, values));
    }

    private T link(T entity, DataRow row) {
        if (entity instanceof CustomEntity custom)
            custom.setHome(item -> post(row, item));
        return entity;
    }

    private void post(DataRow row, Object entity) {
        if (entity instanceof CustomEntity custom)
            custom.onUpdatePost(handle);
        boolean readonly = query.readonly();
        query.setReadonly(false);
        try {
            query.setRecNo(query.records().indexOf(row) + 1);
            query.edit();
            row.loadFromEntity(entity);
            query.post();
        } finally {
            query.setReadonly(readonly);
        }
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

    public <X extends Throwable> EntityMany<T> isEmptyThrow(Supplier<? extends X> supplier) throws X {
        if (isEmpty())
            throw supplier.get();
        return this;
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

    /** Inserts the entities into the table and adds them to the list. */
    public EntityMany<T> insert(Collection<T> entities) {
        boolean readonly = query.readonly();
        query.setReadonly(false);
        try {
            for (T entity : entities) {
                if (entity instanceof CustomEntity custom)
                    custom.onInsertPost(handle);
                query.append();
                DataRow row = query.current();
                row.loadFromEntity(entity);
                query.post();
                helper.toEntity(row, entity);
                items.add(link(entity, row));
            }
        } finally {
            query.setReadonly(readonly);
        }
        return this;
    }

    /** Writes an entity of the list back to its record; any other entity is inserted. */
    public EntityMany<T> post(T entity) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == entity) {
                post(query.records().get(i), entity);
                return this;
            }
        }
        return insert(List.of(entity));
    }

    /** Changes each entity through the consumer and writes it. */
    public EntityMany<T> updateAll(Consumer<T> consumer) {
        for (int i = 0; i < items.size(); i++) {
            T entity = items.get(i);
            consumer.accept(entity);
            post(query.records().get(i), entity);
        }
        return this;
    }

    /** Deletes from the table, and from the list, the entities the predicate accepts. */
    public EntityMany<T> deleteIf(Predicate<T> predicate) {
        boolean readonly = query.readonly();
        query.setReadonly(false);
        try {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (predicate.test(items.get(i))) {
                    query.setRecNo(i + 1);
                    query.delete();
                    items.remove(i);
                }
            }
        } finally {
            query.setReadonly(readonly);
        }
        return this;
    }

    /** Inserts a new entity filled by the consumer and adds it to the list; returns it. */
    public T insert(Consumer<T> consumer) {
        T entity = helper.newEntity();
        consumer.accept(entity);
        insert(List.of(entity));
        return entity;
    }

    /** Deletes every record of the list from the table. */
    public EntityMany<T> deleteAll() {
        boolean readonly = query.readonly();
        query.setReadonly(false);
        try {
            while (query.size() > 0) {
                query.setRecNo(1);
                query.delete();
            }
            items.clear();
        } finally {
            query.setReadonly(readonly);
        }
        return this;
    }
}

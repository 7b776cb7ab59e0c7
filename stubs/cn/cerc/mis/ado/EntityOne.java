// Stand-in for the framework's single entity read by its @EntityKey values or a where clause, which
// it can update, insert when absent, or delete; changes are written to the table at once.
package cn.cerc.mis.ado;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.EntityHelper;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.core.SqlWhere;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class EntityOne<T> {
    private final IHandle handle;
    private final EntityHelper<T> helper;
    private final SqlQuery query;
    private final DataRow keys;

    private EntityOne(IHandle handle, Class<T> clazz, DataRow keys, Consumer<SqlWhere> consumer) {
        this.handle = handle;
        this.helper = EntityHelper.get(clazz);
        this.keys = keys;
        this.query = new SqlQuery(handle);
        query.add("select * from %s", helper.table());
        SqlWhere where = query.addWhere();
        consumer.accept(where);
        where.build();
        query.open();
    }

    /** Opens the record whose key fields equal the values, in the order @EntityKey lists them. */
    public static <T> EntityOne<T> open(IHandle handle, Class<T> clazz, Object... values) {
        EntityHelper<T> helper = EntityHelper.get(clazz);
        return new EntityOne<>(handle, clazz, helper.keyRow(handle, values),
                where -> helper.keyWhere(handle, where, values));
    }

    /** Opens the first record the where clause finds. */
    public static <T> EntityOne<T> open(IHandle handle, Class<T> clazz, Consumer<SqlWhere> consumer) {
        return new EntityOne<>(handle, clazz, null, consumer);
    }

    public boolean isEmpty() {
        return query.size() == 0;
    }

    public boolean isPresent() {
        return !isEmpty();
    }

    /** A new entity holding the record's values, or null when there is none. */
    public T get() {
        if (isEmpty())
            return null;
        query.first();
        T entity = helper.toEntity(query.current());
        if (entity instanceof CustomEntity custom)
            custom.setHome(item -> post(helper.clazz().cast(item)));
        return entity;
    }

    public <X extends Throwable> T getElseThrow(Supplier<? extends X> supplier) throws X {
        if (isEmpty())
            throw supplier.get();
        return get();
    }

    public <X extends Throwable> EntityOne<T> isEmptyThrow(Supplier<? extends X> supplier) throws X {
        if (isEmpty())
            throw supplier.get();
        return this;
    }

    public <X extends Throwable> EntityOne<T> isPresentThrow(Supplier<? extends X> supplier) throws X {
        if (isPresent())
            throw supplier.get();
        return this;
    }

    /** Changes the record through the consumer and writes it; nothing happens when it is absent. */
    public EntityOne<T> update(Consumer<T> consumer) {
        if (isEmpty())
            return this;
        T entity = get();
        consumer.accept(entity);
        post(entity);
        return this;
    }

    /** Writes the entity's values to the record, inserting it when absent. */
    public EntityOne<T> post(T entity) {
        if (isEmpty()) {
            insert(entity);
            return this;
        }
        if (entity instanceof CustomEntity custom)
            custom.onUpdatePost(handle);
        query.first();
        DataRow old = new DataRow().copyValues(query.current());
        query.edit();
        query.current().loadFromEntity(entity);
        query.post();
        EntityHistory.updated(handle, entity, old);
        return this;
    }

    /** When no record was found, fills a new entity (key fields preset) and inserts it; returns the entity. */
    public T orElseInsert(Consumer<T> consumer) {
        if (isPresent())
            return get();
        T entity = keys != null ? helper.toEntity(keys) : helper.newEntity();
        consumer.accept(entity);
        insert(entity);
        return entity;
    }

    private void insert(T entity) {
        if (entity instanceof CustomEntity custom)
            custom.onInsertPost(handle);
        query.append();
        DataRow row = query.current();
        row.loadFromEntity(entity);
        query.post();
        helper.toEntity(row, entity);
        if (entity instanceof CustomEntity custom)
            custom.setHome(item -> post(helper.clazz().cast(item)));
        EntityHistory.inserted(handle, entity);
    }

    /** Deletes the record when there is one. */
    public EntityOne<T> delete() {
        if (isPresent()) {
            query.first();
            DataRow old = new DataRow().copyValues(query.current());
            query.delete();
            EntityHistory.deleted(handle, helper, old);
        }
        return this;
    }

    /** The record read (or inserted), or null when there is none. */
    public DataRow current() {
        query.first();
        return query.current();
    }

    /** The record as a data set, with the cursor on it. */
    public DataSet dataSet() {
        query.first();
        return query;
    }
}

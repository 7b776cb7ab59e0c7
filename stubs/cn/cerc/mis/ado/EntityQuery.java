// Stand-in for the framework's entity lookups by the fields of the class's @EntityKey.
package cn.cerc.mis.ado;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;

import java.util.Optional;
import java.util.function.Consumer;

public class EntityQuery {

    /** The entity whose key fields equal the values, in the order @EntityKey lists them. */
    public static <T> Optional<T> findOne(IHandle handle, Class<T> clazz, Object... values) {
        EntityMany<T> many = EntityMany.open(handle, clazz, values);
        return many.isEmpty() ? Optional.empty() : Optional.of(many.get(0));
    }

    /** The entities whose key fields equal the values given (a leading part of the key). */
    public static <T> EntityMany<T> findMany(IHandle handle, Class<T> clazz, Object... values) {
        return EntityMany.open(handle, clazz, values);
    }

    /** The records the where clause finds, as a data set. */
    public static <T> DataSet findDataSet(IHandle handle, Class<T> clazz, Consumer<SqlWhere> consumer) {
        DataSet dataSet = EntityMany.open(handle, clazz, consumer).dataSet();
        dataSet.setReadonly(false);
        return dataSet;
    }

    /** Every record of the class's table (of the handle's corp when its key says so), for lookups by key. */
    public static <T> BatchCache<T> findBatch(IHandle handle, Class<T> clazz) {
        return new BatchCache<>(handle, clazz);
    }
}

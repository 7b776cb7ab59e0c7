// Stand-in for the framework's entity lookups by the fields of the class's @EntityKey.
package cn.cerc.mis.ado;

import cn.cerc.db.core.EntityHelper;
import cn.cerc.db.core.IHandle;

import java.util.Optional;

public class EntityQuery {

    /** The entity whose key fields equal the values, in the order @EntityKey lists them. */
    public static <T> Optional<T> findOne(IHandle handle, Class<T> clazz, Object... values) {
        String[] keys = EntityHelper.get(clazz).keyFields();
        EntityMany<T> many = EntityMany.open(handle, clazz, where -> {
            for (int i = 0; i < values.length && i < keys.length; i++)
                where.eq(keys[i], values[i]);
        });
        return many.isEmpty() ? Optional.empty() : Optional.of(many.get(0));
    }
}

// Stand-in for the framework's batch of entities read once and looked up by their key values.
package cn.cerc.mis.ado;

import cn.cerc.db.core.EntityHelper;
import cn.cerc.db.core.IHandle;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class BatchCache<T> {
    private final Map<String, T> items = new HashMap<>();

    BatchCache(IHandle handle, Class<T> clazz) {
        EntityHelper<T> helper = EntityHelper.get(clazz);
        String[] keys = helper.keyFields();
        int start = helper.corpNo() ? 1 : 0;
        EntityMany<T> many = EntityMany.open(handle, clazz, new Object[0]);
        for (T entity : many) {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < keys.length; i++) {
                Field field = helper.fields().get(keys[i]);
                try {
                    Object value = field == null ? null : field.get(entity);
                    if (i > start)
                        sb.append('\u0001');
                    sb.append(value instanceof Enum<?> e ? e.ordinal() : value);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            items.putIfAbsent(sb.toString(), entity);
        }
    }

    private static String key(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append('\u0001');
            sb.append(values[i] instanceof Enum<?> e ? e.ordinal() : values[i]);
        }
        return sb.toString();
    }

    /** The getter's value of the entity with that key, or the key itself when there is none. */
    public String getOrDefault(Function<T, String> getter, String key) {
        T entity = items.get(key(key));
        return entity == null ? key : getter.apply(entity);
    }
}

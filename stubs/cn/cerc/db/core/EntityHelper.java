// Stand-in for the framework's entity reflection: table name, mapped fields, id and key fields.
// A field is stored in the column of the same name; @Table names the table.
package cn.cerc.db.core;

import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityHelper<T> {
    private static final Map<Class<?>, EntityHelper<?>> items = new ConcurrentHashMap<>();
    private final Class<T> clazz;
    private final String table;
    private final Map<String, Field> fields = new LinkedHashMap<>();
    private String idFieldCode;
    private final String[] keyFields;
    private final boolean corpNo;

    private EntityHelper(Class<T> clazz) {
        this.clazz = clazz;
        Table t = null;
        for (Class<?> c = clazz; t == null && c != null; c = c.getSuperclass())
            t = c.getAnnotation(Table.class);
        this.table = t != null && !t.name().isEmpty() ? t.name() : clazz.getSimpleName();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)
                        || field.isAnnotationPresent(jakarta.persistence.Transient.class))
                    continue;
                if (fields.containsKey(field.getName()))
                    continue;
                field.setAccessible(true);
                fields.put(field.getName(), field);
                if (field.isAnnotationPresent(Id.class))
                    idFieldCode = field.getName();
            }
        }
        EntityKey key = null;
        for (Class<?> c = clazz; key == null && c != null; c = c.getSuperclass())
            key = c.getAnnotation(EntityKey.class);
        this.keyFields = key != null ? key.fields() : (idFieldCode != null ? new String[] { idFieldCode } : new String[0]);
        this.corpNo = key != null && key.corpNo();
    }

    @SuppressWarnings("unchecked")
    public static <T> EntityHelper<T> get(Class<T> clazz) {
        return (EntityHelper<T>) items.computeIfAbsent(clazz, EntityHelper::new);
    }

    public Class<T> clazz() {
        return clazz;
    }

    public String table() {
        return table;
    }

    public Map<String, Field> fields() {
        return fields;
    }

    public String idFieldCode() {
        return idFieldCode;
    }

    public String[] keyFields() {
        return keyFields;
    }

    /** True when the first key field holds the corp no of the handle. */
    public boolean corpNo() {
        return corpNo;
    }

    /**
     * Adds to the where clause the key fields equal to the values, in the order @EntityKey lists
     * them; with corpNo the first key field takes the handle's corp no.
     */
    public SqlWhere keyWhere(IHandle handle, SqlWhere where, Object... values) {
        int k = 0;
        if (corpNo && keyFields.length > 0)
            where.eq(keyFields[k++], handle.getCorpNo());
        for (int i = 0; i < values.length && k < keyFields.length; i++)
            where.eq(keyFields[k++], values[i]);
        return where;
    }

    /** The key fields and values keyWhere matches on, as a row. */
    public DataRow keyRow(IHandle handle, Object... values) {
        DataRow row = new DataRow();
        int k = 0;
        if (corpNo && keyFields.length > 0)
            row.setValue(keyFields[k++], handle.getCorpNo());
        for (int i = 0; i < values.length && k < keyFields.length; i++)
            row.setValue(keyFields[k++], values[i]);
        return row;
    }

    public T newEntity() {
        try {
            var constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Copies the row's values into a new entity, converting each to the field's type. */
    public T toEntity(DataRow row) {
        return toEntity(row, newEntity());
    }

    /** Copies the row's values into the given entity, for the fields the row holds. */
    public T toEntity(DataRow row, T entity) {
        for (Field field : fields.values()) {
            if (!row.exists(field.getName()))
                continue;
            try {
                field.set(entity, convert(row, field.getName(), field.getType()));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return entity;
    }

    /** Writes every mapped field of the entity into the row. */
    public void toRow(Object entity, DataRow row) {
        for (Field field : fields.values()) {
            try {
                row.setValue(field.getName(), field.get(entity));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static Object convert(DataRow row, String code, Class<?> type) {
        Object value = row.getValue(code);
        if (value == null)
            return type.isPrimitive() ? convertPrimitive(row, code, type) : null;
        if (type == String.class)
            return row.getString(code);
        if (type == Integer.class || type == int.class)
            return row.getInt(code);
        if (type == Long.class || type == long.class)
            return row.getLong(code);
        if (type == Double.class || type == double.class)
            return row.getDouble(code);
        if (type == Float.class || type == float.class)
            return (float) row.getDouble(code);
        if (type == Boolean.class || type == boolean.class)
            return row.getBoolean(code);
        if (type == FastDate.class)
            return row.getFastDate(code);
        if (type == Datetime.class)
            return row.getDatetime(code);
        if (type.isEnum())
            return row.getEnum(code, (Class<Enum>) type);
        if (type.isInstance(value))
            return value;
        return value;
    }

    private static Object convertPrimitive(DataRow row, String code, Class<?> type) {
        if (type == boolean.class)
            return false;
        if (type == int.class)
            return 0;
        if (type == long.class)
            return 0L;
        if (type == float.class)
            return 0f;
        return 0d;
    }
}

// Stand-in for the framework's record: ordered field values with typed getters and a row state.
package cn.cerc.db.core;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class DataRow {
    private final Map<String, Object> items = new LinkedHashMap<>();
    private final FieldDefs fields;
    private DataSet dataSet;
    private DataRowState state = DataRowState.None;
    private Map<String, Object> history;
    private boolean readonly = false;

    public DataRow() {
        this.fields = new FieldDefs();
    }

    public DataRow(DataSet dataSet) {
        this.dataSet = dataSet;
        this.fields = dataSet.fields();
    }

    DataRow(FieldDefs fields) {
        this.fields = fields;
    }

    /** Builds a row from field and value pairs: of("a", 1, "b", "x"). */
    public static DataRow of(Object... args) {
        if (args.length % 2 != 0)
            throw new IllegalArgumentException("DataRow.of takes field and value pairs");
        DataRow row = new DataRow();
        for (int i = 0; i < args.length; i += 2)
            row.setValue((String) args[i], args[i + 1]);
        return row;
    }

    /** The data set the row belongs to; a row of none (a form's row, a head) gives a new one holding its values in the head. */
    public DataSet dataSet() {
        return dataSet != null ? dataSet : toDataSet();
    }

    public FieldDefs fields() {
        return fields;
    }

    public DataRowState state() {
        return state;
    }

    public DataRow setState(DataRowState state) {
        if (state == DataRowState.Update && this.state == DataRowState.None)
            history = new LinkedHashMap<>(items);
        if (state == DataRowState.None)
            history = null;
        this.state = state;
        return this;
    }

    /** The values the row had when editing began (empty unless in Update state). */
    public Map<String, Object> history() {
        return history == null ? Map.of() : history;
    }

    public DataRow setReadonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    public Map<String, Object> items() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public boolean exists(String field) {
        return items.containsKey(field);
    }

    public DataRow setValue(String field, Object value) {
        if (readonly || (dataSet != null && dataSet.readonly()))
            throw new UnsupportedOperationException("the data set is read only: " + field);
        fields.add(field);
        items.put(field, normalize(value));
        return this;
    }

    static Object normalize(Object value) {
        if (value instanceof Optional<?> opt)
            value = opt.orElse(null);
        if (value instanceof Enum<?> e)
            return e.ordinal();
        if (value instanceof java.sql.Timestamp ts)
            return new Datetime(ts.toLocalDateTime());
        if (value instanceof java.sql.Date d)
            return new FastDate(d.toLocalDate());
        if (value instanceof LocalDateTime ldt)
            return new Datetime(ldt);
        if (value instanceof LocalDate ld)
            return new FastDate(ld);
        if (value instanceof java.util.Date d && !(value instanceof java.sql.Time))
            return new Datetime(d);
        if (value instanceof BigDecimal bd)
            return bd.scale() <= 0 && bd.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) < 0 ? (Object) bd.longValue()
                    : (Object) bd.doubleValue();
        if (value instanceof BigInteger bi)
            return bi.longValue();
        if (value instanceof Float f)
            return f.doubleValue();
        if (value instanceof Short s)
            return s.intValue();
        if (value instanceof Byte b)
            return b.intValue();
        return value;
    }

    public Object getValue(String field) {
        return items.get(field);
    }

    public boolean hasValue(String field) {
        Object value = items.get(field);
        return value != null && !"".equals(value);
    }

    public String getString(String field) {
        Object value = items.get(field);
        if (value == null)
            return "";
        if (value instanceof Double d && d == Math.rint(d) && !Double.isInfinite(d))
            return String.valueOf(d.longValue());
        return value.toString();
    }

    public int getInt(String field) {
        return (int) getLong(field);
    }

    public long getLong(String field) {
        Object value = items.get(field);
        if (value == null)
            return 0;
        if (value instanceof Number n)
            return n.longValue();
        if (value instanceof Boolean b)
            return b ? 1 : 0;
        String text = value.toString().trim();
        if (text.isEmpty())
            return 0;
        return text.contains(".") ? (long) Double.parseDouble(text) : Long.parseLong(text);
    }

    public double getDouble(String field) {
        Object value = items.get(field);
        if (value == null)
            return 0;
        if (value instanceof Number n)
            return n.doubleValue();
        if (value instanceof Boolean b)
            return b ? 1 : 0;
        String text = value.toString().trim();
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    public boolean getBoolean(String field) {
        Object value = items.get(field);
        if (value == null)
            return false;
        if (value instanceof Boolean b)
            return b;
        if (value instanceof Number n)
            return n.doubleValue() != 0;
        String text = value.toString().trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text) || "on".equalsIgnoreCase(text);
    }

    /** The field as a moment; an absent or empty value gives the empty Datetime. */
    public Datetime getDatetime(String field) {
        Object value = items.get(field);
        if (value instanceof Datetime dt)
            return dt;
        if (value == null || value.toString().isBlank())
            return Datetime.EMPTY;
        if (value instanceof Number n)
            return new Datetime(n.longValue());
        return new Datetime(value.toString());
    }

    public FastDate getFastDate(String field) {
        Datetime value = getDatetime(field);
        return value.isEmpty() ? FastDate.EMPTY : value.toFastDate();
    }

    /**
     * Reads an ordinal (an absent or empty value counting as 0, as getInt does) or a constant name;
     * null when no constant has it.
     */
    public <T extends Enum<T>> T getEnum(String field, Class<T> clazz) {
        Object value = items.get(field);
        T[] values = clazz.getEnumConstants();
        String text = value == null ? "" : value.toString().trim();
        if (value instanceof Number || text.isEmpty() || text.matches("-?\\d+")) {
            long ordinal = getLong(field);
            return ordinal >= 0 && ordinal < values.length ? values[(int) ordinal] : null;
        }
        for (T item : values)
            if (item.name().equals(text))
                return item;
        return null;
    }

    /** Copies the given fields (all when none given) from the source row. */
    public DataRow copyValues(DataRow source, String... fields) {
        if (fields == null || fields.length == 0) {
            for (Map.Entry<String, Object> e : source.items.entrySet())
                setValue(e.getKey(), e.getValue());
        } else {
            for (String field : fields)
                setValue(field, source.getValue(field));
        }
        return this;
    }

    /** A data set whose head holds this row's values. */
    public DataSet toDataSet() {
        DataSet ds = new DataSet();
        ds.head().copyValues(this);
        return ds;
    }

    public <T> T asEntity(Class<T> clazz) {
        return EntityHelper.get(clazz).toEntity(this);
    }

    public DataRow loadFromEntity(Object entity) {
        EntityHelper.get(entity.getClass()).toRow(entity, this);
        return this;
    }

    public String json() {
        return DataSet.toJsonMap(items);
    }

    /** Sets the fields of a JSON object; nested objects and arrays are kept as their JSON text. */
    public DataRow setJson(String json) {
        return copyValues(DataSet.fromJson("{\"head\":" + json + "}").head());
    }

    @Override
    public String toString() {
        return json();
    }
}

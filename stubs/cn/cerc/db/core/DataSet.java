// Stand-in for the framework's data set: a head row, records with a cursor, field definitions,
// and the state and message a service returns.
package cn.cerc.db.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<DataRow> {
    private static final ObjectMapper mapper = new ObjectMapper();
    private final FieldDefs fields = new FieldDefs();
    private final List<DataRow> records = new ArrayList<>();
    private DataRow head;
    private int recNo = 0;
    private int fetchNo = -1;
    private int state = 0;
    private String message;
    private boolean readonly = false;
    private boolean meta = false;

    public FieldDefs fields() {
        return fields;
    }

    public DataRow head() {
        if (head == null)
            head = new DataRow();
        return head;
    }

    public List<DataRow> records() {
        return records;
    }

    @Override
    public Iterator<DataRow> iterator() {
        return records.iterator();
    }

    public int size() {
        return records.size();
    }

    public boolean readonly() {
        return readonly;
    }

    public DataSet setReadonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    /** With meta on, the JSON form carries the display names of the fields too. */
    public DataSet setMeta(boolean meta) {
        this.meta = meta;
        return this;
    }

    // ---- cursor ----

    public int recNo() {
        return recNo;
    }

    public DataSet setRecNo(int recNo) {
        this.recNo = recNo;
        return this;
    }

    /** The record under the cursor, or null before the first and after the last. */
    public DataRow current() {
        if (recNo < 1 || recNo > records.size())
            return null;
        return records.get(recNo - 1);
    }

    public boolean first() {
        fetchNo = -1;
        recNo = records.isEmpty() ? 0 : 1;
        return recNo > 0;
    }

    public boolean next() {
        if (recNo <= records.size())
            recNo++;
        return recNo <= records.size();
    }

    public boolean eof() {
        return records.isEmpty() || recNo > records.size();
    }

    /** Moves to each record in turn, from the first after open or first(); false past the last. */
    public boolean fetch() {
        fetchNo++;
        if (fetchNo < records.size()) {
            recNo = fetchNo + 1;
            return true;
        }
        recNo = records.size() + 1;
        fetchNo = records.size();
        return false;
    }

    /** Moves to the first record whose fields (separated by ;) equal the values. */
    public boolean locate(String fieldNames, Object... values) {
        String[] names = fieldNames.split(";");
        if (names.length != values.length)
            throw new IllegalArgumentException("locate: fields and values differ in number");
        for (int i = 0; i < records.size(); i++) {
            if (matches(records.get(i), names, values)) {
                recNo = i + 1;
                return true;
            }
        }
        return false;
    }

    /** The first record whose fields equal the values, without moving the cursor. */
    public DataRow lookup(String fieldNames, Object... values) {
        String[] names = fieldNames.split(";");
        for (DataRow row : records)
            if (matches(row, names, values))
                return row;
        return null;
    }

    private static boolean matches(DataRow row, String[] names, Object[] values) {
        for (int j = 0; j < names.length; j++) {
            Object a = row.getValue(names[j]);
            Object b = DataRow.normalize(values[j]);
            if (a instanceof Number na && b instanceof Number nb) {
                if (na.doubleValue() != nb.doubleValue())
                    return false;
            } else if (!String.valueOf(a == null ? "" : a).equals(String.valueOf(b == null ? "" : b)))
                return false;
        }
        return true;
    }

    // ---- editing ----

    protected DataRow newRow() {
        return new DataRow(this);
    }

    public DataSet append() {
        beforeMove();
        DataRow row = newRow();
        row.setState(DataRowState.Insert);
        records.add(row);
        recNo = records.size();
        return this;
    }

    /** Appends a record and returns it. */
    public DataRow createDataRow() {
        append();
        return current();
    }

    public DataSet edit() {
        beforeMove();
        DataRow row = current();
        if (row == null)
            throw new IllegalStateException("edit: no current record");
        if (row.state() == DataRowState.None)
            row.setState(DataRowState.Update);
        return this;
    }

    /** Ends the edit of the current record; data sets kept in a database write it here. */
    public DataSet post() {
        DataRow row = current();
        if (row != null && row.state() != DataRowState.None)
            onPost(row);
        return this;
    }

    protected void onPost(DataRow row) {
        row.setState(DataRowState.None);
    }

    /** Called before the cursor leaves a record being edited. */
    protected void beforeMove() {
    }

    public DataSet delete() {
        DataRow row = current();
        if (row == null)
            throw new IllegalStateException("delete: no current record");
        records.remove(recNo - 1);
        onDelete(row);
        if (fetchNo >= recNo - 1)
            fetchNo--;
        if (recNo > records.size())
            recNo = records.size();
        return this;
    }

    protected void onDelete(DataRow row) {
    }

    /**
     * Sorts the records by the fields, each optionally followed by " desc" (a single text may also
     * list them separated by commas); numbers compare by value, other values as text.
     */
    public DataSet setSort(String... fields) {
        List<String> items = new ArrayList<>();
        for (String field : fields)
            for (String part : field.split(","))
                if (!part.isBlank())
                    items.add(part.trim());
        java.util.Comparator<DataRow> comparator = (a, b) -> 0;
        for (String item : items) {
            String[] words = item.split("\\s+");
            String code = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            java.util.Comparator<DataRow> one = (a, b) -> compareValues(a.getValue(code), b.getValue(code));
            comparator = comparator.thenComparing(desc ? one.reversed() : one);
        }
        records.sort(comparator);
        first();
        return this;
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number na && b instanceof Number nb)
            return Double.compare(na.doubleValue(), nb.doubleValue());
        if (a instanceof Boolean ba && b instanceof Boolean bb)
            return Boolean.compare(ba, bb);
        if (a instanceof Datetime da && b instanceof Datetime db)
            return da.compareTo(db);
        return a.toString().compareTo(b.toString());
    }

    /** Data sets kept in a database stop writing changes back; a plain one has nothing to stop. */
    public DataSet disableStorage() {
        return this;
    }

    /** The records as a map from one field's text to another's, in record order. */
    public java.util.LinkedHashMap<String, String> toMap(String keyField, String valueField) {
        java.util.LinkedHashMap<String, String> items = new java.util.LinkedHashMap<>();
        for (DataRow row : records)
            items.put(row.getString(keyField), row.getString(valueField));
        return items;
    }

    /** A collector that appends a record per item, filled by the consumer. */
    public static <T> java.util.stream.Collector<T, ?, DataSet> toDataSet(
            java.util.function.BiConsumer<DataRow, T> consumer) {
        return java.util.stream.Collector.of(DataSet::new, (ds, item) -> {
            ds.append();
            consumer.accept(ds.current(), item);
            ds.post();
        }, (a, b) -> a.appendDataSet(b), ds -> {
            ds.first();
            return ds;
        });
    }

    public DataSet clear() {
        records.clear();
        recNo = 0;
        fetchNo = -1;
        return this;
    }

    public DataSet setValue(String field, Object value) {
        DataRow row = current();
        if (row == null)
            throw new IllegalStateException("setValue: no current record for " + field);
        row.setValue(field, value);
        return this;
    }

    public DataSet appendDataSet(DataSet source) {
        for (DataRow src : source.records) {
            append();
            current().copyValues(src);
            post();
        }
        return this;
    }

    /** Copies the given fields (all when none given) of the source row into the current record. */
    public DataSet copyRecord(DataRow source, String... fields) {
        current().copyValues(source, fields);
        return this;
    }

    // ---- reading the current record ----

    private DataRow row() {
        DataRow row = current();
        return row == null ? new DataRow(fields) : row;
    }

    public Object getValue(String field) {
        return row().getValue(field);
    }

    public boolean hasValue(String field) {
        return row().hasValue(field);
    }

    public String getString(String field) {
        return row().getString(field);
    }

    public int getInt(String field) {
        return row().getInt(field);
    }

    public long getLong(String field) {
        return row().getLong(field);
    }

    public double getDouble(String field) {
        return row().getDouble(field);
    }

    public boolean getBoolean(String field) {
        return row().getBoolean(field);
    }

    public Datetime getDatetime(String field) {
        return row().getDatetime(field);
    }

    public FastDate getFastDate(String field) {
        return row().getFastDate(field);
    }

    public <T extends Enum<T>> T getEnum(String field, Class<T> clazz) {
        return row().getEnum(field, clazz);
    }

    // ---- result of a service ----

    public DataSet setState(int state) {
        this.state = state;
        return this;
    }

    public String message() {
        return message == null ? "" : message;
    }

    public DataSet setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isOk() {
        return state > 0;
    }

    public boolean isFail() {
        return state <= 0;
    }

    /** This data set when it holds a success; a failure is thrown with its message. */
    public DataSet elseThrow() throws cn.cerc.mis.client.ServiceExecuteException {
        if (isFail())
            throw new cn.cerc.mis.client.ServiceExecuteException(message());
        return this;
    }

    /** Like isFail(); on failure the message is handed to the consumer first. */
    public boolean isFail(java.util.function.Consumer<String> consumer) {
        if (isFail())
            consumer.accept(message());
        return isFail();
    }

    public DataSet setOk() {
        return setState(1);
    }

    public DataSet setError() {
        return setState(0);
    }

    // ---- JSON ----

    static String toJsonMap(Map<String, Object> items) {
        ObjectNode node = mapper.createObjectNode();
        items.forEach((k, v) -> node.set(k, toNode(v)));
        return node.toString();
    }

    private static JsonNode toNode(Object value) {
        if (value == null)
            return mapper.nullNode();
        if (value instanceof Datetime || value instanceof Enum<?>)
            return mapper.getNodeFactory().textNode(value.toString());
        return mapper.valueToTree(value);
    }

    private static Object fromNode(JsonNode node) {
        if (node == null || node.isNull())
            return null;
        if (node.isBoolean())
            return node.booleanValue();
        if (node.isIntegralNumber())
            return node.canConvertToInt() ? (Object) node.intValue() : (Object) node.longValue();
        if (node.isNumber())
            return node.doubleValue();
        if (node.isTextual())
            return node.textValue();
        return node.toString();
    }

    public String json() {
        ObjectNode root = mapper.createObjectNode();
        root.put("state", state);
        if (message != null)
            root.put("message", message);
        if (head != null && head.size() > 0) {
            ObjectNode h = root.putObject("head");
            head.items().forEach((k, v) -> h.set(k, toNode(v)));
        }
        if (!records.isEmpty()) {
            List<String> names = fields.names();
            ArrayNode f = root.putArray("fields");
            names.forEach(f::add);
            if (meta) {
                ObjectNode m = root.putObject("meta");
                for (FieldMeta field : fields)
                    m.put(field.code(), field.getName());
            }
            ArrayNode body = root.putArray("body");
            for (DataRow row : records) {
                ArrayNode r = body.addArray();
                for (String name : names)
                    r.add(toNode(row.getValue(name)));
            }
        }
        return root.toString();
    }

    public DataSet setJson(String json) {
        clear();
        fields.clear();
        head = null;
        if (json == null || json.isBlank())
            return this;
        try {
            JsonNode root = mapper.readTree(json);
            state = root.path("state").asInt(0);
            message = root.has("message") ? root.get("message").asText() : null;
            if (root.has("head"))
                root.get("head").properties().forEach(e -> head().setValue(e.getKey(), fromNode(e.getValue())));
            if (root.has("fields")) {
                List<String> names = new ArrayList<>();
                root.get("fields").forEach(n -> names.add(n.asText()));
                names.forEach(fields::add);
                if (root.has("meta")) {
                    meta = true;
                    root.get("meta").properties().forEach(e -> fields.add(e.getKey()).setName(e.getValue().asText()));
                }
                for (JsonNode r : root.path("body")) {
                    DataRow row = newRow();
                    for (int i = 0; i < names.size(); i++)
                        row.setValue(names.get(i), fromNode(r.get(i)));
                    records.add(row);
                }
            }
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            throw new RuntimeException(e);
        }
        first();
        return this;
    }

    public static DataSet fromJson(String json) {
        return new DataSet().setJson(json);
    }

    @Override
    public String toString() {
        return json();
    }
}

// Stand-in for the framework's grid layout of a data set: the fields shown (read-only unless set
// otherwise), their titles and their text callbacks; written by UIGridView.
package cn.cerc.ui.grid;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.ui.core.HtmlWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class UIDataStyle {
    /** The field code of the row number column. */
    public static final String IT = "_it_";
    private DataSet dataSet;
    private final List<FieldStyle> fields = new ArrayList<>();

    public UIDataStyle setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public DataSet dataSet() {
        return dataSet;
    }

    public List<FieldStyle> getFields() {
        return fields;
    }

    /** Adds the row number column. */
    public FieldStyle addFieldIt() {
        return addField(IT).setName(Lang.as("序"));
    }

    public FieldStyle addField(String code) {
        FieldStyle field = new FieldStyle(code);
        fields.add(field);
        return field;
    }

    /** Codes of the fields that are edited in the grid. */
    public List<String> getEditFields() {
        List<String> result = new ArrayList<>();
        for (FieldStyle field : fields) {
            if (!field.isReadonly())
                result.add(field.getCode());
        }
        return result;
    }

    /** A text callback showing the name of the enum constant whose ordinal is stored. */
    public <T extends Enum<T>> Function<FieldData, String> getEnum(Class<T> clazz) {
        return data -> {
            T value = data.source().getEnum(data.getCode(), clazz);
            return value == null ? "" : value.name();
        };
    }

    public static class FieldStyle {
        private final String code;
        private String name;
        private boolean readonly = true;
        private Function<FieldData, String> onGetText;

        public FieldStyle(String code) {
            this.code = code;
            this.name = code;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public FieldStyle setName(String name) {
            this.name = name;
            return this;
        }

        public boolean isReadonly() {
            return readonly;
        }

        public FieldStyle setReadonly(boolean readonly) {
            this.readonly = readonly;
            return this;
        }

        /** The callback giving the cell's HTML for a record. */
        public FieldStyle onGetText(Function<FieldData, String> onGetText) {
            this.onGetText = onGetText;
            return this;
        }

        /** The HTML of the cell for the record. */
        public String getText(DataRow row) {
            FieldData data = new FieldData(row, code);
            if (onGetText != null)
                return onGetText.apply(data);
            if (IT.equals(code))
                return String.valueOf(row.dataSet() == null ? 0 : row.dataSet().records().indexOf(row) + 1);
            return HtmlWriter.escape(data.getString());
        }
    }

    /** A field of a record, handed to the text callbacks. */
    public static class FieldData {
        private final DataRow source;
        private final String code;

        public FieldData(DataRow source, String code) {
            this.source = source;
            this.code = code;
        }

        public DataRow source() {
            return source;
        }

        public String getCode() {
            return code;
        }

        public String getString() {
            return source.getString(code);
        }

        public boolean getBoolean() {
            return source.getBoolean(code);
        }
    }
}

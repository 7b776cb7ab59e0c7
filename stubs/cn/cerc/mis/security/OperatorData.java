// Stand-in for the framework's operator data: a permission code and the operations asked for or
// granted on it, written as "code" or "code[insert,update,...]".
package cn.cerc.mis.security;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class OperatorData {
    private static final String INSERT = "insert";
    private static final String UPDATE = "update";
    private static final String DELETE = "delete";
    private static final String FINISH = "finish";
    private static final String CANCEL = "cancel";
    private static final String NULLIFY = "nullify";
    private static final String REPORT = "report";
    private static final String EXPORT = "export";
    private static final String DESIGN = "design";
    private final String code;
    private final boolean execute;
    private final Set<String> operators = new LinkedHashSet<>();

    /** The right to run the code, with no other operation. */
    public OperatorData(String code) {
        this(code, true);
    }

    /** Without execute the data grants nothing and is written as an empty text. */
    public OperatorData(String code, boolean execute) {
        this.code = code == null ? "" : code;
        this.execute = execute;
    }

    /** Reads "code" or "code[op,op]". */
    public static OperatorData parse(String text) {
        String value = text.trim();
        int start = value.indexOf('[');
        if (start < 0 || !value.endsWith("]"))
            return new OperatorData(value);
        OperatorData data = new OperatorData(value.substring(0, start).trim());
        for (String item : value.substring(start + 1, value.length() - 1).split(","))
            if (!item.isBlank())
                data.operators.add(item.trim());
        return data;
    }

    public String getCode() {
        return code;
    }

    public Set<String> getOperators() {
        return operators;
    }

    private OperatorData set(String operator, boolean value) {
        if (value)
            operators.add(operator);
        else
            operators.remove(operator);
        return this;
    }

    public OperatorData insert(boolean value) {
        return set(INSERT, value);
    }

    public OperatorData update(boolean value) {
        return set(UPDATE, value);
    }

    public OperatorData delete(boolean value) {
        return set(DELETE, value);
    }

    public OperatorData finish(boolean value) {
        return set(FINISH, value);
    }

    public OperatorData cancel(boolean value) {
        return set(CANCEL, value);
    }

    public OperatorData nullify(boolean value) {
        return set(NULLIFY, value);
    }

    public OperatorData report(boolean value) {
        return set(REPORT, value);
    }

    public OperatorData export(boolean value) {
        return set(EXPORT, value);
    }

    public OperatorData design(boolean value) {
        return set(DESIGN, value);
    }

    @Override
    public String toString() {
        if (!execute)
            return "";
        if (operators.isEmpty())
            return code;
        List<String> items = new ArrayList<>(operators);
        return code + "[" + String.join(",", items) + "]";
    }
}

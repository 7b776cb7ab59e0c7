package site.diteng.common.admin.entity;

/**
 * An option of a company as a page lists it: its code, its title and its current value.
 */
public class VineOptionRecord {
    /**
     * The code and name are fixed at construction, and only the value changes. setValue returns
     * this, so a record can be built and filled in one expression.
     */
    private final String code;
    private final String name;
    private String value;

    public VineOptionRecord(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public VineOptionRecord setValue(String value) {
        this.value = value;
        return this;
    }
}

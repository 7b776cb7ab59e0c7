// Stand-in for the framework's field definition: code and display name.
package cn.cerc.db.core;

public class FieldMeta {
    private final String code;
    private String name;

    public FieldMeta(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name == null ? code : name;
    }

    public FieldMeta setName(String name) {
        this.name = name;
        return this;
    }
}

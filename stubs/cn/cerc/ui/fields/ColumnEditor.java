// Stand-in for the framework's cell editor of a grid column: the script run when a cell is changed
// (the script is not shipped).
package cn.cerc.ui.fields;

public class ColumnEditor {
    private String onUpdate;

    public String getOnUpdate() {
        return onUpdate;
    }

    public ColumnEditor setOnUpdate(String onUpdate) {
        this.onUpdate = onUpdate;
        return this;
    }
}

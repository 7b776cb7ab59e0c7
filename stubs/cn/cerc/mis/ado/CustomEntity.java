// Stand-in for the framework's base entity, with the hooks run before a record is inserted or updated,
// and post() that writes an entity read through EntityOne or EntityMany back to its record.
package cn.cerc.mis.ado;

import cn.cerc.db.core.EntityImpl;
import cn.cerc.db.core.IHandle;

import java.util.function.Consumer;

public abstract class CustomEntity implements EntityImpl {
    private transient Consumer<CustomEntity> home;

    public void onInsertPost(IHandle handle) {
    }

    public void onUpdatePost(IHandle handle) {
    }

    void setHome(Consumer<CustomEntity> home) {
        this.home = home;
    }

    /** Writes the entity's values to the record it was read from. */
    public void post() {
        if (home == null)
            throw new IllegalStateException("the entity was not read from a table: " + getClass().getSimpleName());
        home.accept(this);
    }
}

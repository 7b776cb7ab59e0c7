// Stand-in for the framework's base entity, with the hooks run before a record is inserted or updated.
package cn.cerc.mis.ado;

import cn.cerc.db.core.EntityImpl;
import cn.cerc.db.core.IHandle;

public abstract class CustomEntity implements EntityImpl {

    public void onInsertPost(IHandle handle) {
    }

    public void onUpdatePost(IHandle handle) {
    }
}

// Stand-in for the framework's change history of entities: for an entity whose getHistoryLogger()
// gives a logger, writes one line per insert (master and insert fields), update (the @History
// fields that changed) and delete (master fields).
package cn.cerc.mis.ado;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.EntityHelper;
import cn.cerc.db.core.EntityImpl;
import cn.cerc.db.core.History;
import cn.cerc.db.core.HistoryLoggerImpl;
import cn.cerc.db.core.IHandle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class EntityHistory {

    private EntityHistory() {
    }

    static void inserted(IHandle handle, Object entity) {
        write(handle, entity, null, "新增");
    }

    static void updated(IHandle handle, Object entity, DataRow old) {
        write(handle, entity, old, "修改");
    }

    /** The record deleted is read into an entity only when its class gives a history logger. */
    static void deleted(IHandle handle, EntityHelper<?> helper, DataRow old) {
        try {
            if (helper.clazz().getMethod("getHistoryLogger").getDeclaringClass() == EntityImpl.class)
                return;
        } catch (NoSuchMethodException e) {
            return;
        }
        write(handle, helper.toEntity(old), null, "删除");
    }

    private static void write(IHandle handle, Object entity, DataRow old, String action) {
        if (!(entity instanceof EntityImpl impl))
            return;
        HistoryLoggerImpl logger = impl.getHistoryLogger();
        if (logger == null)
            return;
        EntityHelper<?> helper = EntityHelper.get(entity.getClass());
        DataRow row = new DataRow().loadFromEntity(entity);
        List<String> masters = new ArrayList<>();
        List<String> items = new ArrayList<>();
        for (Field field : helper.fields().values()) {
            History history = field.getAnnotation(History.class);
            if (history == null)
                continue;
            String code = field.getName();
            String value = row.getString(code);
            if (history.master())
                masters.add(code + "=" + (old != null ? old.getString(code) : value));
            if ("修改".equals(action)) {
                if (!old.getString(code).equals(value))
                    items.add(String.format("%s: %s -> %s", code, old.getString(code), value));
            } else if ("新增".equals(action) && history.insert()) {
                items.add(code + "=" + value);
            }
        }
        if ("修改".equals(action) && items.isEmpty())
            return;
        String log = String.format("%s %s %s", helper.table(), action, String.join(", ", masters));
        if (!items.isEmpty())
            log += ": " + String.join(", ", items);
        logger.append(handle, log);
    }
}

package site.diteng.common.admin.entity;

import cn.cerc.db.core.HistoryLoggerImpl;

/**
 * Logger of an entity's changes into the system history, under a history type.
 */
public class SystemHistoryLog implements HistoryLoggerImpl {
    private final HistoryType type;

    public SystemHistoryLog(HistoryType type) {
        this.type = type;
    }

    public HistoryType getType() {
        return type;
    }
}

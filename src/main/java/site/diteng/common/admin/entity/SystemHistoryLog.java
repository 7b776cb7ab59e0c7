package site.diteng.common.admin.entity;

import cn.cerc.db.core.HistoryLoggerImpl;
import cn.cerc.db.core.IHandle;

/**
 * Logger of an entity's changes into the system history (s_history), under a history type; the
 * lines are kept for ever.
 */
public class SystemHistoryLog implements HistoryLoggerImpl {
    private final HistoryType type;

    public SystemHistoryLog(HistoryType type) {
        this.type = type;
    }

    /** Writes the line, headed by the history type, e.g. "[运营管理] charges 修改 ...". */
    @Override
    public void append(IHandle handle, String log) {
        // Every line is kept at Forever, so its Deadline_ is null; the type only prefixes the
        // text.
        HistoryLevel.Forever.append(handle, String.format("[%s] %s", type.name(), log));
    }
}

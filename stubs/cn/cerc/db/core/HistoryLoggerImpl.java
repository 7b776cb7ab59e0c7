// Stand-in for the framework's history logger of an entity's changes.
package cn.cerc.db.core;

public interface HistoryLoggerImpl {
}

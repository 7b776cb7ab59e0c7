// Stand-in for the framework's history logger of an entity's changes: the data layer hands it one
// line for each insert, update or delete of an entity whose getHistoryLogger() gives a logger.
package cn.cerc.db.core;

public interface HistoryLoggerImpl {

    /** Keeps one line of change history, written for the corp and user of the handle. */
    void append(IHandle handle, String log);
}

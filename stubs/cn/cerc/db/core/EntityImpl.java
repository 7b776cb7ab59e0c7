// Stand-in for the framework's marker of entity classes.
package cn.cerc.db.core;

public interface EntityImpl {

    /** The logger of the entity's changes to its @History fields; none by default. */
    default HistoryLoggerImpl getHistoryLogger() {
        return null;
    }
}

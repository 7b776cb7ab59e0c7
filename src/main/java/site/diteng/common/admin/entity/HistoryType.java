package site.diteng.common.admin.entity;

/**
 * Kinds of the system's change history.
 */
public enum HistoryType {
    /**
     * Its name heads each SystemHistoryLog line, so renaming it changes the logged text.
     */
    运营管理
}

// Stand-in for the framework's option (a named setting with a default value) of a corp or user.
package cn.cerc.db.core;

public interface IOption {

    /** The display name of the option. */
    String getTitle();

    /** The code the option is stored under: the simple class name. */
    default String getKey() {
        return getClass().getSimpleName();
    }

    /** The value used when none is stored. */
    default String getDefault() {
        return "";
    }
}

// Stand-in for the framework's row states, used to know what a save must write.
package cn.cerc.db.core;

public enum DataRowState {
    None, Insert, Update, Delete
}

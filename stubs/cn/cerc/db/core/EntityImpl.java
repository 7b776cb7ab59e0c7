// Stand-in for the framework's marker of entity classes.
package cn.cerc.db.core;

public interface EntityImpl {
}

// Stand-in for the framework's kind of buffer key: an enum constant whose number is its group's
// starting point plus its ordinal; that number begins every Redis key of the kind.
package cn.cerc.db.redis;

public interface IBufferKey {

    /** The number of the group's first constant; groups must not overlap. */
    int getStartingPoint();

    /** Implemented by every enum. */
    int ordinal();
}

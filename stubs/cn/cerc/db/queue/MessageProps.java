// Stand-in for the framework's facts about one run of a message: how often it ran before, the group
// that sent it, and the consumer's wish to abandon it or to add messages to its group.
package cn.cerc.db.queue;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.queue.sqlmq.SqlmqQueue;

import java.util.function.Function;

public class MessageProps {
    private final int frequency;
    private final MessageGroup manager;
    private final int level;
    private String abandon;

    public MessageProps(int frequency, MessageGroup manager, int level) {
        this.frequency = frequency;
        this.manager = manager;
        this.level = level;
    }

    /** How many times the message ran before this run (0 on the first). */
    public int getFrequency() {
        return frequency;
    }

    /** The group that sent the message, or null when it came alone or its group is gone. */
    public MessageGroup getManager() {
        return manager;
    }

    /** Gives the message up with the reason; the rest of its group is given up too, except its master. */
    public void setAbandon(String reason) {
        this.abandon = reason;
    }

    public String getAbandon() {
        return abandon;
    }

    /**
     * Lets the function add messages to the group: with next they form a new stage right after
     * this message's one (later stages move back), otherwise they join this message's stage.
     */
    public void insertQueue(MessageGroup manager, IHandle handle, boolean next, Function<MessageGroup, QueueItem> function) {
        if (manager == null)
            throw new IllegalStateException("the message has no group to insert into");
        int target = level;
        if (next) {
            SqlmqQueue.shiftLevels(manager.groupId(), level);
            target = level + 1;
        }
        manager.insertAt(target, () -> function.apply(manager));
    }
}

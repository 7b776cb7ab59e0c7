// Stand-in for the framework's message inside a group: the queued item, its stage, its delay and
// whether it is the group's master (run even when the group is abandoned).
package cn.cerc.db.queue;

public class MessageData {
    private final QueueItem item;
    private int level;
    private int sleep = -1;
    private boolean master = false;

    public MessageData(QueueItem item, int level) {
        this.item = item;
        this.level = level;
    }

    public QueueItem getItem() {
        return item;
    }

    /** The stage of the group the message belongs to, from 1. */
    public int getLevel() {
        return level;
    }

    /** Seconds before the message is first run; without a value, the queue's own delay. */
    public int getSleep() {
        return sleep >= 0 ? sleep : item.getSleep();
    }

    public MessageData setSleep(int sleep) {
        this.sleep = sleep;
        return this;
    }

    public boolean isMaster() {
        return master;
    }

    public MessageData setMaster(boolean master) {
        this.master = master;
        return this;
    }
}

// Stand-in for the framework's message group: messages in stages (next() opens a new one), each
// stage run only after the one before it ended; options the consumers can read. The messages are
// kept in the sqlmq table and run in process.
package cn.cerc.db.queue;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.StateMessage;
import cn.cerc.db.queue.sqlmq.SqlmqQueue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public class MessageGroup {
    /** start mode: run the group here, at once. */
    private static final int MODE_QUICK = 0;
    /** start mode: hand the group to the queue and return. */
    private static final int MODE_ASYNC = 1;
    /** start mode: hand the group to the queue and wait for its end. */
    private static final int MODE_SYNC = 2;
    private final String groupId = UUID.randomUUID().toString();
    private final Map<String, Object> options = new LinkedHashMap<>();
    private final List<MessageData> items = new ArrayList<>();
    private int level = 1;
    private boolean started = false;
    private int insertLevel = 0;

    public MessageGroup(IHandle handle) {
    }

    public String groupId() {
        return groupId;
    }

    public MessageGroup setOption(String key, Object value) {
        options.put(key, value);
        return this;
    }

    /** The option as the given type (text, number or boolean); null when not set. */
    @SuppressWarnings("unchecked")
    public <T> T getOption(String key, Class<T> clazz) {
        Object value = options.get(key);
        if (value == null || clazz.isInstance(value))
            return (T) value;
        String text = value.toString();
        if (clazz == String.class)
            return (T) text;
        if (clazz == Integer.class)
            return (T) Integer.valueOf(text);
        if (clazz == Long.class)
            return (T) Long.valueOf(text);
        if (clazz == Double.class)
            return (T) Double.valueOf(text);
        if (clazz == Boolean.class)
            return (T) Boolean.valueOf(text);
        throw new ClassCastException(key + " is not a " + clazz.getSimpleName());
    }

    /** Adds the item to the current stage; once started, it is queued at once. */
    public synchronized MessageData addItem(QueueItem item) {
        if (!started) {
            MessageData data = new MessageData(item, level);
            items.add(data);
            return data;
        }
        MessageData data = new MessageData(item, insertLevel > 0 ? insertLevel : level);
        SqlmqQueue.push(groupId, getOption("order", String.class), data, QueueServiceEnum.Sqlmq);
        SqlmqQueue.trigger();
        return data;
    }

    /** Closes the current stage; items added later run after it. */
    public synchronized MessageGroup next() {
        if (items.stream().anyMatch(item -> item.getLevel() == level))
            level++;
        return this;
    }

    synchronized void insertAt(int target, Supplier<QueueItem> supplier) {
        int old = insertLevel;
        insertLevel = target;
        if (target > level)
            level = target;
        try {
            supplier.get();
        } finally {
            insertLevel = old;
        }
    }

    /** Hands the group to the queue and returns at once. */
    public StateMessage start() {
        return start(MODE_ASYNC, 0);
    }

    /**
     * Starts the group: mode 0 runs it here, 1 hands it to the queue and returns, 2 hands it to the
     * queue and waits; 0 and 2 wait at most timeout seconds and report how the group ended.
     */
    public StateMessage start(int mode, int timeout) {
        if (items.isEmpty())
            return new StateMessage(0, "消息组没有消息");
        synchronized (this) {
            started = true;
            SqlmqQueue.register(this);
            for (MessageData data : items)
                SqlmqQueue.push(groupId, getOption("order", String.class), data, QueueServiceEnum.Sqlmq);
        }
        if (mode == MODE_QUICK) {
            SqlmqQueue.runGroup(groupId, timeout);
            return SqlmqQueue.groupState(groupId, timeout);
        }
        SqlmqQueue.trigger();
        if (mode == MODE_SYNC)
            return SqlmqQueue.waitGroup(groupId, timeout);
        return new StateMessage(1, String.format("消息组 %s 已加入队列", groupId));
    }
}

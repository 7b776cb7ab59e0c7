// Stand-in for the framework's simple group: messages queued each on its own, with no order among
// them, run in process.
package cn.cerc.db.queue.rabbitmq;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.queue.MessageData;
import cn.cerc.db.queue.QueueItem;
import cn.cerc.db.queue.QueueServiceEnum;
import cn.cerc.db.queue.sqlmq.SqlmqQueue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleGroup {
    private final Map<String, Object> options = new LinkedHashMap<>();
    private final List<MessageData> items = new ArrayList<>();

    public SimpleGroup(IHandle handle) {
    }

    public SimpleGroup setOption(String key, Object value) {
        options.put(key, value);
        return this;
    }

    public MessageData addItem(QueueItem item) {
        MessageData data = new MessageData(item, 1);
        items.add(data);
        return data;
    }

    /** Queues the messages; they run in the background. */
    public void start() {
        Object order = options.get("order");
        for (MessageData data : items)
            SqlmqQueue.push("", order == null ? "" : order.toString(), data, QueueServiceEnum.RabbitMQ);
        items.clear();
        SqlmqQueue.trigger();
    }
}

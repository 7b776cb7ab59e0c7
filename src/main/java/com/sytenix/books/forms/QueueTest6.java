/*
 * Queue consumer that nests a QueueTest7 item into the current message's manager when the head
 * row's option is "acc", then reports success; other rows just succeed.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.queue.MessageProps;
import cn.cerc.db.queue.QueueItem;
import cn.cerc.db.tool.SimpleMessage;
import cn.cerc.mis.queue.AbstractDataRowQueue;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

@Component
@Description("测试消息队列6#")
public class QueueTest6 extends AbstractDataRowQueue {
    public static final String acc = "acc";

    public int getSleep() {
        return 5;
    }

    @Override
    public SimpleMessage execute(IHandle handle, DataRow head, MessageProps props) {
        // 测试队列嵌入
        if (acc.equals(head.getString("option"))) {
            // The callback fetches the QueueTest7 bean, builds a local item from a one-field row
            // where c7 is "7", adds it to the supplied group and returns that same item to
            // insertQueue.
            props.insertQueue(props.getManager(), handle, true, group -> {
                QueueTest7 tasks = SpringBean.get(QueueTest7.class);
                QueueItem item = tasks.getToLocal(handle, DataRow.of("c7", "7"));
                group.addItem(item);
                return item;
            });
        }
        return SimpleMessage.ok();
    }
}

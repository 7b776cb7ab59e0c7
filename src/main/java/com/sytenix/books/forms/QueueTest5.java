/*
 * Queue consumer that reports success for every message and also exposes a fixed sleep value of 5,
 * with no state behind either.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.queue.MessageProps;
import cn.cerc.db.tool.SimpleMessage;
import cn.cerc.mis.queue.AbstractDataRowQueue;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

@Component
@Description("测试消息队列5#")
public class QueueTest5 extends AbstractDataRowQueue {

    public int getSleep() {
        return 5;
    }

    @Override
    public SimpleMessage execute(IHandle handle, DataRow head, MessageProps props) {
        return SimpleMessage.ok();
    }
}

/*
 * Spring-registered data-row queue consumer whose execute ignores the handle, head row and message
 * properties and reports success for every message.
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
@Description("测试消息队列2#")
public class QueueTest2 extends AbstractDataRowQueue {

    @Override
    public SimpleMessage execute(IHandle handle, DataRow head, MessageProps props) {
        // No input is read here, so this consumer never fails or throws.
        return SimpleMessage.ok();
    }

}

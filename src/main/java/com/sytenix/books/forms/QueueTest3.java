/*
 * Queue consumer that fails on purpose for the "test3" kind until the message frequency reaches 2,
 * then succeeds; every other kind succeeds at once.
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
@Description("测试消息队列3#")
public class QueueTest3 extends AbstractDataRowQueue {
    public static final String Retry3 = "test3";

    @Override
    public SimpleMessage execute(IHandle handle, DataRow head, MessageProps props) {
        String kind = head.getString("kind");
        // Frequency 0 or 1 with kind "test3" throws; at 2 or more the same row falls through to
        // success. A null kind never matches, since equals is called on the constant.
        if (Retry3.equals(kind) && props.getFrequency() < 2)
            throw new RuntimeException("测试异常重试");
        return SimpleMessage.ok();
    }
}

/*
 * Queue consumer that logs the manager's orderNo option when the message has a manager, then
 * reports success without reading the head row.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.queue.MessageProps;
import cn.cerc.db.tool.SimpleMessage;
import cn.cerc.mis.queue.AbstractDataRowQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

@Component
@Description("测试消息队列4#")
public class QueueTest4 extends AbstractDataRowQueue {
    private static final Logger log = LoggerFactory.getLogger(QueueTest4.class);
    public static final String Kind1 = "test1";
    /**
     * Neither kind constant is read by this class's own methods.
     */
    public static final String Kind2 = "test2";

    @Override
    public SimpleMessage execute(IHandle handle, DataRow head, MessageProps props) {
        // The null check lets messages without a manager skip logging and still succeed instead of
        // failing on getOption.
        if (props.getManager() != null)
            log.info("orderNo: {}", props.getManager().getOption("orderNo", String.class));
        return SimpleMessage.ok();
    }

    public int getExpectedTimes() {
        return 1500;
    }
}

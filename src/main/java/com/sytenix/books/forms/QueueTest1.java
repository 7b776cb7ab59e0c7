/*
 * A test queue consumer that acts on the "kind" value of each DataRow message. For "test1" it
 * sends an async notification to the message's key. For "test3" it throws until the retry
 * frequency reaches 2, and "test4" abandons the message. Any other kind returns ok.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.queue.AsyncMessage;
import cn.cerc.db.queue.MessageProps;
import cn.cerc.db.tool.SimpleMessage;
import cn.cerc.mis.queue.AbstractDataRowQueue;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

@Component
@Description("测试消息队列1#")
public class QueueTest1 extends AbstractDataRowQueue {
    public final static String Kind1 = "test1";
    public final static String Kind2 = "test2";
    public final static String Retry3 = "test3";
    public final static String Abandon = "test4";

    @Override
    public SimpleMessage execute(IHandle handle, DataRow data, MessageProps props) {
        String kind = data.getString("kind");
        if (Kind1.equals(kind)) {
            String key = data.getString("key");
            AsyncMessage.send(key, "使用快速通知模式：执行成功");
        }
        if (Retry3.equals(kind)) {
            // Frequencies 0 and 1 throw, so the message goes through the retry path until it is
            // delivered with a frequency of 2.
            if (props.getFrequency() < 2)
                throw new RuntimeException("测试异常重试");
        }
        if (Abandon.equals(kind)) {
            props.setAbandon("放弃执行，测试master标识");
            // An abandoned message returns an empty SimpleMessage here instead of falling through
            // to ok.
            return new SimpleMessage();
        }
        return SimpleMessage.ok();
    }
}

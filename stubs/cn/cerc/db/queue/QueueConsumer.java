// Stand-in for the framework's consumer side of a queue: what the in-process queue runs for each
// message.
package cn.cerc.db.queue;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.tool.SimpleMessage;

public interface QueueConsumer {

    /** Handles one message (its data as JSON); a throw has the message tried again. */
    SimpleMessage consume(IHandle handle, String message, MessageProps props) throws Exception;

    /** Seconds a message of this queue waits before it is first run. */
    default int getSleep() {
        return 0;
    }
}

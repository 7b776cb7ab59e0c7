// Stand-in for the framework's queue whose messages are data rows: getToLocal makes a message for
// the handle's corp and user; the in-process queue runs execute for it.
package cn.cerc.mis.queue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.queue.MessageProps;
import cn.cerc.db.queue.QueueConsumer;
import cn.cerc.db.queue.QueueItem;
import cn.cerc.db.tool.SimpleMessage;

public abstract class AbstractDataRowQueue implements QueueConsumer {

    public abstract SimpleMessage execute(IHandle handle, DataRow data, MessageProps props);

    /** A message with the row, to run for the handle's corp and user. */
    public QueueItem getToLocal(IHandle handle, DataRow data) {
        return new QueueItem(handle, getClass(), data.json(), getSleep());
    }

    @Override
    public SimpleMessage consume(IHandle handle, String message, MessageProps props) {
        DataRow data = new DataRow().setJson(message);
        return execute(handle, data, props);
    }

    @Override
    public int getSleep() {
        return 0;
    }
}

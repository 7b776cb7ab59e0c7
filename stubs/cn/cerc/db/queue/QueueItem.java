// Stand-in for the framework's message ready to be queued: the consumer class, the corp and user it
// runs for, and its data as JSON.
package cn.cerc.db.queue;

import cn.cerc.db.core.IHandle;

public class QueueItem {
    private final Class<? extends QueueConsumer> queueClass;
    private final String corpNo;
    private final String userCode;
    private final String userName;
    private final String industry;
    private final String message;
    private final int sleep;

    public QueueItem(IHandle handle, Class<? extends QueueConsumer> queueClass, String message, int sleep) {
        this.queueClass = queueClass;
        this.corpNo = handle.getCorpNo();
        this.userCode = handle.getUserCode();
        this.userName = handle.getUserName();
        this.industry = handle.getIndustry();
        this.message = message;
        this.sleep = sleep;
    }

    public Class<? extends QueueConsumer> getQueueClass() {
        return queueClass;
    }

    public String getCorpNo() {
        return corpNo;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getIndustry() {
        return industry;
    }

    public String getMessage() {
        return message;
    }

    /** Seconds the queue makes its messages wait before they are first run. */
    public int getSleep() {
        return sleep;
    }
}

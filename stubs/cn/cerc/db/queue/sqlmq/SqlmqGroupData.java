// Stand-in for the framework's progress of a message group: its code, its business key (the group's
// "order" option), how many messages it has and how many have ended.
package cn.cerc.db.queue.sqlmq;

import cn.cerc.db.core.Datetime;

public class SqlmqGroupData {
    private final String groupCode;
    private final String project;
    private final int total;
    private final int done;
    private final Datetime createTime;

    public SqlmqGroupData(String groupCode, String project, int total, int done, Datetime createTime) {
        this.groupCode = groupCode;
        this.project = project;
        this.total = total;
        this.done = done;
        this.createTime = createTime;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getProject() {
        return project;
    }

    /** The number of messages in the group. */
    public int getTotal() {
        return total;
    }

    /** The number of messages that ended (finished or given up). */
    public int getDone() {
        return done;
    }

    public Datetime getCreateTime() {
        return createTime;
    }
}

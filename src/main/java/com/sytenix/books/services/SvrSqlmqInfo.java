/*
 * Lets staff inspect the SQL message queue table s_sqlmq_info and change the state of a message.
 * search lists messages in a date range; download and modify find one message by its UUID_ through
 * the shared open helper. The head of dataIn carries all parameters. modify writes only status_
 * and update_time_.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiSqlmqInfo;

/**
 * 队列执行检查: the messages of the SQL message queue, one row of s_sqlmq_info each.
 */
@Component
@Scope("prototype")
public class SvrSqlmqInfo implements ApiSqlmqInfo {
    private static final String TABLE = "s_sqlmq_info";

    @Override
    @Description("查询队列消息")
    @DataValidates({ @DataValidate(value = "AppDateFrom_", name = "起始日期"),
            @DataValidate(value = "AppDateTo_", name = "截止日期") })
    public DataSet search(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        BuildQuery builder = new BuildQuery(handle);
        builder.add("select UID_,UUID_,queue_,order_,service_,show_time_,consume_times_,status_,delayTime_,");
        builder.add("group_code_,create_time_ from %s", TABLE);
        // Both dates are required by the validations. The range runs from the start of the From
        // day to the end of the To day, so giving the same date twice covers that whole day.
        builder.byBetween("create_time_", headIn.getFastDate("AppDateFrom_").toDayStart(),
                headIn.getFastDate("AppDateTo_").toDayEnd());
        // The status filter is applied only when given; otherwise every state in the date range is
        // listed.
        if (headIn.hasValue("status_"))
            builder.byField("status_", headIn.getInt("status_"));
        // The queue name is matched as search text, so part of a name is enough.
        if (headIn.hasValue("queue_"))
            builder.byLink(new String[] { "queue_" }, headIn.getString("queue_"));
        builder.setOrderText("order by UID_ desc");
        return builder.openReadonly().disableStorage().setOk();
    }

    @Override
    @Description("下载队列消息")
    @DataValidate(value = "UUID_", name = "消息编号")
    public DataSet download(IHandle handle, DataSet dataIn) {
        // The whole stored row is returned as loaded by open, with every column.
        MysqlQuery query = open(handle, dataIn.head().getString("UUID_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("消息 %s 不存在"), dataIn.head().getString("UUID_")));
        return query.disableStorage().setOk();
    }

    /**
     * Sets the state of the message; a message set back to waiting is run again by the queue's next
     * poll.
     */
    @Override
    @Description("修改队列消息状态")
    @DataValidates({ @DataValidate(value = "UUID_", name = "消息编号"),
            @DataValidate(value = "status_", name = "消息状态") })
    public DataSet modify(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        MysqlQuery query = open(handle, headIn.getString("UUID_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("消息 %s 不存在"), headIn.getString("UUID_")));
        query.edit();
        // The status is written as the integer from the head; the code does not check it against
        // known states.
        query.setValue("status_", headIn.getInt("status_"));
        query.setValue("update_time_", new Datetime());
        query.post();
        return new DataSet().setOk();
    }

    /**
     * Opened for editing rather than read-only, so modify can change the row that download only
     * reads.
     */
    private MysqlQuery open(IHandle handle, String uuid) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        query.addWhere().eq("UUID_", uuid).build();
        query.open();
        return query;
    }
}

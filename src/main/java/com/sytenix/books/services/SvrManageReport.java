/*
 * Lists and resolves the reports users made on messages. getReportMessages filters and orders the
 * report table. getDetailMessage reads the reported message from s_user_message by its UID_. judge
 * marks every report row of one message handled, with a shared opinion, user and time. The msgId
 * passed to the last two methods is the value a report stores in msg_id_.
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

import site.diteng.csp.api.ApiManageReport;

/**
 * 举报信息管理: the reports users made on messages they received (s_message_report, one row per
 * report, msg_id_ being the UID_ of the message in s_user_message).
 */
@Component
@Scope("prototype")
public class SvrManageReport implements ApiManageReport {
    /**
     * Report rows, one per report; several rows may share one msg_id_.
     */
    private static final String TABLE = "s_message_report";

    /** 0: not handled yet, 1: handled. */
    private static final int STATUS_JUDGED = 1;

    @Override
    @Description("查询消息举报记录")
    public DataSet getReportMessages(IHandle handle, DataRow headIn) {
        BuildQuery builder = new BuildQuery(handle);
        // Only these six columns are returned to the list page.
        builder.add("select UID_,msg_id_,desc_,status_,detail_,create_time_ from %s", TABLE);
        if (headIn.hasValue("msg_id_"))
            builder.byField("msg_id_", headIn.getString("msg_id_"));
        // status_ narrows the list to handled (1) or unhandled (0) reports.
        if (headIn.hasValue("status_"))
            builder.byField("status_", headIn.getInt("status_"));
        if (headIn.hasValue("SearchText_"))
            builder.byLink(new String[] { "desc_", "detail_" }, headIn.getString("SearchText_"));
        // Newest first; UID_ desc breaks ties between reports created at the same time, so the
        // order is fixed.
        builder.setOrderText("order by create_time_ desc, UID_ desc");
        return builder.openReadonly().disableStorage().setOk();
    }

    /** The reported message: its sender, receiver, sending time and subject. */
    @Override
    @Description("消息举报详情")
    @DataValidate(value = "msgId", name = "消息id")
    public DataSet getDetailMessage(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select UID_,Sender_ as sender,UserCode_ as reciever,AppDate_,Subject_ from %s", "s_user_message");
        // The message is looked up by UID_ alone, with no corp or user condition.
        query.addWhere().eq("UID_", headIn.getString("msgId")).build();
        query.openReadonly();
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("消息 %s 不存在"), headIn.getString("msgId")));
        // The query itself is returned as the result dataset, positioned on the message row.
        return query.disableStorage().setOk();
    }

    /** Records the handling of every report on the message and marks them handled. */
    @Override
    @Description("处理消息举报")
    @DataValidates({ @DataValidate(value = "msgId", name = "消息id"),
            @DataValidate(value = "detail_", name = "处理意见") })
    public DataSet judge(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        query.addWhere().eq("msg_id_", headIn.getString("msgId")).build();
        // Opened editable, not read-only, since the loop edits and posts each row.
        query.open();
        // A message with no reports fails with a message instead of succeeding with nothing
        // changed.
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("消息 %s 没有举报记录"), headIn.getString("msgId")));
        // The time is taken once, so every report of the message gets the same update_time_.
        Datetime now = new Datetime();
        // Every row is rewritten, including reports already handled. Example: three reports, one
        // already handled, all end with status 1 and the new detail_.
        while (query.fetch()) {
            query.edit();
            query.setValue("status_", STATUS_JUDGED);
            query.setValue("detail_", headIn.getString("detail_"));
            query.setValue("update_user_", handle.getUserCode());
            query.setValue("update_time_", now);
            query.post();
        }
        return new DataSet().setOk();
    }
}

/*
 * Lists the background service calls in s_async_service for support staff, read-only. Each call is
 * limited to the last three calendar days. With no Process_ given, it keeps only the states from
 * wait to working of MessageProcess. Company and search-text filters are optional.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.mis.message.MessageProcess;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiQuartzMonitor;

/**
 * 异步服务管理: the service calls run in the background (s_async_service) of the last three days.
 */
@Component
@Scope("prototype")
public class SvrQuartzMonitor implements ApiQuartzMonitor {

    /**
     * The calls of the last three days, newest first; without a Process_ only those waiting or
     * running.
     */
    @Override
    @Description("查询异步服务")
    public DataSet search(IHandle handle, DataRow headIn) {
        BuildQuery builder = new BuildQuery(handle);
        builder.add("select UID_,CorpNo_,UserCode_,Service_,Subject_,Process_,AppDate_,UpdateDate_ from %s",
                "s_async_service");
        Datetime today = new Datetime();
        // The window starts at the start of the day two days back and ends at the end of today. On
        // the 10th, for example, it runs from the start of the 8th to the end of the 10th.
        builder.byBetween("AppDate_", today.inc(Datetime.DateType.Day, -2).toDayStart(), today.toDayEnd());
        if (headIn.hasValue("CorpNo_"))
            builder.byField("CorpNo_", headIn.getString("CorpNo_"));
        if (headIn.hasValue("Process_"))
            builder.byField("Process_", headIn.getInt("Process_"));
        else
            builder.byRange("Process_", MessageProcess.wait.ordinal(), MessageProcess.working.ordinal());
        if (headIn.hasValue("SearchText_"))
            builder.byLink(new String[] { "Subject_", "Service_", "UserCode_" }, headIn.getString("SearchText_"));
        // UID_ descending lists the newest calls first.
        builder.setOrderText("order by UID_ desc");
        return builder.openReadonly().disableStorage().setOk();
    }
}

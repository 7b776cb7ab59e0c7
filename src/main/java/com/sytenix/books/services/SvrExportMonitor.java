package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.mis.message.MessageProcess;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiExportMonitor;

/**
 * 导出Excel管理: the tasks still in the queue of the background service calls (s_async_service).
 */
@Component
@Scope("prototype")
public class SvrExportMonitor implements ApiExportMonitor {

    /** The tasks waiting or running, in the order they were queued; headIn is not read. */
    @Override
    @Description("查询导出任务")
    public DataSet search(IHandle handle, DataRow headIn) {
        BuildQuery builder = new BuildQuery(handle);
        builder.add("select UID_,CorpNo_,UserCode_,Service_,Subject_,Process_,AppDate_ from %s", "s_async_service");
        // Both ends are included, by the enum's ordinals, so any state declared between wait and
        // working is listed too.
        builder.byRange("Process_", MessageProcess.wait.ordinal(), MessageProcess.working.ordinal());
        // UID_ order is the order the tasks were queued.
        builder.setOrderText("order by UID_");
        return builder.openReadonly().disableStorage().setOk();
    }
}

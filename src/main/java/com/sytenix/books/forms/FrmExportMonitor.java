/*
 * Renders an admin page that monitors queued export tasks and lets an operator set or clear a stop
 * flag kept in Redis. execute reads the flag stored under key and shows it. It then adds links to
 * shutdown and startup, fetches the task list from the ApiExportMonitor service, lays the tasks
 * out in a grid and shows any pending message. shutdown writes stop under key and startup deletes
 * the key. Both redirect back to the page, so the next render shows the changed flag.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.queue.AsyncServiceData;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.csp.api.ApiExportMonitor;
import site.diteng.csp.api.CspServer;

@Webform(module = "admin", name = "导出Excel管理", group = MenuGroupEnum.管理报表)
@Permission("service.book.manage")
@Component
@Scope("prototype")
public class FrmExportMonitor extends CustomForm {
    /**
     * Redis key shared by execute, shutdown and startup; it is built from this class, so every
     * instance of the form uses the same key.
     */
    public final static String key = MemoryBuffer.buildObjectKey(FrmExportMonitor.class);
    /**
     * Value that shutdown stores under key; startup removes the key instead of writing a different
     * value.
     */
    public final static String stop = "stop";

    @Override
    public IPage execute() throws ServiceExecuteException {
        UICustomPage jspPage = new UICustomPage(this);
        // The page reloads every 15 seconds, matching the help line, so task progress and the flag
        // refresh without user action.
        jspPage.setRefresh(15);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("监控系统中的导出任务进度(每15秒自动刷新)"));
        String flag;
        // try-with-resources closes the Jedis connection; the flag is read once per render.
        try (Jedis redis = JedisFactory.getJedis()) {
            flag = redis.get(key);
        }
        section1.addLine(Lang.as("服务器运行标记： %s"), flag);

        UISheetUrl section2 = new UISheetUrl(toolbar);
        // Links address this form's shutdown and startup methods by the form.method site name.
        section2.addUrl().setName(Lang.as("停止导出任务"))
                .setSite("FrmExportMonitor.shutdown");
        section2.addUrl().setName(Lang.as("启动导出任务"))
                .setSite("FrmExportMonitor.startup");

        // 获得异步服务建立队列的数据任务列表
        ApiExportMonitor api = CspServer.target(ApiExportMonitor.class);
        // search is called with no filter, and elseThrow turns a failed call into an exception
        // instead of an empty grid.
        DataSet dataOut = api.search(this, null).elseThrow();

        DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
        new ItField(grid);
        new StringField(grid, Lang.as("编号"), "UID_", 4).setAlign("center");
        new StringField(grid, Lang.as("帐套"), "CorpNo_", 4).setAlign("center");
        new StringField(grid, Lang.as("用户"), "UserCode_", 6).setAlign("center");
        new StringField(grid, Lang.as("标题"), "Subject_", 12);
        // Process_ holds an integer state, which AsyncServiceData.getProcessTitle converts to
        // readable text instead of showing the raw number.
        new StringField(grid, Lang.as("执行状态"), "Process_", 4).setAlign("center").createText((row, html) -> {
            int process = row.getInt("Process_");
            html.print(AsyncServiceData.getProcessTitle(process));
        });
        new StringField(grid, Lang.as("创建时间"), "AppDate_", 6).setAlign("center");

        // One-shot message: msg is read from the user's FrmAccountManage buffer, shown, then
        // blanked so it appears only once.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAccountManage")) {
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Writes the stop value and redirects back; calling it again rewrites the same value.
     */
    public IPage shutdown() {
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.set(key, stop);
        }
        return new RedirectPage(this, "FrmExportMonitor");
    }

    /**
     * Deletes the key, so on the next render redis.get returns null for the flag.
     */
    public IPage startup() {
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.del(key);
        }
        return new RedirectPage(this, "FrmExportMonitor");
    }

    /**
     * Hands every function id to the base form's callDefault.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}

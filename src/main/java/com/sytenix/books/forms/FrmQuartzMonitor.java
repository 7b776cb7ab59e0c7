/*
 * Renders an admin page that monitors asynchronous service tasks and lets an operator pause or
 * resume them. The page shows a run flag read from Redis under AutoAsyncService.key. It offers two
 * links to shutdown and startup, which change that key and redirect back to execute. The search
 * form keeps its values in a per-user memory buffer and passes its row to the remote
 * ApiQuartzMonitor.search call. The result is drawn as stacked chunks on phones and as a grid
 * elsewhere, and the page reloads itself every 15 seconds.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.message.MessageProcess;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.queue.AsyncServiceData;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import java.util.LinkedHashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.task.AutoAsyncService;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.csp.api.ApiQuartzMonitor;
import site.diteng.csp.api.CspServer;

@Webform(module = "admin", name = "异步服务管理", group = MenuGroupEnum.管理报表)
@Permission("service.book.manage")
@Component
@Scope("prototype")
@LastModified(name = "王小明", date = "2024-04-18")
public class FrmQuartzMonitor extends CustomForm {

    @Override
    public IPage execute() throws ServiceExecuteException {
        UICustomPage jspPage = new UICustomPage(this);
        // The 15-second reload is what the first help line tells the user, so the two must be
        // changed together.
        jspPage.setRefresh(15);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("- 监控系统中的异步服务进度(每15秒自动刷新)"));
        section1.addLine(Lang.as("- 默认查询待执行和执行中的任务状态"));
        section1.addLine(Lang.as("- 时间查询范围默认为最近3天的日期"));
        String flag;
        // The Jedis connection is closed by try-with-resources after the single read. Jedis
        // returns null for a missing key, so after startup has deleted the key the shown run flag
        // is empty rather than a value.
        try (Jedis redis = JedisFactory.getJedis()) {
            flag = redis.get(AutoAsyncService.key);
        }
        section1.addLine(Lang.as("服务器运行标记： %s"), flag);

        UISheetUrl section2 = new UISheetUrl(toolbar);
        // Sites in the "Form.method" form route to the shutdown and startup methods of this class,
        // and both redirect back to execute.
        section2.addUrl().setName(Lang.as("停止异步服务")).setSite("FrmQuartzMonitor.shutdown");
        section2.addUrl().setName(Lang.as("启动异步服务")).setSite("FrmQuartzMonitor.startup");

        // The buffer is keyed by user code plus form name, so each user's last search and any
        // pending message survive the automatic reloads. It is closed when execute finishes.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmQuartzMonitor")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action(this.getClass().getSimpleName());
            DataRow searchCurrent = new DataRow();
            search.dataRow(searchCurrent);
            search.strict(false);
            SsrFormStyleDefault style = search.defaultStyle();

            // 搜索条件
            search.addBlock(style.getSearchTextButton().field("SearchText_").autofocus(true));

            // Phones start with the extra search fields hidden. Other clients switch both the
            // display mode and the template id to the PC variant.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");

            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            search.addBlock(style.getString(Lang.as("帐套代码"), "CorpNo_"))
                    .display(display);

            // A LinkedHashMap keeps insertion order, so the empty-key default option comes first,
            // followed by each MessageProcess constant keyed by its ordinal as text. For example,
            // the first constant is stored under "0", and that is the value the grid and chunk
            // later map back to a title.
            LinkedHashMap<String, String> processMap = new LinkedHashMap<>();
            processMap.put("", Lang.as("默认"));
            for (MessageProcess item : MessageProcess.values()) {
                processMap.put(String.valueOf(item.ordinal()), item.name());
            }
            search.addBlock(style.getString(Lang.as("任务状态"), "Process_").toMap(processMap)).display(display);

            // Config defaults are loaded before the request is read, so values submitted with the
            // form are applied on top of them.
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit", "search");

            // elseThrow turns a failed remote search into an exception that leaves execute, so no
            // partial page is built.
            DataSet dataOut = CspServer.target(ApiQuartzMonitor.class).search(this, search.dataRow()).elseThrow();

            if (this.getClient().isPhone()) {
                // 手机端
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                SsrChunkStyleCommon chunkCommonStyle = new SsrChunkStyleCommon();

                // 第一行
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(chunkStyle.getIt());
                block1.slot1(chunkStyle.getRowString(Lang.as("编号"), "UID_"));

                // 第二行
                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                block2.slot0(chunkStyle.getRowString(Lang.as("帐套"), "CorpNo_"));
                block2.slot1(chunkStyle.getRowString(Lang.as("用户"), "UserCode_"));

                // 第三行
                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(chunkStyle.getRowString(Lang.as("标题"), "Subject_"));

                // 第四行
                VuiBlock2201 block4 = new VuiBlock2201(chunk);
                // This lambda reads Process_ from dataOut itself rather than from a row argument,
                // so it relies on dataOut's current record being the one the chunk is rendering.
                block4.slot0(chunkCommonStyle.getCustomString(Lang.as("执行状态"), "Process_", () -> {
                    int process = dataOut.getInt("Process_");
                    return AsyncServiceData.getProcessTitle(process);
                }));
                block4.slot1(chunkStyle.getString(Lang.as("创建时间"), "AppDate_"));
            } else {
                // 创建表格
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("编号"), "UID_", 4).setAlign("center");
                new StringField(grid, Lang.as("帐套"), "CorpNo_", 4).setAlign("center");
                new StringField(grid, Lang.as("用户"), "UserCode_", 6).setAlign("center");
                new StringField(grid, Lang.as("标题"), "Subject_", 12);
                // Process_ holds the numeric status, and getProcessTitle turns it into readable
                // text for each grid row.
                new StringField(grid, Lang.as("执行状态"), "Process_", 4).setAlign("center")
                        .createText((row, html) -> {
                            int process = row.getInt("Process_");
                            html.print(AsyncServiceData.getProcessTitle(process));
                        });
                new StringField(grid, Lang.as("创建时间"), "AppDate_", 6).setAlign("center");
            }

            // 提示消息
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * 部署服务：停止异步服务
     */
    public IPage shutdown() {
        // Writing "stop" under the key is what the toolbar then shows as the run flag.
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.set(AutoAsyncService.key, "stop");
        }
        return new RedirectPage(this, FrmQuartzMonitor.class.getSimpleName());
    }

    /**
     * 部署服务：开始异步服务
     */
    public IPage startup() {
        // Resuming deletes the key instead of writing a value, so any check for "stop" no longer
        // matches.
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.del(AutoAsyncService.key);
        }
        return new RedirectPage(this, FrmQuartzMonitor.class.getSimpleName());
    }

    @Override
    public String _call(String funcId) throws Exception {
        // Dispatch by function id is left entirely to the base class's default handling.
        return super.callDefault(funcId);
    }
}

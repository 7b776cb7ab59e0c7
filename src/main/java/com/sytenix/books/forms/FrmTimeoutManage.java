/*
 * Serves an admin web form for inspecting slow service calls. It shows a summary of timeout
 * records per entry code, a per-entry list of calls, deletion of those records, daily duration
 * buckets, a front-end load monitor, call frequency reports, an invalid-URL log, and a routine
 * that saves the list of service beans site after site. Each page method builds a UICustomPage,
 * reads search input through a form tied to a per-user MemoryBuffer, and fetches a DataSet from a
 * local AdminServices call or a remote CspServer API. It then renders that data as a grid or, on
 * phones, as stacked blocks. The buffer key FrmTimeoutManage is shared by execute, summary, list,
 * delete and fixService. Its msg entry carries a one-shot message: list, delete and fixService
 * write it before redirecting, and the next page that reads it shows it and blanks it.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.ServerConfig;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DateTimeField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;

import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.config.MyConfig;
import site.diteng.common.admin.config.ProductDiteng;
import site.diteng.common.admin.entity.TimeoutServiceEntity;
import site.diteng.common.admin.other.Original;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.menus.entity.ServiceEntity;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.sign.AdminServices;
import site.diteng.csp.api.ApiServiceBatchSave;
import site.diteng.csp.api.ApiTimeoutManage;
import site.diteng.csp.api.CspServer;

/**
 * Prototype scope gives each request its own form instance. The Permission annotation ties the
 * form to the service.run.view right.
 */
@Webform(module = "admin", name = "超时服务查询", group = MenuGroupEnum.管理报表)
@Permission("service.run.view")
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2024-04-17")
public class FrmTimeoutManage extends CustomForm {

    /**
     * Supplies the industry code of the site the request runs on. Only fixService reads it, to
     * decide which site the chain continues with.
     */
    @Autowired
    private ServerConfig serverConfig;

    /**
     * Main page. It summarises timeout records for the chosen date range and entry type, and each
     * row's count links to the list of individual calls for that entry code.
     */
    @Override
    public IPage execute() throws ServiceExecuteException {
        // 创建显示页面
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        {
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("1、汇总和分析系统超时的服务"));
            section.addLine(Lang.as("2、记录执行时长超1秒的服务"));
        }
        {
            // Targets written as FrmTimeoutManage.name point at the methods of this class with
            // that name; the others open separate forms.
            UISheetUrl section = new UISheetUrl(toolbar);
            section.addUrl().setName(Lang.as("服务使用频率统计")).setSite("FrmTimeoutManage.serviceCount");
            section.addUrl().setName(Lang.as("每日慢服务监控")).setSite("FrmTimeoutManage.summary");
            section.addUrl().setName(Lang.as("js超时加载监测")).setSite("FrmTimeoutManage.monitoring");
            section.addUrl().setName(Lang.as("导出任务监听器")).setSite("FrmExportMonitor");
            section.addUrl().setName(Lang.as("异步服务监听器")).setSite("FrmQuartzMonitor");
            section.addUrl().setName(Lang.as("结转系统服务")).setSite("FrmTimeoutManage.fixService");
            section.addUrl().setName(Lang.as("IErrorPage日志查询")).setSite("FrmTimeoutManage.searchIErrorPage");
        }
        // Search values and the one-shot message live in this per-user buffer. Messages left by
        // list, delete or fixService under the same key are therefore shown here.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmTimeoutManage")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action(this.getClass().getSimpleName());
            DataRow searchCurrent = new DataRow();
            search.dataRow(searchCurrent);
            search.strict(false);
            var style = search.defaultStyle();
            search.addBlock(style.getSearchTextButton().field("SearchText_").autofocus(true));
            // Phones get the entry-type filter hidden by default and the template id without the
            // _pc suffix. Other clients show the filter and use the _pc template.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            search.addBlock(
                            style.getDateRange(Lang.as("日期"), "DateFrom_", "DateTo_")
                                    .placeholder("yyyy-MM-dd").pattern("\\d{4}-\\d{2}-\\d{2}").required(true))
                    .fixed(search);
            // Both dates default to today before readAll. If readAll brings no other values, only
            // the current day is searched.
            search.dataRow().setValue("DateFrom_", new FastDate());
            search.dataRow().setValue("DateTo_", new FastDate());
            search.addBlock(
                            style.getNumber(Lang.as("入口类型"), "Type_").toList(TimeoutServiceEntity.LogType.values()))
                    .display(display);
            // Defaults the entry type to the ordinal of LogType.Svc. The field holds ordinals,
            // matching toList over LogType.values().
            search.dataRow().setValue("Type_", TimeoutServiceEntity.LogType.Svc.ordinal());
            search.loadConfig(this);

            // Must run after the defaults above so that values read from the request replace them.
            search.readAll(this.getRequest(), "submit", "search");

            // 汇总分析记录
            var dataOut = AdminServices.SvrTimeoutManage.search.callLocal(this, search.dataRow()).elseThrow();
            // elseThrow above turns a failed service call into an exception thrown out of execute,
            // so no empty grid is rendered. Phones show each record as three stacked blocks:
            // sequence and entry code; type, average and count; then maximum and minimum times.
            // Other clients get one grid row per record.
            if (getClient().isPhone()) {
                var chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);
                var chunkStyle = chunk.defaultStyle();
                var block11 = new VuiBlock2101(chunk);
                var block1slot0 = chunkStyle.getIt();
                var block1slot1 = chunkStyle.getString(Lang.as("入口代码"), "Name_").hideTitle(true);
                block11.slot0(block1slot0);
                block11.slot1(block1slot1);
                var block2 = new VuiBlock3201(chunk);
                var block2slot0 = chunkStyle.getNumber(Lang.as("入口类型"), "Type_")
                        .toList(TimeoutServiceEntity.LogType.values());
                var block2slot1 = chunkStyle.getString(Lang.as("平均时间"), "AvgTimer_");
                // The service parameter of this link takes Name_ from whichever record of dataOut
                // is current when the lambda runs.
                var block2slot2 = chunkStyle.getString(Lang.as("出现次数"), "Times_").url(() -> {
                    var url = new UrlRecord();
                    url.setSite("FrmTimeoutManage.list");
                    url.putParam("service", dataOut.getString("Name_"));
                    return url.getUrl();
                });
                block2.slot0(block2slot0);
                block2.slot1(block2slot1);
                block2.slot2(block2slot2);
                var block3 = new VuiBlock2101(chunk);
                var block3slot0 = chunkStyle.getRowString(Lang.as("最大时间"), "MaxTimer_");
                var block3slot1 = chunkStyle.getRowString(Lang.as("最小时间"), "MiniTimer_");
                block3.slot0(block3slot0);
                block3.slot1(block3slot1);
            } else {
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("入口代码"), "Name_", 8);
                new StringField(grid, Lang.as("入口类型"), "Type_", 4);
                new StringField(grid, Lang.as("最大时间"), "MaxTimer_", 4);
                new StringField(grid, Lang.as("最小时间"), "MiniTimer_", 4);
                new StringField(grid, Lang.as("平均时间"), "AvgTimer_", 4);
                // The count cell links to list and passes the row's entry code as service, which
                // list needs or it redirects back here.
                new StringField(grid, Lang.as("出现次数"), "Times_", 4)
                        .createUrl((record, url) -> {
                            url.setSite("FrmTimeoutManage.list");
                            url.putParam("service", record.getString("Name_"));
                        });
            }

            // Shows a pending message once, then blanks it in the buffer so a reload does not
            // repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Daily slow-service page. It shows bucket counts per date for the chosen entry type, newest
     * date first, and refreshes periodically.
     */
    public IPage summary() throws ServiceExecuteException {
        // 创建显示页面
        UICustomPage jspPage = new UICustomPage(this);
        // Sets the page to refresh itself on an interval of 30, so the counts stay current while
        // the page is left open.
        jspPage.setRefresh(30);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("每日慢服务监控"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        {
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("1、统计最近7天的慢服务数量"));
            section.addLine(Lang.as("2、默认统计1、3、5、10秒"));
        }
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmTimeoutManage")) {
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction("FrmTimeoutManage.summary");
            OptionField optionField = new OptionField(search, Lang.as("入口类型"), "Type_")
                    .copyValues(TimeoutServiceEntity.LogType.values());
            // The default entry type is the ordinal of Svc; readAll below replaces it with a
            // submitted choice.
            search.current().setValue(optionField.getField(), TimeoutServiceEntity.LogType.Svc.ordinal());
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();

            // 汇总分析记录
            var dataOut = AdminServices.SvrTimeoutManage.summary.callLocal(this, search.current()).elseThrow();
            // first() rewinds the DataSet so the fetch loop visits every row from the start.
            dataOut.first();
            while (dataOut.fetch()) {
                // Total_ adds only the buckets from three upward, leaving Timer1_ out, which
                // matches the "v≥3" column header. For example, Timer3_=2, Timer6_=1 and Timer9_=0
                // give Total_=3. When the sum is 0, the row's Total_ is left as the service
                // returned it.
                int sum = dataOut.getInt("Timer3_") + dataOut.getInt("Timer6_") + dataOut.getInt("Timer9_");
                if (sum > 0) {
                    dataOut.setValue("Total_", sum);
                }
            }
            // Rewinds again after the loop, then sorts by Date_ descending so the grid starts with
            // the latest day.
            dataOut.first();
            dataOut.setSort("Date_ desc");
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            new ItField(grid);
            new StringField(grid, Lang.as("统计日期"), "Week_", 4);
            // Headers give each counter's bucket bounds, with v as the call duration.
            new StringField(grid, "1≤v<3", "Timer1_", 4);
            new StringField(grid, "3≤v<6", "Timer3_", 4);
            new StringField(grid, "6≤v<9", "Timer6_", 4);
            new StringField(grid, "v≥9", "Timer9_", 4);
            new StringField(grid, "v≥3 T ", "Total_", 4);
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Lists the individual timed calls for one entry code within a date range, with a toolbar link
     * to delete that entry's records.
     */
    public IPage list() {
        // 创建显示页面
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("服务列表"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmTimeoutManage")) {
            String service = jspPage.getValue(buff, "service");
            // Without an entry code there is nothing to list. The message is stored in the buffer
            // and the user is sent back to the main page, which shows it.
            if (Utils.isEmpty(service)) {
                buff.setValue("msg", Lang.as("服务代码不允许为空"));
                return new RedirectPage(this, "FrmTimeoutManage");
            }

            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction("FrmTimeoutManage.list");
            var dateFrom = new DateField(search, Lang.as("起始日期"), "DateFrom_");
            dateFrom.setPlaceholder("yyyy-MM-dd");
            dateFrom.setPattern("\\d{4}-\\d{2}-\\d{2}");
            dateFrom.setRequired(true);
            // Both dates default to today, and readAll below lets submitted values replace them.
            search.current().setValue(dateFrom.getField(), new FastDate());
            var dateTo = new DateField(search, Lang.as("截止日期"), "DateTo_");
            dateTo.setPlaceholder("yyyy-MM-dd");
            dateTo.setPattern("\\d{4}-\\d{2}-\\d{2}");
            dateTo.setRequired(true);
            search.current().setValue(dateTo.getField(), new FastDate());
            new StringField(search, Lang.as("查询条件"), "SearchText_").setAutofocus(true);
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();

            // 组织 UI 内容
            {
                UIToolbar toolbar = jspPage.getToolBar(this);
                {
                    UISheetHelp section = new UISheetHelp(toolbar);
                    section.addLine(service);
                }
                {
                    UISheetUrl section = new UISheetUrl(toolbar);
                    section.addUrl().setName(Lang.as("删除记录")).setSite("FrmTimeoutManage.delete")
                            .putParam("service", service);
                }
            }
            // Name_ is set first, and then the search fields (DateFrom_, DateTo_, SearchText_) are
            // copied in to form the service's input row.
            DataRow headIn = new DataRow();
            headIn.setValue("Name_", service);
            headIn.copyValues(search.current());
            // 查询记录
            ServiceSign svr = AdminServices.SvrTimeoutManage.list.callLocal(this, headIn);
            // On failure the service's message is shown and the page returns without a grid. The
            // buffered-message check at the end is skipped on this path.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            new ItField(grid);
            new StringField(grid, Lang.as("地址"), "IP_", 4).setAlign("center");
            new StringField(grid, Lang.as("主机"), "Hostname_", 3).setAlign("center");
            new DateTimeField(grid, Lang.as("时间"), "CreateTime_", 6);
            new StringField(grid, Lang.as("帐套"), "CorpNo_", 3).setAlign("center");
            new StringField(grid, Lang.as("用户"), "UserCode_", 4).setAlign("center");
            new StringField(grid, Lang.as("耗时"), "Timer_", 2).setAlign("center");
            new StringField(grid, Lang.as("数据"), "DataIn_", 18);

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Asks the service to delete the records of one entry code, then redirects to the main page.
     * That page shows the outcome message stored in the buffer.
     */
    public IPage delete() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmTimeoutManage")) {
            // Reads service straight from the request rather than through the buffer; the delete
            // link built in list supplies it.
            String service = getRequest().getParameter("service");
            if (Utils.isEmpty(service)) {
                buff.setValue("msg", Lang.as("服务代码不允许为空"));
                return new RedirectPage(this, "FrmTimeoutManage");
            }
            // 删除记录
            ServiceSign svr = AdminServices.SvrTimeoutManage.delete.callLocal(this,
                    DataRow.of("Name_", service));
            // Both branches only store a message, and the redirect at the end runs either way.
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", String.format(Lang.as("已删除 %s"), service));
            }
        }
        return new RedirectPage(this, "FrmTimeoutManage");
    }

    /**
     * Uses the same bucket table as summary but for page load timings. There is no search form and
     * no buffer here, and the service call gets no input row.
     */
    public IPage monitoring() throws ServiceExecuteException {
        // 创建显示页面
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.setRefresh(30);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("js页面性能监测"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        {
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("1、统计最近7天的js页面性能监测"));
            section.addLine(Lang.as("2、默认统计1、3、5、10秒"));
        }

        // 汇总分析记录
        var dataOut = AdminServices.SvrTimeoutManage.monitoring.callLocal(this).elseThrow();
        dataOut.first();
        while (dataOut.fetch()) {
            // Same Total_ rule as in summary: only the buckets from three upward are added, and a
            // zero sum leaves Total_ untouched.
            int sum = dataOut.getInt("Timer3_") + dataOut.getInt("Timer6_") + dataOut.getInt("Timer9_");
            if (sum > 0) {
                dataOut.setValue("Total_", sum);
            }
        }
        dataOut.first();
        dataOut.setSort("Date_ desc");
        DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
        new ItField(grid);
        new StringField(grid, Lang.as("统计日期"), "Week_", 4);
        new StringField(grid, "1≤v<3", "Timer1_", 4);
        new StringField(grid, "3≤v<6", "Timer3_", 4);
        new StringField(grid, "6≤v<9", "Timer6_", 4);
        new StringField(grid, "v≥9", "Timer9_", 4);
        new StringField(grid, "v≥3 T", "Total_", 4);
        return jspPage;
    }

    /**
     * Call frequency report from the remote timeout API. It shows the call count per service over
     * a date range, and each row links to a per-function breakdown.
     */
    public IPage serviceCount() {
        var page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("服务使用频率统计"));

        // Uses its own buffer key, so its criteria and messages stay apart from those of the main
        // page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmTimeoutManage.serviceCount")) {
            // 定义查询字段
            var search = page.createSearch(buff);
            new DateField(search, Lang.as("起始日期"), "date_from_");
            // The range defaults to one month back through today, unless readAll brings other
            // values.
            search.current().setValue("date_from_", new FastDate().inc(Datetime.DateType.Month, -1));
            new DateField(search, Lang.as("截止日期"), "date_to_");
            search.current().setValue("date_to_", new FastDate());
            new StringField(search, Lang.as("服务"), "service_");
            new ButtonField(search.getButtons(), Lang.as("查询"), "search", "search");
            search.readAll();

            // 取出服务频率统计
            var dataOut = CspServer.target(ApiTimeoutManage.class)
                    .serviceCount(this, search.current());
            // isFail hands any error message to the page, and the method returns before building
            // the grid.
            if (dataOut.isFail(page::setMessage)) {
                return page;
            }
            // 创建数据表格
            var grid = page.createGrid(page.getContent(), dataOut);
            var it = new ItField(grid);
            var col1 = new StringField(grid, Lang.as("服务"), "service_", 6);
            var col2 = new StringField(grid, Lang.as("调用次数"), "sum_", 4);
            // The range is read after readAll and captured by the link lambda, so the detail page
            // opens with the same dates the user searched.
            var dateFrom = search.current().getString("date_from_");
            var dateTo = search.current().getString("date_to_");
            var opera = new OperaField(grid)
                    .createUrl((record, url) -> {
                        url.setSite("FrmTimeoutManage.countDetail")
                                .putParam("service_", record.getString("service_"))
                                .putParam("date_from_", dateFrom)
                                .putParam("date_to_", dateTo);
                    });

            // 如果在小屏设备上调整列的样式
            if (this.isPhone()) {
                // On phones each record takes two lines: sequence, service and the operation link,
                // then the call count. Short names are blanked for the service and operation
                // columns.
                col1.setShortName("");
                opera.setShortName("");
                var grid1 = grid.addLine();
                grid1.addItem(it, col1, opera);
                var grid2 = grid.addLine();
                grid2.addItem(col2);
            }

            // 显示错误消息
            String msg = buff.getString("msg");
            // Shows a pending message once and blanks it under this page's own key.
            if (Utils.isNotEmpty(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return page;
    }

    /**
     * Per-function breakdown for one service. It is opened from serviceCount's operation link with
     * service_, date_from_ and date_to_ as parameters, and a left menu entry leads back.
     */
    public IPage countDetail() {
        var page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.addLeftMenu("FrmTimeoutManage.serviceCount", Lang.as("服务使用频率统计"));
        header.setPageTitle(Lang.as("详情"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmTimeoutManage.countDetail")) {
            // 定义查询字段
            var search = page.createSearch(buff);
            search.setAction("FrmTimeoutManage.countDetail");
            // No defaults are set here. Dates and service come only from what readAll picks up,
            // such as the parameters carried by the link or a later search.
            new DateField(search, Lang.as("起始日期"), "date_from_");
            new DateField(search, Lang.as("截止日期"), "date_to_");
            new StringField(search, Lang.as("服务"), "service_");
            new ButtonField(search.getButtons(), Lang.as("查询"), "search", "search");
            search.readAll();

            // 取出服务频率统计
            var dataOut = CspServer.target(ApiTimeoutManage.class)
                    .serviceCountDetail(this, search.current());
            if (dataOut.isFail(page::setMessage)) {
                return page;
            }
            // 创建数据表格
            var grid = page.createGrid(page.getContent(), dataOut);
            var it = new ItField(grid);
            var col1 = new StringField(grid, Lang.as("服务"), "service_", 6)
                    .createText((record, html) -> {
                        // Shows service and function joined by a dot; for example, service_ A and
                        // function_ b display as A.b.
                        html.println(String.join(".", record.getString("service_"), record.getString("function_")));
                    });
            var col2 = new StringField(grid, Lang.as("调用次数"), "sum_", 4);

            // 如果在小屏设备上调整列的样式
            if (this.isPhone()) {
                // Phone layout puts sequence and service on one line and the count on the next.
                col1.setShortName("");
                var grid1 = grid.addLine();
                grid1.addItem(it, col1);
                var grid2 = grid.addLine();
                grid2.addItem(col2);
            }
        }
        return page;
    }

    /**
     * 结转其它原版数据
     *
     * @return IPage
     */
    public IPage fixService() {
        // Builds one ServiceEntity row per IService bean in the Spring context and sends them all
        // in a single batch to the remote save API.
        ApplicationContext context = SpringBean.context();
        Map<String, IService> map = context.getBeansOfType(IService.class);
        DataSet dataIn = new DataSet();
        for (IService item : map.values()) {
            Class<? extends IService> clazz = item.getClass();
            // The bean's simple class name becomes the service code.
            String serviceName = clazz.getSimpleName();
            ServiceEntity service = new ServiceEntity();
            service.setService_(serviceName);
            // A missing Description annotation gives an empty description, and a missing
            // Permission gives the code users.
            String desc = Optional.ofNullable(clazz.getAnnotation(Description.class))
                    .map(Description::value).orElse("");
            service.setDesc_(desc);
            String proc = Optional.ofNullable(clazz.getAnnotation(Permission.class))
                    .map(Permission::value).orElse("users");
            service.setProc_code_(proc);
            dataIn.append().current().loadFromEntity(service); // 填充dataset
        }

        // The save happens before the site chaining below. On failure the error is buffered and
        // the user is sent back to the main timeout page on the csp site, which ends the chain.
        DataSet svr = CspServer.target(ApiServiceBatchSave.class).execute(this, dataIn);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmTimeoutManage")) {
            if (svr.isFail(msg -> buff.setValue("msg", msg))) {
                return new RedirectPage(this).setUrl("/000000-csp/FrmTimeoutManage"); // 回退到超时服务页面
            } else {
                buff.setValue("msg", Lang.as("结转成功"));
            }
        }

        // The industry code is matched case-insensitively against Original names to find where the
        // chain stands. ProductDiteng products walk six industries; other products walk four.
        var curOriginal = serverConfig.getIndustry(); // 当前站点的行业代码

        // 获取该框架所有的行业
        Original[] originals =
                MyConfig.product().getClass() != ProductDiteng.class
                        ? new Original[]{Original.CSP, Original.OBM, Original.FPL, Original.CSM}
                        : new Original[]{Original.CSP, Original.ODM, Original.OBM, Original.OEM, Original.FPL,
                                Original.CSM};

        // Starts past the end, so an industry missing from the list ends the chain at the check
        // below. With the four-entry list, OBM gives i=1 and next 2, so the user is redirected to
        // the FPL site to run fixService there. CSM gives next 4, which is not below 4, so the
        // chain stops.
        int nextOriginalIndex = originals.length + 1;
        // 根据行业代码获取下一个要结转哪个行业的数据
        for (int i = 0; i < originals.length; i++) {
            if (originals[i].name().equalsIgnoreCase(curOriginal)) {
                nextOriginalIndex = i + 1;
                break;
            }
        }

        // 结转所有行业的数据后
        if (nextOriginalIndex >= originals.length) {
            return new RedirectPage(this).setUrl("/000000-csp/FrmTimeoutManage"); // 回退到超时服务页面
        }

        // 结转到下一个行业
        return new RedirectPage(this)
                .setUrl(String.format("/000000-%s/FrmTimeoutManage.fixService", originals[nextOriginalIndex].name().toLowerCase()));
    }

    /**
     * Lists invalid-URL log entries with access counts for a text filter and a date range,
     * defaulting to the last seven days.
     */
    public IPage searchIErrorPage() {
        var page = new UICustomPage(this);
        UIToolbar toolbar = page.getToolBar(this);
        {
            UISheetHelp sheet = new UISheetHelp(toolbar);
            sheet.addLine(Lang.as("查询非法访问url"));
        }

        var header = page.getHeader();
        header.setPageTitle(Lang.as("IErrorPage日志查询"));

        // The outer catch turns any exception, including a failed call raised by elseThrow, into a
        // page message. The buffer is closed by try-with-resources before the catch runs.
        try {
            try (MemoryBuffer buff = new MemoryBuffer(
                    BufferType.getUserForm,
                    getUserCode(),
                    "FrmTimeoutManage.searchIErrorPage")) {

                // 定义查询字段
                var search = page.createSearch(buff);
                search.setAction("FrmTimeoutManage.searchIErrorPage");
                new StringField(search, Lang.as("查询条件"), "search_text_");
                new DateField(search, Lang.as("起始日期"), "date_from_");
                // The range starts seven days before today and ends today, and readAll can replace
                // both.
                search.current().setValue("date_from_", new FastDate().inc(Datetime.DateType.Day, -7));
                new DateField(search, Lang.as("截止日期"), "date_to_");
                search.current().setValue("date_to_", new FastDate());
                new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
                search.readAll();

                DataSet dataOut = AdminServices.SvrTimeoutManage.searchUrlError.callLocal(this, search.current())
                        .elseThrow();

                // 创建数据表格
                var grid = page.createGrid(page.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("非法URL"), "url_", 25);
                new StringField(grid, Lang.as("访问次数"), "num_", 4);
                new DateTimeField(grid, Lang.as("生成时间"), "create_time_", 7);
            }
        } catch (Exception e) {
            return page.setMessage(e.getMessage());
        }
        return page;
    }

    /**
     * Routes the function id through the parent's default dispatch.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}

/*
 * Builds a per-company report of daily user logins, with a drill-down into single days and an
 * Excel export. execute reads the search fields (date range, customer service, company number,
 * free text) into a form backed by a per-user memory buffer and calls the remote login count
 * service. It then draws either phone blocks or a desktop grid, with one column per day. Each day
 * cell links to loginDetail, which takes the day offset and adds it to the dateFrom held in the
 * buffer that execute writes. The export link built by execute carries compareDay and dateFrom for
 * export.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Datetime.DateType;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceExport;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DateTimeField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock3101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import java.text.ParseException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.excel.ExportExcelQueue;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetExportUrl;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.csp.api.ApiCurrentUser;
import site.diteng.csp.api.ApiUserLog;
import site.diteng.csp.api.CspServer;

/**
 * Admin report form that needs the service.run.view permission; prototype scope gives each request
 * its own instance.
 */
@Webform(module = "admin", name = "用户登录统计", group = MenuGroupEnum.管理报表)
@Permission("service.run.view")
@Component
@Scope("prototype")
@LastModified(name = "李明", date = "2024-04-18")
public class TSchLoginCount extends CustomForm {

    /**
     * Main report page; it returns early with only a message when the count service fails.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);

        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("用户登录统计"));

        // The buffer key is the user code plus the simple class name, so loginDetail can open the
        // same buffer later and read dateFrom from it.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), TSchLoginCount.class.getSimpleName())) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action(this.getClass().getSimpleName());

            DataRow searchCurrent = new DataRow();
            search.dataRow(searchCurrent);
            search.strict(false);

            SsrFormStyleDefault style = search.defaultStyle();
            search.addBlock(style.getSearchTextButton().field("SearchText_"));

            // On phones the extra filter fields start hidden and the plain template is used; other
            // clients get selectable display and the _pc search template.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            search.addBlock(style
                .getDateRange(Lang.as("日期"), "dateFrom", "dateTo")
                .placeholder("yyyy-MM-dd")
                .pattern("\\d{4}-\\d{2}-\\d{2}")
                .required(true))
                .fixed(search);
            // The defaults run from seven days ago to today and are written to both the form row
            // and the buffer, before loadConfig and readAll run.
            String initFrom = new Datetime().inc(DateType.Day, -7).getDate();
            search.dataRow().setValue("dateFrom", initFrom);
            buff.setValue("dateFrom", initFrom);
            search.dataRow().setValue("dateTo", new Datetime().getDate());
            buff.setValue("dateTo", new Datetime().getDate());
            search.addBlock(style.getString(Lang.as("客服人员"), "cusService")).display(display);
            search.addBlock(style.getString(Lang.as("企业编号"), "corpNo")).display(display);
            search.loadConfig(this);
            search.readAll(getRequest(), "submit", "search");

            // The values are read back from the form row after readAll, so the dates used below
            // are the ones the form ended up holding.
            Datetime dateFrom = search.dataRow().getDatetime("dateFrom");
            Datetime dateTo = search.dataRow().getDatetime("dateTo");
            String cusService = search.dataRow().getString("cusService");
            String corpNo = search.dataRow().getString("corpNo");

            // 显示数据列表
            DataRow dataIn = new DataRow();
            dataIn.setValue("BeginDate_", dateFrom);
            dataIn.setValue("EndDate_", dateTo);
            dataIn.setValue("SearchText_", search.dataRow().getString("SearchText_"));
            // Empty filters are left off dataIn entirely, so the service gets no CusService_ or
            // VineCorp_ condition for them.
            if (!"".equals(cusService))
                dataIn.setValue("CusService_", cusService);
            if (!"".equals(corpNo))
                dataIn.setValue("VineCorp_", corpNo);

            // A failed call shows the service message with no grid and no export link.
            DataSet ds = CspServer.target(ApiUserLog.class).GetLoginCount(this, dataIn);
            if (ds.isFail()) {
                jspPage.setMessage(ds.message());
                return jspPage;
            }

            // The export is built from the same dataIn, so the exported rows use the same filters
            // as the page.
            ServiceExport export = new ServiceExport(this, dataIn.toDataSet());
            export.setService(ApiUserLog.class);

            // compareDay drives the number of day columns, D1 to D(compareDay + 1), and is capped
            // at 30, so there are never more than 31 columns. Dates 9 days apart give D1 to D10; a
            // 45-day span is cut to 30 and gives D1 to D31.
            int compareDay = dateTo.subtract(DateType.Day, dateFrom);
            if (compareDay >= 31)
                compareDay = 30;

            // An empty result still draws the layout below, and only a notice is added.
            if (ds.size() == 0)
                jspPage.setMessage(Lang.as("没有找到符合条件的数据，请重新查询！"));

            if (getClient().isPhone()) {
                // The phone layout is built from stacked blocks: number and company code, then
                // company name, then contact and customer service, then the day cells.
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(ds);
                chunk.strict(false);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(chunkStyle.getIt());
                block1.slot1(chunkStyle.getString(Lang.as("企业编号"), "CorpCode_").hideTitle(true));

                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                block2.slot0(chunkStyle.getRowString(Lang.as("企业名称"), "CorpName_"));

                VuiBlock2101 block3 = new VuiBlock2101(chunk);
                block3.slot0(chunkStyle.getRowString(Lang.as("企业负责人"), "Contact_"));
                block3.slot1(chunkStyle.getRowString(Lang.as("客服人员"), "CusService_"));

                // Each three-slot block holds three days, chosen by i % 3: 1 goes to slot0, 2 to
                // slot1, and 0 to slot2, which then starts a new block. With 8 days, the blocks
                // hold D1–D3, D4–D6 and D7–D8.
                VuiBlock3101 blockOther = new VuiBlock3101(chunk);
                for (int i = 1; i <= compareDay + 1; i++) {
                    // The column title is the day of the month at dateFrom plus (i - 1). offset is
                    // the same i - 1 and is sent as the day parameter, which loginDetail adds back
                    // onto dateFrom.
                    int day = dateFrom.inc(DateType.Day, i - 1).get(DateType.Day);
                    int offset = i - 1;
                    // 添加动态下钻
                    switch (i % 3) {
                        case 0:
                            blockOther.slot2(chunkStyle.getRowString(Utils.intToStr(day), "D" + i)
                                    .url(() -> {
                                        UrlRecord url = new UrlRecord();
                                        url.setSite("TSchLoginCount.loginDetail");
                                        url.putParam("corpNo", ds.getString("CorpCode_"));
                                        url.putParam("day", "" + offset);
                                        return url.getUrl();
                                    })
                            );
                            blockOther = new VuiBlock3101(chunk);
                            break;
                        case 1:
                            blockOther.slot0(chunkStyle.getRowString(Utils.intToStr(day), "D" + i)
                                    .url(() -> {
                                        UrlRecord url = new UrlRecord();
                                        url.setSite("TSchLoginCount.loginDetail");
                                        url.putParam("corpNo", ds.getString("CorpCode_"));
                                        url.putParam("day", "" + offset);
                                        return url.getUrl();
                                    })
                            );
                            break;
                        case 2:
                            blockOther.slot1(chunkStyle.getRowString(Utils.intToStr(day), "D" + i)
                                    .url(() -> {
                                        UrlRecord url = new UrlRecord();
                                        url.setSite("TSchLoginCount.loginDetail");
                                        url.putParam("corpNo", ds.getString("CorpCode_"));
                                        url.putParam("day", "" + offset);
                                        return url.getUrl();
                                    })
                            );
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // The desktop grid has four fixed company columns, followed by one narrow column
                // per day.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), ds);
                new StringField(grid, Lang.as("企业编号"), "CorpCode_", 4);
                new StringField(grid, Lang.as("企业名称"), "CorpName_", 4);
                new StringField(grid, Lang.as("企业负责人"), "Contact_", 4);
                new StringField(grid, Lang.as("客服人员"), "CusService_", 4);
                for (int i = 1; i <= compareDay + 1; i++) {
                    int day = dateFrom.inc(DateType.Day, i - 1).get(DateType.Day);
                    int offset = i - 1;
                    // 添加动态下钻
                    StringField fd = new StringField(grid, Utils.intToStr(day), "D" + i, 2);
                    // A link is attached only when the row has a value in that day's field, so
                    // cells without logins stay plain text.
                    fd.createUrl((record, url) -> {
                        if (record.hasValue(fd.getField())) {
                            url.setSite("TSchLoginCount.loginDetail");
                            url.putParam("corpNo", record.getString("CorpCode_"));
                            url.putParam("day", "" + offset);
                        }
                    });
                }
            }

            // The export link passes the service, the export key, compareDay and dateFrom, so
            // export can rebuild the same day columns.
            UISheetExportUrl exportSection = new UISheetExportUrl(toolbar);
            UrlRecord exportUrl = exportSection.addUrl();
            exportUrl.setName(Lang.as("导出登录汇总到XLS"));
            exportUrl.setSite("TSchLoginCount.export");
            exportUrl.putParam("service", export.getService());
            exportUrl.putParam("exportKey", export.getExportKey());
            exportUrl.putParam("compareDay", Utils.intToStr(compareDay));
            exportUrl.putParam("dateFrom", dateFrom.getDate());

            // A message stored under msg in the shared buffer is shown once on this page.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                //清空消息防止一直弹出
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Queues an Excel export job. A missing or non-numeric compareDay becomes 0, which means a
     * single day column. dateFrom is passed on unchecked.
     */
    public IPage export() throws WorkingException {
        int compareDay = Utils.strToIntDef(getRequest().getParameter("compareDay"), 0);
        String dateFrom = getRequest().getParameter("dateFrom");
        return new ExportExcelQueue(this).headIn("compareDay", compareDay)
                .headIn("dateFrom", dateFrom)
                .export(TSchLoginCount.class.getSimpleName(), "TSchLoginCount.export");
    }

    /**
     * Shows the user sessions of one company on one day, using the company number and the day
     * offset from the report's drill-down link.
     */
    public IPage loginDetail() throws ParseException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("统计明细"));

        UIToolbar toolbar = jspPage.getToolBar(this);

        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("统计明细"));
        // The detail buffer holds corpNo and day. The form buffer is opened under the same key as
        // in execute, to fetch dateFrom.
        try (MemoryBuffer detailBuff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TSchLoginCount.detail")) {
            try (MemoryBuffer formBuff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), TSchLoginCount.class.getSimpleName())) {
                String corpNo = jspPage.getValue(detailBuff, "corpNo");
                // A missing or non-numeric day makes parseInt throw NumberFormatException before
                // any date check runs.
                int day = Integer.parseInt(jspPage.getValue(detailBuff, "day"));
                String dateFrom = jspPage.getValue(formBuff, "dateFrom"); // 起始日期
                if (Utils.isEmpty(dateFrom)) {
                    jspPage.setMessage(Lang.as("起始日期不允许为空"));
                    return jspPage;
                }
                // Builds a one-day window. With dateFrom on the 5th and day 2, the query runs from
                // the 7th to the 8th.
                String curDateFrom = new Datetime(dateFrom).inc(DateType.Day, day).getDate();
                String curDateTo = new Datetime(curDateFrom).inc(DateType.Day, 1).getDate();

                // 查询登录详情
                DataRow headIn = new DataRow();
                headIn.setValue("CurDate_From", curDateFrom);
                headIn.setValue("CurDate_To", curDateTo);
                headIn.setValue("CorpCode_", corpNo);
                // The company code and the date window are sent as the head of the search request.
                DataSet ds = CspServer.target(ApiCurrentUser.class).Search(this, headIn.toDataSet());
                if (ds.isFail()) {
                    jspPage.setMessage(ds.message());
                    return jspPage;
                }
                // The grid lists each session's user name, account, and login and logout times.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), ds);
                new ItField(grid);
                new StringField(grid, Lang.as("用户姓名"), "Name_", 4);
                new StringField(grid, Lang.as("用户帐号"), "Code_", 4);
                new DateTimeField(grid, Lang.as("登录时间"), "LoginTime_").setAlign("center");
                new DateTimeField(grid, Lang.as("退出时间"), "LogoutTime_").setAlign("center");
            }
        }
        return jspPage;
    }

    /**
     * Dispatch by function code is left entirely to the parent's default handler.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}

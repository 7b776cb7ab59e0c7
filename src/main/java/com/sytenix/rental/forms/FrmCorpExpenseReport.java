/*
 * Builds the 平台费用汇总表 report, which lists each account set's opening 云豆 balance, increase, decrease
 * and closing balance for a year-month range, plus three drill-down pages and an Excel export.
 * execute assembles a search form, sends its row to ApiCorpExpenseReport.search through CspServer,
 * and renders the result as chunks on phones or as a grid on desktops. The amount cells carry
 * objCode, ymFrom and ymEnd in their links to getAddAmount, getFinishAmount and getEndAmount. Each
 * drill-down page first stores the account code and its short name in a per-user MemoryBuffer
 * keyed by its own method name, then reopens that buffer to build a date-range search. export
 * hands the saved search off to an Excel export queue.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.client.ServiceExport;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.StrongItem;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock1201;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.core.AlginEnum;
import cn.cerc.ui.ssr.form.DatetimeKindEnum;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.VuiGrid;
import cn.cerc.ui.vcl.UIA;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIUrl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.accounting.utils.FinanceTools2;
import site.diteng.common.admin.config.ExpenseProjectEnum;
import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.forms.ui.SsrGridStyleCommon;
import site.diteng.common.admin.other.Original;
import site.diteng.common.admin.other.TypeSet;
import site.diteng.common.admin.other.excel.ExportExcelQueue;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetExportUrl;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetLine;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.AdminServices;
import site.diteng.csp.api.ApiCorpExpenseReport;
import site.diteng.csp.api.CspServer;

/**
 * The menu entry sits in the 管理报表 group, and only users holding the "service.book.manage"
 * permission can open it. Prototype scope gives every lookup a fresh form instance, so request
 * state set on the form is not shared between requests.
 */
@Webform(module = "McPlatformRental", name = "平台费用汇总表", group = MenuGroupEnum.管理报表)
@Permission("service.book.manage")
@Component
@Scope("prototype")
public class FrmCorpExpenseReport extends CustomForm {
    /**
     * Turns the objCode received by the drill-down pages into the short name shown in their
     * read-only 帐套简称 field.
     */
    @Autowired
    private OurInfoList ourInfoList;
    /**
     * Supplies the template-configuration icon that both grids put into each of their templates
     * under "templateConfigImg".
     */
    @Autowired
    private ImageConfig imageConfig;

    /**
     * Builds the summary page from the search form, the report data and a toolbar. Its links pass
     * the searched range and account code to the drill-down methods below.
     */
    @Override
    public IPage execute() {
                UICustomPage page = new UICustomPage(this);
        // The buffer key is the user code plus "FrmCorpExpenseReport", so each user keeps their
        // own saved search values for this page. try-with-resources closes the buffer after the
        // page is built, so every step that reads or clears it has to stay inside this block.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
            new String[] { this.getUserCode(), "FrmCorpExpenseReport" })) {
            VuiForm search = new VuiForm(page.getContent());
            search.buffer(buff);
            search.action(this.getClass().getSimpleName());
            var searchCurrent = new DataRow();
            // Defaults for the first visit: status 已启用, the current month as both ends of the range,
            // and only paying accounts.
            searchCurrent.setValue("status_", OurInfoEntity.CorpStatus.已启用);
            searchCurrent.setValue("ym_from_", new FastDate().getYearMonth());
            searchCurrent.setValue("ym_end_", new FastDate().getYearMonth());
            searchCurrent.setValue("payment_type_", OurInfoEntity.PaymentTypeEnum.付费);
            search.dataRow(searchCurrent);
            // strict(false) is applied to every VuiForm and VuiChunk in this class before its
            // blocks are added.
            search.strict(false);

            // search
            var style = search.defaultStyle();
            // The free-text box searches by account code or short name and gets focus when the
            // page opens.
            search.addBlock(style.getSearchTextButton().field("search_text_")
                .title(Lang.as("帐套编号、帐套简称"))
                .autofocus(true));
            // On phones the status, payment-type and end-amount filters start hidden (默认隐藏). On
            // desktops they become 选择显示 and the form switches to a template id ending in "_pc", so
            // the phone and desktop layouts keep separate saved configurations.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_" + "execute"+ "_" + "search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_" + "execute"+ "_" + "search" + "_" +"pc");
            }
            // The two year-month fields are fixed, required and entered as yyyyMM. These are the
            // ym_from_ and ym_end_ values that are later copied into the drill-down links.
            search.addBlock(style.getDatetime(Lang.as("起始年月"), "ym_from_")
                            .setKind(DatetimeKindEnum.YearMonth)
                            .placeholder("yyyyMM")
                            .required(true))
                    .fixed(search);
            search.addBlock(style.getDatetime(Lang.as("截止年月"), "ym_end_")
                            .setKind(DatetimeKindEnum.YearMonth)
                            .placeholder("yyyyMM")
                            .required(true))
                    .fixed(search);
            search.addBlock(style.getCodeName(Lang.as("客户简称"), "cus_code_",
                    new String[]{DialogConfig.showCusDialog()}));
            search.addBlock(style.getCodeName(Lang.as("帐套简称"), "obj_code_",
                    new String[]{DialogConfig.showsaOurInfoDialog()}));

            // The empty key is put in first, and LinkedHashMap keeps insertion order, so "所有状态" is
            // the first option, followed by the statuses from TypeSet.getCorpNoStatus in their own
            // order.
            LinkedHashMap<String, String> statusMap = new LinkedHashMap<>();
            statusMap.put("", Lang.as("所有状态"));
            for (String key : TypeSet.getCorpNoStatus().keySet()) {
                statusMap.put(key, TypeSet.getCorpNoStatus().get(key));
            }
            search.addBlock(style.getString(Lang.as("帐套状态"), "status_")
                            .toMap(statusMap))
                    .display(display);

            // The keys are enum ordinals written as strings. Lang.get then returns a map with the
            // display names for the current language, and the payment-type options below look
            // their labels up in it.
            Map<String, String> paymentTypeEnumMap = new LinkedHashMap<>();
            for (var item : OurInfoEntity.PaymentTypeEnum.values()) {
                paymentTypeEnumMap.put(String.valueOf(item.ordinal()), item.name());
            }
            paymentTypeEnumMap = Lang.get(OurInfoEntity.PaymentTypeEnum.class, paymentTypeEnumMap);

            // Only two payment types are offered here, 付费 and 免费, after an empty "所有类型" option.
            // Each is keyed by its ordinal string, so the submitted value is a number such as "0"
            // or "1" rather than an enum name.
            LinkedHashMap<String, String> paymentTypeMap = new LinkedHashMap<>();
            paymentTypeMap.put("", Lang.as("所有类型"));
            paymentTypeMap.put(String.valueOf(OurInfoEntity.PaymentTypeEnum.付费.ordinal()), paymentTypeEnumMap.get(String.valueOf(OurInfoEntity.PaymentTypeEnum.付费.ordinal())));
            paymentTypeMap.put(String.valueOf(OurInfoEntity.PaymentTypeEnum.免费.ordinal()), paymentTypeEnumMap.get(String.valueOf(OurInfoEntity.PaymentTypeEnum.免费.ordinal())));
            search.addBlock(style.getString(Lang.as("付费类型"), "payment_type_")
                            .toMap(paymentTypeMap))
                    .display(display);

            // The closing-balance filter sends a sign code: "0" for equal to zero, "1" for greater
            // than zero, "-1" for less than zero, and "" for all.
            LinkedHashMap<String, String> endAmountMap = new LinkedHashMap<>();
            endAmountMap.put("", Lang.as("所有"));
            endAmountMap.put("0", Lang.as("等于0"));
            endAmountMap.put("1", Lang.as("大于0"));
            endAmountMap.put("-1", Lang.as("小于0"));
            search.addBlock(style.getString(Lang.as("期末余额"), "end_amount_")
                            .toMap(endAmountMap))
                    .display(display);

            // The defaults above are set before loadConfig and readAll, so values read from the
            // request replace the first-visit defaults rather than being overwritten by them.
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit", "search");
            // The whole search row is wrapped as a one-row DataSet and sent to the remote
            // ApiCorpExpenseReport.search. The returned dataOut is both the row source for
            // rendering and the carrier of any failure message.
            var dataOut = CspServer.target(ApiCorpExpenseReport.class).search(this, search.dataRow().toDataSet());
            // A failed call only sets the page message. Rendering continues with whatever rows
            // dataOut holds, so an error still produces an empty report instead of a broken page.
            if (dataOut.isFail()) {
                page.setMessage(dataOut.message());
            }
            // The range is captured after readAll, so the drill-down links carry the months
            // actually searched rather than the defaults. For example, a search from 202401 to
            // 202403 passes ymFrom=202401 and ymEnd=202403.
            var ymFrom = search.dataRow().getString("ym_from_");
            var ymEnd = search.dataRow().getString("ym_end_");
            UIForm form = new UIForm(page.getContent());
            form.setId("form2");
            // Phones get a chunk list with a separate totals line in the toolbar, and desktops get
            // a VuiGrid. Only the desktop grid links the closing balance to getEndAmount.
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(form);
                chunk.dataSet(dataOut);
                chunk.strict(false);
                var chunkStyle = chunk.defaultStyle();
                var chunkCommonStyle = new SsrChunkStyleCommon();
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(chunkStyle.getIt());
                // The lambda runs for each rendered row and reads dataOut's current record. The
                // payment-type prefix comes from TypeSet.getGridPaymentType by the integer
                // payment_type_; a missing entry becomes an empty string, so the account link
                // still shows.
                block1.slot1(chunkCommonStyle.getCustomString("", "obj_name_", () -> {
                    String span = TypeSet.getGridPaymentType().get(dataOut.getInt("payment_type_"));
                    UIUrl corpUrl = new UIUrl(null);
                    corpUrl.setTarget("_blank");
                    corpUrl.setSite("TFrmOurInfo.modifyCorp");
                    corpUrl.putParam("corpNo", dataOut.getString("obj_code_"));
                    corpUrl.setText(dataOut.getString("obj_name_"));
                    return String.format("%s%s", span == null ? "" : span, corpUrl.toString());
                }));
                VuiBlock1101 block41 = new VuiBlock1101(chunk);
                // getFastDate returns the opening date, whose toString supplies the cell text, so
                // init_date_ is always read as a date here.
                block41.slot0(chunkCommonStyle.getCustomRowString(Lang.as("开帐日期"), "init_date_", () -> {
                    return dataOut.getFastDate("init_date_").toString();
                }));
                VuiBlock2201 block21 = new VuiBlock2201(chunk);
                block21.slot0(chunkStyle.getNumber(Lang.as("期初余额"), "init_amount_").formatStyle("0.00"));
                // The link opens getAddAmount for this row's account over the searched range.
                // getFinishAmount below gets the same three parameters.
                block21.slot1(chunkStyle.getNumber(Lang.as("本期增加"), "add_amount_").formatStyle("0.00").url(() -> {
                    return UrlRecord.builder("FrmCorpExpenseReport.getAddAmount").put("objCode", dataOut.getString("obj_code_")).put("ymFrom", ymFrom).put("ymEnd", ymEnd).build().getUrl();
                }));
                VuiBlock2201 block31 = new VuiBlock2201(chunk);
                block31.slot0(chunkStyle.getNumber(Lang.as("本期减少"), "finish_amount_").formatStyle("0.00").url(() -> {
                    return UrlRecord.builder("FrmCorpExpenseReport.getFinishAmount").put("objCode", dataOut.getString("obj_code_")).put("ymFrom", ymFrom).put("ymEnd", ymEnd).build().getUrl();
                }));
                block31.slot1(chunkStyle.getNumber(Lang.as("期末余额"), "end_amount_").formatStyle("0.00"));
            } else {
                VuiGrid grid = new VuiGrid(form);
                // This grid's template id has no "_" between the class name and "execute". It has
                // to stay the same for saved grid configurations to keep matching.
                grid.templateId(this.getClass().getSimpleName() + "execute" + "_" + "grid");
                grid.dataSet(dataOut);
                var gridStyle = grid.defaultStyle();
                var gridCommonStyle = new SsrGridStyleCommon();
                // The row-number column comes first, followed by the account link, opening date
                // and four amount columns built with FinanceTools2.getNumber at width 4.
                grid.addBlock(FinanceTools2.getIt().sum());

                // Same prefix-plus-link text as the phone chunk, built with UIA instead of UIUrl.
                // The column is 8 wide and left-aligned.
                grid.addBlock(gridCommonStyle.getCustomString(Lang.as("帐套简称"), "obj_name_", () -> {
                    String span = TypeSet.getGridPaymentType().get(dataOut.getInt("payment_type_"));
                    UIA link = new UIA(null);
                    link.setHref(new UrlRecord().setTarget("_blank").setSite("TFrmOurInfo.modifyCorp").putParam("corpNo", dataOut.getString("obj_code_")).getUrl());
                    link.setText(dataOut.getString("obj_name_"));
                    return (span == null ? "" : span) + link.toString();
                }, 8, String.valueOf(AlginEnum.left.name())));
                grid.addBlock(gridStyle.getDate(Lang.as("开账日期"), "init_date_"));
                grid.addBlock(FinanceTools2.getNumber(Lang.as("期初"), "init_amount_", 4).sum());
                grid.addBlock(FinanceTools2.getNumber(Lang.as("本期增加"), "add_amount_", 4).sum()
                        .url(() -> new UrlRecord().setSite("FrmCorpExpenseReport.getAddAmount")
                                .putParam("objCode", dataOut.getString("obj_code_"))
                                .putParam("ymFrom", ymFrom)
                                .putParam("ymEnd", ymEnd)
                                .getUrl()));
                grid.addBlock(FinanceTools2.getNumber(Lang.as("本期减少"), "finish_amount_", 4).sum()
                        .url(() -> new UrlRecord().setSite("FrmCorpExpenseReport.getFinishAmount")
                                .putParam("objCode", dataOut.getString("obj_code_"))
                                .putParam("ymFrom", ymFrom)
                                .putParam("ymEnd", ymEnd)
                                .getUrl()));
                // The closing balance is linked only in the desktop grid. It opens getEndAmount
                // with the same objCode, ymFrom and ymEnd as the other two links.
                grid.addBlock(FinanceTools2.getNumber(Lang.as("期末"), "end_amount_", 4).sum()
                        .url(() -> new UrlRecord().setSite("FrmCorpExpenseReport.getEndAmount")
                                .putParam("objCode", dataOut.getString("obj_code_"))
                                .putParam("ymFrom", ymFrom)
                                .putParam("ymEnd", ymEnd)
                                .getUrl()));

                // Each grid template gets the template-configuration icon before loadConfig
                // applies the user's saved layout.
                grid.template().forEach(t -> {
                    t.toMap("templateConfigImg", imageConfig.Icon_TemplateConfig());
                });

                grid.loadConfig(this);
            }

            // toolbar
            UIToolbar toolbar = page.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            // Both %s placeholders are filled with "云豆" after translation, so the help line names
            // that balance twice.
            section1.addLine(Lang.as("帐套%s余额汇总，点击余额可查看%s变化明细").formatted("云豆", "云豆"));

            // Only the phone layout gets this totals line. SumRecord adds the four amount columns
            // over every row of dataOut and shows them as 总期初, 总本期增加, 总本期减少 and 总期末.
            if (isPhone()) {
                UISheetLine section2 = new UISheetLine(toolbar);
                section2.setCaption(Lang.as("数据合计"));
                SumRecord sr = new SumRecord(dataOut);
                sr.addField("init_amount_", "add_amount_", "finish_amount_", "end_amount_").run();
                new StrongItem(new UIComponent(section2)).setName(Lang.as("总期初")).setValue(sr.getDouble("init_amount_"));
                new StrongItem(new UIComponent(section2)).setName(Lang.as("总本期增加")).setValue(sr.getDouble("add_amount_"));
                new StrongItem(new UIComponent(section2)).setName(Lang.as("总本期减少")).setValue(sr.getDouble("finish_amount_"));
                new StrongItem(new UIComponent(section2)).setName(Lang.as("总期末")).setValue(sr.getDouble("end_amount_"));
            }

            UISheetUrl secton4 = new UISheetUrl(toolbar);
            var url = secton4.addUrl();
            // This toolbar link opens TWebSysDataCheck.calIntegral, with that same name as its
            // target window, to recalculate the report data.
            url.setName(Lang.as("平台费用汇总表回算")).setSite("TWebSysDataCheck.calIntegral").setTarget("TWebSysDataCheck.calIntegral");
            UISheetExportUrl section3 = new UISheetExportUrl(toolbar);
            UrlRecord url2 = section3.addUrl();
            // The export key is derived from the current search row. The export link therefore
            // names SvrCorpExpenseReport.search plus this key, and export() below queues the job
            // from it.
            String exportKey = new ServiceExport(this, search.dataRow().toDataSet()).getExportKey();
            url2.setName(Lang.as("导出到文件")).setSite("FrmCorpExpenseReport.export").putParam("service", "SvrCorpExpenseReport.search").putParam("exportKey", exportKey);

            // This is a one-time message. It is shown once and then blanked in the buffer, so
            // refreshing the page does not repeat it.
            String msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return page;
    }

    /**
     * Drill-down listing the documents that raised one account set's 云豆 balance within the range.
     * The service is called in-process through AdminServices instead of through CspServer.
     */
    public IPage getAddAmount() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        // When the caller passes a url parameter the back link returns there. Otherwise it goes to
        // the summary report.
        var srcUrl = this.getRequest().getParameter("url");
        if (Utils.isNotEmpty(srcUrl)) {
            header.addLeftMenu(srcUrl, Lang.as("返回上级页面"));
        } else {
            header.addLeftMenu("FrmCorpExpenseReport", Lang.as("平台费用汇总表"));
        }
        header.setPageTitle(Lang.as("本期增加"));
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("查询帐套的本期增加明细"));

        // 处理帐套编号
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                new String[]{this.getUserCode(), "FrmCorpExpenseReport.getAddAmount"})) {
            String objCode = page.getValue(buff, "objCode");
            // An empty account code only produces a warning. The page is still built, with an
            // empty obj_code_ and the short name looked up for "".
            if ("".equals(objCode)) {
                page.setMessage(Lang.as("帐套为空，请重新进入此页面！"));
            }
            buff.setValue("obj_code_", objCode);
            buff.setValue("obj_code__name", ourInfoList.getShortName(objCode));
        }

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                new String[]{this.getUserCode(), "FrmCorpExpenseReport.getAddAmount"})) {
            String ymFrom = page.getValue(buff, "ymFrom");
            String ymEnd = page.getValue(buff, "ymEnd");
            VuiForm search = new VuiForm(page.getContent());
            search.buffer(buff);
            search.action("FrmCorpExpenseReport.getAddAmount");
            var searchCurrent = new DataRow();
            // The month range is widened to whole days: ymFrom becomes the first day of its month
            // and ymEnd the last day of its month. For example, 202402 to 202403 becomes
            // 2024-02-01 to 2024-03-31.
            searchCurrent.setValue("ym_from_", new Datetime(ymFrom).toMonthBof().toFastDate());
            searchCurrent.setValue("ym_end_", new Datetime(ymEnd).toMonthEof().toFastDate());
            search.dataRow(searchCurrent);
            search.strict(false);
            search.templateId("FrmCorpExpenseReport" + "_" + "getAddAmount" + "_" + "search");

            var style = search.defaultStyle();
            // A single date-range block with a search button replaces the two year-month fields.
            // Its values must match yyyy-MM-dd.
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(style.getDateRange(Lang.as("日期范围"), "ym_from_", "ym_end_")
                    .placeholder("yyyy-MM-dd")
                    .pattern("\\d{4}-\\d{2}-\\d{2}")
                    .required(true)));
            // The short name is shown read-only and the code is a hidden field, both with
            // display(0). This keeps obj_code_ in the search row sent to the service without
            // letting the user change the account.
            search.addBlock(style.getString(Lang.as("帐套简称"), "obj_code__name").readonly(true))
                    .display(0);
            search.addBlock(style.getHiddenField(Lang.as("帐套编号"), "obj_code_"))
                    .display(0);

            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit", "search");
            // callLocal runs SvrCorpExpenseReport.getAddAmount in this process with the search
            // row. Its dataOut() is used whether or not the call failed.
            var svr = AdminServices.SvrCorpExpenseReport.getAddAmount.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                page.setMessage(svr.dataOut().message());
            }
            var dataOut = svr.dataOut();

            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(page.getContent());
                chunk.strict(false);
                chunk.dataSet(dataOut);
                var style1 = chunk.defaultStyle();
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style1.getIt());
                block1.slot1(style1.getString(Lang.as("单据编号"), "tb_no_")
                        .url(() -> {
                            var url = new UrlRecord();
                            url.setSite("FrmExpenseNew.modify").putParam("tbNo", dataOut.getString("tb_no_"));
                            return url.getUrl();
                        }));
                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                block2.slot0(style1.getString(Lang.as("摘要"), "subject_"));
                VuiBlock2201 block3 = new VuiBlock2201(chunk);
                block3.slot0(style1.getString(Lang.as("单据日期"), "tb_date_"));
                // On phones expense_project_ is shown as a raw number. The desktop grid maps it to
                // ExpenseProjectEnum names through RadioField.
                block3.slot1(style1.getNumber(Lang.as("消费项目"), "expense_project_"));
                VuiBlock2201 block4 = new VuiBlock2201(chunk);
                block4.slot1(style1.getNumber("云豆", "integral_").formatStyle("0.##"));
                VuiBlock1101 block6 = new VuiBlock1101(chunk);
                block6.slot0(style1.getRowString(Lang.as("备注"), "remark_"));

            } else {
                DataGrid grid = page.createGrid(page.getContent(), dataOut);
                new ItField(grid);
                // The unit number links to FrmExpenseNew.modify, using this row's tb_no_ as tbNo.
                new StringField(grid, Lang.as("单号"), "tb_no_", 4).createUrl((record, url) -> {
                    url.setSite("FrmExpenseNew.modify").putParam("tbNo", record.getString("tb_no_"));
                }).setAlign("center");
                new DateField(grid, Lang.as("单据日期"), "tb_date_");
                new StringField(grid, Lang.as("摘要"), "subject_", 6);
                new RadioField(grid, Lang.as("消费项目"), "expense_project_", 4).add(ExpenseProjectEnum.values());
                new DoubleField(grid, "云豆", "integral_", 4).setFormat("0.##");
                new StringField(grid, Lang.as("备注"), "remark_", 6);
            }

            UIToolbar toolBar = page.getToolBar();
            UISheetLine section2 = new UISheetLine(toolBar);
            section2.setCaption(Lang.as("数据合计"));
            // The toolbar total is the sum of integral_ over all returned rows. It appears in both
            // layouts, labeled 本期增加.
            SumRecord sr = new SumRecord(dataOut);
            sr.addField("integral_").run();
            new StrongItem(new UIComponent(section2)).setName(Lang.as("本期增加")).setValue(sr.getDouble("integral_"));
        }
        return page;
    }

    /**
     * Drill-down for the documents that lowered the balance. It follows getAddAmount step by step,
     * but keys its buffer as "FrmCorpExpenseReport.getFinishAmount", uses bill_date_ for the date
     * and calls getFinishAmount on the service.
     */
    public IPage getFinishAmount() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        var srcUrl = this.getRequest().getParameter("url");
        if (Utils.isNotEmpty(srcUrl)) {
            header.addLeftMenu(srcUrl, Lang.as("返回上级页面"));
        } else {
            header.addLeftMenu("FrmCorpExpenseReport", Lang.as("平台费用汇总表"));
        }
        header.setPageTitle(Lang.as("本期减少"));
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("查询帐套的本期减少明细"));

        // 处理帐套编号
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                new String[]{this.getUserCode(), "FrmCorpExpenseReport.getFinishAmount"})) {
            String objCode = page.getValue(buff, "objCode");
            if ("".equals(objCode)) {
                page.setMessage(Lang.as("帐套为空，请重新进入此页面！"));
            }
            buff.setValue("obj_code_", objCode);
            buff.setValue("obj_code__name", ourInfoList.getShortName(objCode));
        }

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                new String[]{this.getUserCode(), "FrmCorpExpenseReport.getFinishAmount"})) {
            String ymFrom = page.getValue(buff, "ymFrom");
            String ymEnd = page.getValue(buff, "ymEnd");
            var search = new VuiForm(page.getContent());
            search.buffer(buff);
            search.action("FrmCorpExpenseReport.getFinishAmount");
            var searchCurrent = new DataRow();
            // The range is again expanded to the first day of ymFrom's month and the last day of
            // ymEnd's month.
            searchCurrent.setValue("ym_from_", new Datetime(ymFrom).toMonthBof().toFastDate());
            searchCurrent.setValue("ym_end_", new Datetime(ymEnd).toMonthEof().toFastDate());
            search.dataRow(searchCurrent);
            search.strict(false);
            search.templateId("FrmCorpExpenseReport" + "_" + "getFinishAmount" + "_" + "search");

            var style = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(style.getDateRange(Lang.as("日期范围"), "ym_from_", "ym_end_")
                    .placeholder("yyyy-MM-dd")
                    .pattern("\\d{4}-\\d{2}-\\d{2}")
                    .required(true)));
            search.addBlock(style.getString(Lang.as("帐套简称"), "obj_code__name").readonly(true))
                    .display(0);
            search.addBlock(style.getHiddenField(Lang.as("帐套编号"), "obj_code_"))
                    .display(0);

            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit", "search");
            // The service result is read from svr.dataOut(). A failure only puts its message on
            // the page.
            var svr = AdminServices.SvrCorpExpenseReport.getFinishAmount.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                page.setMessage(svr.dataOut().message());
            }
            var dataOut = svr.dataOut();

            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(page.getContent());
                chunk.strict(false);
                chunk.dataSet(dataOut);
                var style1 = chunk.defaultStyle();
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style1.getIt());
                block1.slot1(style1.getString(Lang.as("单据编号"), "tb_no_")
                        .url(() -> {
                            var url = new UrlRecord();
                            url.setSite("FrmExpenseNew.modify").putParam("tbNo", dataOut.getString("tb_no_"));
                            return url.getUrl();
                        }));
                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                block2.slot0(style1.getString(Lang.as("摘要"), "subject_"));
                VuiBlock2201 block3 = new VuiBlock2201(chunk);
                block3.slot0(style1.getString(Lang.as("账单日期"), "bill_date_"));
                block3.slot1(style1.getNumber(Lang.as("消费项目"), "expense_project_"));
                VuiBlock2201 block4 = new VuiBlock2201(chunk);
                block4.slot1(style1.getNumber("云豆", "integral_").formatStyle("0.##"));
                VuiBlock1101 block6 = new VuiBlock1101(chunk);
                block6.slot0(style1.getRowString(Lang.as("备注"), "remark_"));

            } else {
                DataGrid grid = page.createGrid(page.getContent(), dataOut);
                new ItField(grid);
                // The unit-number cell joins tb_no_ and the line number it_ with a hyphen; a row
                // with tb_no_ "X" and it_ 3 shows "X-3". The link still opens FrmExpenseNew.modify
                // with tb_no_ alone.
                new StringField(grid, Lang.as("单号"), "tb_no_", 4)
                        .createText((record, html) -> {
                            html.println(record.getString("tb_no_") + "-" + record.getInt("it_"));
                        })
                        .createUrl((record, url) -> {
                            url.setSite("FrmExpenseNew.modify").putParam("tbNo", record.getString("tb_no_"));
                        });
                new StringField(grid, Lang.as("摘要"), "subject_", 6);
                new DateField(grid, Lang.as("账单日期"), "bill_date_");
                new RadioField(grid, Lang.as("消费项目"), "expense_project_", 4).add(ExpenseProjectEnum.values());
                new StringField(grid, Lang.as("摘要"), "subject_", 4);
                new DoubleField(grid, "云豆", "integral_", 4).setFormat("0.##");
                new StringField(grid, Lang.as("备注"), "remark_", 6);
            }
            UIToolbar toolBar = page.getToolBar();
            UISheetLine section2 = new UISheetLine(toolBar);
            section2.setCaption(Lang.as("数据合计"));
            SumRecord sr = new SumRecord(dataOut);
            sr.addField("integral_").run();
            // The total of integral_ over every returned row is labeled 本期减少.
            new StrongItem(new UIComponent(section2)).setName(Lang.as("本期减少")).setValue(sr.getDouble("integral_"));
        }
        return page;
    }

    /**
     * Drill-down showing how one account set's balance moved across the range, using
     * ApiCorpExpenseReport.getEndAmount through CspServer. Per-row amounts come from the rows, and
     * the opening and closing balances are read from the head of dataOut.
     */
    public IPage getEndAmount() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        var srcUrl = this.getRequest().getParameter("url");
        if (Utils.isNotEmpty(srcUrl)) {
            header.addLeftMenu(srcUrl, Lang.as("返回上级页面"));
        } else {
            header.addLeftMenu("FrmCorpExpenseReport", Lang.as("平台费用汇总表"));
        }
        header.setPageTitle(Lang.as("期末余额"));
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("查询帐套的%s变化明细").formatted("云豆"));

        // 处理帐套编号
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                new String[]{this.getUserCode(), "FrmCorpExpenseReport.getEndAmount"})) {
            String objCode = page.getValue(buff, "objCode");
            if ("".equals(objCode)) {
                page.setMessage(Lang.as("帐套为空，请重新进入此页面！"));
            }
            buff.setValue("obj_code_", objCode);
            buff.setValue("obj_code__name", ourInfoList.getShortName(objCode));
        }

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                new String[]{this.getUserCode(), "FrmCorpExpenseReport.getEndAmount"})) {

            String ymFrom = page.getValue(buff, "ymFrom");
            String ymEnd = page.getValue(buff, "ymEnd");
            var search = new VuiForm(page.getContent());
            search.buffer(buff);
            search.action("FrmCorpExpenseReport.getEndAmount");
            var searchCurrent = new DataRow();
            // ym_from_ and ym_end_ are whole-month bounds; for example 202405 to 202405 becomes
            // 2024-05-01 to 2024-05-31.
            searchCurrent.setValue("ym_from_", new Datetime(ymFrom).toMonthBof().toFastDate());
            searchCurrent.setValue("ym_end_", new Datetime(ymEnd).toMonthEof().toFastDate());
            search.dataRow(searchCurrent);
            search.strict(false);
            search.templateId("FrmCorpExpenseReport" + "_" + "getEndAmount" + "_" + "search");

            var style = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(style.getDateRange(Lang.as("日期范围"), "ym_from_", "ym_end_")
                    .placeholder("yyyy-MM-dd")
                    .pattern("\\d{4}-\\d{2}-\\d{2}")
                    .required(true)));
            search.addBlock(style.getString(Lang.as("帐套简称"), "obj_code__name").readonly(true))
                    .display(0);
            search.addBlock(style.getHiddenField(Lang.as("帐套编号"), "obj_code_"))
                    .display(0);

            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit", "search");
            // Unlike the other two drill-downs, this page calls the remote API with the search row
            // as a one-row DataSet. The returned DataSet carries both the rows and the failure
            // state.
            DataSet dataOut = CspServer
                    .target(ApiCorpExpenseReport.class)
                    .getEndAmount(this, search.dataRow().toDataSet());
            if (dataOut.isFail()) {
                page.setMessage(dataOut.message());
            }

            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(page.getContent());
                chunk.strict(false);
                chunk.dataSet(dataOut);
                var style1 = chunk.defaultStyle();
                var styleCommon = new SsrChunkStyleCommon();
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style1.getIt());
                // A row whose tb_no_ equals the translated "（期初余额）" marker is the opening-balance
                // line, and is shown as plain text with no link. Other rows link to the document;
                // their text gets a "-it_" suffix only when the row holds it_.
                block1.slot1(styleCommon.getCustomString(Lang.as("单据编号"), "tb_no_", () -> {
                    if (dataOut.getString("tb_no_").equals(Lang.as("（期初余额）"))) {
                        return Lang.as("（期初余额）");
                    } else {
                        var a = new UIA(null);
                        a.setHref(UrlRecord.builder("FrmExpenseNew.modify").put("tbNo",
                                dataOut.getString("tb_no_")).build().getUrl());
                        a.setText(dataOut.getString("tb_no_") + (dataOut.current().hasValue("it_") ? "-" +
                                dataOut.getInt("it_") : ""));
                        return a.toString();
                    }
                }));

                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                block2.slot0(style1.getString(Lang.as("摘要"), "subject_"));
                VuiBlock2201 block3 = new VuiBlock2201(chunk);
                block3.slot0(style1.getString(Lang.as("账单日期"), "bill_date_"));
                // Rows without expense_project_, such as the opening-balance line, show an empty
                // project. The others show the ExpenseProjectEnum name.
                block3.slot1(styleCommon.getCustomString(Lang.as("消费项目"), "expense_project_", () -> {
                    if (dataOut.current().hasValue("expense_project_")) {
                        return dataOut.getEnum("expense_project_", ExpenseProjectEnum.class).name();
                    } else {
                        return "";
                    }

                }));

                VuiBlock1201 block7 = new VuiBlock1201(chunk);
                block7.slot0(style1.getNumber(Lang.as("期初余额"), "init_amount_").formatStyle("0.##"));

                VuiBlock2201 block4 = new VuiBlock2201(chunk);
                block4.slot0(style1.getNumber(Lang.as("本期增加"), "add_amount_").formatStyle("0.##"));
                block4.slot1(style1.getNumber(Lang.as("本期减少"), "finish_amount_").formatStyle("0.##"));
                VuiBlock1201 block5 = new VuiBlock1201(chunk);
                block5.slot0(style1.getNumber(Lang.as("期末余额"), "end_amount_").formatStyle("0.##"));
                VuiBlock1101 block6 = new VuiBlock1101(chunk);
                block6.slot0(style1.getRowString(Lang.as("备注"), "remark_"));

            } else {
                // The desktop template id here is the class name directly followed by
                // "getEndAmount" and "_grid".
                VuiGrid grid = new VuiGrid(page.getContent());
                grid.templateId(this.getClass().getSimpleName() + "getEndAmount" + "_" + "grid");
                grid.dataSet(dataOut);
                var gridStyle = grid.defaultStyle();
                var gridCommonStyle = new SsrGridStyleCommon();
                grid.addBlock(FinanceTools2.getIt().sum());

                grid.addBlock(gridCommonStyle.getCustomString(Lang.as("单号"), "tb_no_", () -> {
                    if (dataOut.getString("tb_no_").equals(Lang.as("（期初余额）"))) {
                        return Lang.as("（期初余额）");
                    } else {
                        UIA link = new UIA(null);
                        link.setHref(UrlRecord.builder("FrmExpenseNew.modify").put("tbNo",
                                dataOut.getString("tb_no_")).build().getUrl());
                        link.setText(dataOut.getString("tb_no_") + (dataOut.current().hasValue("it_") ? "-" +
                                dataOut.getInt("it_") : ""));
                        return link.toString();
                    }
                }, 4, AlginEnum.left.name()));
                grid.addBlock(gridStyle.getDate(Lang.as("账单日期"), "bill_date_"));
                grid.addBlock(gridStyle.getString(Lang.as("摘要"), "subject_", 6));
                // The project label depends on the row's line number: a row holding it_ shows the
                // project name plus （扣费）, a row without it_ shows the name plus （充值）, and a row
                // without a project shows nothing.
                grid.addBlock(gridCommonStyle.getCustomString(Lang.as("项目"), "expense_project_", () -> {
                    if (dataOut.current().hasValue("expense_project_")) {
                        return dataOut.current().hasValue("it_") ? dataOut.getEnum("expense_project_",
                                ExpenseProjectEnum.class ).name() + Lang.as("（扣费）") :
                                dataOut.getEnum("expense_project_", ExpenseProjectEnum.class).name()
                                        + Lang.as("（充值）");
                    } else {
                        return "";
                    }

                }, 4, AlginEnum.left.name()));
                grid.addBlock(FinanceTools2.getNumber(Lang.as("本期增加"), "add_amount_", 4).sum());
                grid.addBlock(FinanceTools2.getNumber(Lang.as("本期减少"), "finish_amount_", 4).sum());
                // This column's sum call is given the head's end_amount_. The footer is therefore
                // tied to the closing balance reported by the service rather than built from the
                // per-row running balances.
                grid.addBlock(FinanceTools2.getNumber(Lang.as("期末余额"), "end_amount_", 4).sum(dataOut.head().getDouble("end_amount_")));
                grid.addBlock(gridStyle.getString(Lang.as("备注"), "remark_", 6));

                grid.template().forEach(t -> {
                    t.toMap("templateConfigImg", imageConfig.Icon_TemplateConfig());
                });
                grid.loadConfig(this);
            }

            // The phone totals mix sources: the opening and closing balances come from dataOut's
            // head, while increase and decrease are summed over the rows with SumRecord.
            if (isPhone()) {
                UIToolbar toolBar = page.getToolBar();
                UISheetLine section2 = new UISheetLine(toolBar);
                section2.setCaption(Lang.as("数据合计"));
                SumRecord sr = new SumRecord(dataOut);
                sr.addField("add_amount_", "finish_amount_").run();
                new StrongItem(new UIComponent(section2)).setName(Lang.as("期初余额")).setValue(dataOut.head().getDouble("init_amount_"));
                new StrongItem(new UIComponent(section2)).setName(Lang.as("本期增加")).setValue(sr.getDouble("add_amount_"));
                new StrongItem(new UIComponent(section2)).setName(Lang.as("本期减少")).setValue(sr.getDouble("finish_amount_"));
                new StrongItem(new UIComponent(section2)).setName(Lang.as("期末余额")).setValue(dataOut.head().getDouble("end_amount_"));
            }
        }
        return page;
    }

    /**
     * Queues an Excel export for this report, tagging the head with the ordinal of Original.CSP.
     * The export is named "FrmCorpExpenseReport" and routed back through
     * "FrmCorpExpenseReport.export".
     */
    public IPage export() throws WorkingException {
        return new ExportExcelQueue(this)
                .headIn("original", Original.CSP.ordinal())
                .export("FrmCorpExpenseReport", "FrmCorpExpenseReport.export");
    }

    /**
     * Routes every function id to the base class's callDefault, so calls by name to execute, the
     * drill-downs and export are handled there.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}

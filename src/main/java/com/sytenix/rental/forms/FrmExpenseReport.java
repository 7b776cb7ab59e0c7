/*
 * Builds a per-company recharge and consumption report. execute() assembles a search form whose
 * criteria live in a per-user memory buffer and passes that form's row to ApiExpenseReport.search.
 * It renders the result rows as phone chunks or as a desktop grid and puts column totals in the
 * toolbar. Amounts on each row link to payDetail or expenseDetail with corpNo and ym parameters.
 * Each detail page turns ym into a month date range, calls the matching API and shows a read-only
 * header, a grid and totals. Every page returns early, showing only the API message, when a call
 * fails.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.StrongItem;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIUrl;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.other.TypeSet;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetLine;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.csp.api.ApiExpenseReport;
import site.diteng.csp.api.CspServer;

/**
 * The form is registered as a Spring prototype bean, so each lookup gets its own instance and no
 * request state is shared through fields.
 */
@Webform(module = "McPlatformRental", name = "帐套消费统计", group = MenuGroupEnum.管理报表)
@Permission("service.book.manage")
@Component
@Scope("prototype")
@LastModified(name = "李明", date = "2024-04-09")
public class FrmExpenseReport extends CustomForm {

    /**
     * Runs in a fixed order: build the search form and set its defaults, load config, read the
     * request, call the API, render phone or desktop output, add totals, then show any buffered
     * message.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        // The buffer is keyed by user code and form name, so search criteria persist between
        // requests for the same user; try-with-resources closes it on every exit, including the
        // early return after a failed API call.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExpenseReport")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action(this.getClass().getSimpleName());
            DataRow searchCurrent = new DataRow();
            search.dataRow(searchCurrent);
            search.strict(false);
            SsrFormStyleDefault style = search.defaultStyle();
            search.addBlock(style.getSearchTextButton().field("SearchText_").autofocus(true));

            // Phones get the default-hidden display mode and the plain template id. Other clients
            // switch both the display mode and the template to the _pc variant; the display value
            // is then applied to each filter block below.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(getClass().getSimpleName() + "_execute_search_pc");
            }
            {
                // Keys are enum ordinals as strings, so the first constant maps to "0". Submitted
                // PaymentType_ values are therefore ordinal strings, not constant names.
                Map<String, String> paymentTypeEnumMap = new LinkedHashMap<>();
                for (OurInfoEntity.PaymentTypeEnum item : OurInfoEntity.PaymentTypeEnum.values()) {
                    paymentTypeEnumMap.put(String.valueOf(item.ordinal()), item.name());
                }
                // Lang.get replaces the map with translated captions for the enum; the loop above
                // only supplies the ordinal keys and default names it starts from.
                paymentTypeEnumMap = Lang.get(OurInfoEntity.PaymentTypeEnum.class, paymentTypeEnumMap);
                LinkedHashMap<String, String> paymentTypeMap = new LinkedHashMap<>();
                // The empty key is inserted before putAll and LinkedHashMap keeps insertion order,
                // so "all types" stays the first option and submits an empty filter.
                paymentTypeMap.put("", Lang.as("所有类型"));
                paymentTypeMap.putAll(paymentTypeEnumMap);
                search.addBlock(style.getString(Lang.as("付费类型"), "PaymentType_").toMap(paymentTypeMap)).display(display);
                // These defaults are written before loadConfig and readAll run, and those later
                // calls can replace them with buffered or submitted values.
                search.dataRow().setValue("PaymentType_", OurInfoEntity.PaymentTypeEnum.付费);
            }
            search.addBlock(style.getDateRange(Lang.as("日期"), "TBDate_From", "TBDate_To")
                    .placeholder("yyyy-MM-dd").pattern("\\d{4}-\\d{2}-\\d{2}")).display(display);
            // Defaults the date range to the whole current month, first day to last day, as
            // date-only values matching the yyyy-MM-dd pattern above.
            search.dataRow().setValue("TBDate_From", new FastDate().toMonthBof().getDate());
            search.dataRow().setValue("TBDate_To", new FastDate().toMonthEof().getDate());
            {
                LinkedHashMap<String, String> statusMap = new LinkedHashMap<>();
                statusMap.put("", Lang.as("所有状态"));
                // Copies every status entry after the empty "all statuses" key, keeping the status
                // table's own order.
                for (String key : TypeSet.getCorpNoStatus().keySet()) {
                    statusMap.put(key, TypeSet.getCorpNoStatus().get(key));
                }
                search.addBlock(style.getString(Lang.as("帐套状态"), "Status_").toMap(statusMap)).display(display);
                // Defaults the status filter to key 2 (已启用) of TypeSet.getCorpNoStatus(); that key must
                // exist in the status map for the default to show as selected.
                search.dataRow().setValue("Status_", OurInfoEntity.CorpStatus.已启用);
            }

            search.loadConfig(this);
            search.readAll(getRequest(), "submit", "search");

            // The whole search row, including the empty-string "all" choices and the date range,
            // is passed to the API as-is. On failure, the page shows only the message, with no
            // grid or toolbar.
            var dataOut = CspServer.target(ApiExpenseReport.class).search(this, search.dataRow());
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            // The phone branch renders each row as a chunk of three two-slot blocks; the else
            // branch builds a column grid from the same dataset.
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);

                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                SsrChunkStyleCommon chunkCommonStyle = new SsrChunkStyleCommon();
                {
                    VuiBlock2101 block = new VuiBlock2101(chunk);
                    block.slot0(chunkStyle.getIt());
                    // The supplier reads dataOut directly instead of a record parameter, so it
                    // depends on dataOut's cursor sitting on the row being rendered.
                    block.slot1(chunkCommonStyle.getCustomString("", "ShortName_", () -> {
                        // A payment-type prefix is looked up by PaymentType_; when the table has
                        // no entry, span is null and the prefix becomes an empty string.
                        String span = TypeSet.getGridPaymentType().get(dataOut.getInt("PaymentType_"));
                        UIUrl url = new UIUrl(null);
                        url.setTarget("_blank");
                        url.setSite("TFrmOurInfo.modifyCorp");
                        url.putParam("corpNo", dataOut.getString("CorpNo_"));
                        url.setText(dataOut.getString("ShortName_"));
                        return String.format("%s%s", span == null ? "" : span, url.toString());
                    }));
                }

                {
                    VuiBlock2101 block = new VuiBlock2101(chunk);
                    block.slot0(chunkStyle.getRowString(Lang.as("统计年月"), "YM"));
                    // The recharge link is built only when PayMoney_ is above zero. For a row with
                    // 0, no site or parameters are set, so the row gets no detail target.
                    block.slot1(chunkStyle.getRowNumber(Lang.as("充值金额"), "PayMoney_").formatStyle("0.##").url(() -> {
                        UrlRecord url = new UrlRecord();
                        if (dataOut.getDouble("PayMoney_") > 0) {
                            url.setSite("FrmExpenseReport.payDetail");
                            url.putParam("corpNo", dataOut.getString("CorpNo_"));
                            url.putParam("ym", dataOut.getString("YM"));
                        }
                        return url.getUrl();
                    }));
                }

                {
                    VuiBlock2101 block = new VuiBlock2101(chunk);
                    // Exchanged coins link to the same payDetail page as recharge money, because
                    // that page lists both PayMoney_ and PayTcoin_.
                    block.slot0(chunkStyle.getRowNumber(Lang.as("兑换藤币"), "PayTcoin_").formatStyle("0.##").url(() -> {
                        UrlRecord url = new UrlRecord();
                        if (dataOut.getDouble("PayTcoin_") > 0) {
                            url.setSite("FrmExpenseReport.payDetail");
                            url.putParam("corpNo", dataOut.getString("CorpNo_"));
                            url.putParam("ym", dataOut.getString("YM"));
                        }
                        return url.getUrl();
                    }));
                    // Unlike the two payment amounts, consumed coins always link to expenseDetail,
                    // even when Tcoin is zero.
                    block.slot1(chunkStyle.getRowNumber(Lang.as("消费藤币"), "Tcoin").formatStyle("0.##").url(() -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite("FrmExpenseReport.expenseDetail");
                        url.putParam("corpNo", dataOut.getString("CorpNo_"));
                        url.putParam("ym", dataOut.getString("YM"));
                        return url.getUrl();
                    }));
                }
            } else {
                // The numeric argument on each column is its width. The columns mirror the phone
                // blocks: row number, month, company name, then the three amounts.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("统计年月"), "YM", 4);
                {
                    var col = new StringField(grid, Lang.as("公司简称"), "ShortName_", 8).setShortName("");
                    // The payment-type prefix is printed raw, while the company name goes through
                    // HtmlWriter.escape before output.
                    col.createText((record, html) -> {
                        String span = TypeSet.getGridPaymentType().get(record.getInt("PaymentType_"));
                        if (span != null) {
                            html.print(span);
                        }
                        html.print(HtmlWriter.escape(record.getString("ShortName_")));
                    }).createUrl((record, url) -> {
                        url.setTarget("_blank");
                        url.setSite("TFrmOurInfo.modifyCorp");
                        url.putParam("corpNo", record.getString("CorpNo_"));
                    });
                }
                {
                    var col = new DoubleField(grid, Lang.as("充值金额"), "PayMoney_", 4).setFormat("0.##");
                    col.createUrl((record, url) -> {
                        // As on phone, a zero or negative PayMoney_ leaves the url unset, so only
                        // positive recharges are clickable.
                        if (record.getDouble("PayMoney_") > 0) {
                            url.setSite("FrmExpenseReport.payDetail");
                            url.putParam("corpNo", record.getString("CorpNo_"));
                            url.putParam("ym", record.getString("YM"));
                        }
                    });
                }
                {
                    var col = new DoubleField(grid, Lang.as("兑换藤币"), "PayTcoin_", 4).setFormat("0.##");
                    col.createUrl((record, url) -> {
                        // The same positive-only rule applies to exchanged coins, which point at
                        // payDetail for the row's company and month.
                        if (record.getDouble("PayTcoin_") > 0) {
                            url.setSite("FrmExpenseReport.payDetail");
                            url.putParam("corpNo", record.getString("CorpNo_"));
                            url.putParam("ym", record.getString("YM"));
                        }
                    });
                }
                {
                    var col = new DoubleField(grid, Lang.as("消费藤币"), "Tcoin", 4).setFormat("0.##");
                    // No amount check here, so every row's consumed-coin cell links to
                    // expenseDetail.
                    col.createUrl((record, url) -> {
                        url.setSite("FrmExpenseReport.expenseDetail");
                        url.putParam("corpNo", record.getString("CorpNo_"));
                        url.putParam("ym", record.getString("YM"));
                    });
                }
                // Registers the grid under the "grid" key. The phone branch skips this because the
                // chunk was already attached to the page content.
                jspPage.add("grid", grid);
            }
            // 工具栏
            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("充值、消费统计"));

            // 合计
            SumRecord sr = new SumRecord(dataOut);
            // Sums the three amount columns over every row of dataOut. For example, rows with
            // PayMoney_ 100 and 50 give a total of 150.
            sr.addField("Tcoin", "PayMoney_", "PayTcoin_").run();
            UISheetLine section2 = new UISheetLine(toolbar);
            section2.setCaption(Lang.as("数据合计"));
            // The totals are read from the SumRecord by field name, so these names must match the
            // ones passed to addField above.
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总充值金额")).setValue(sr.getDouble("PayMoney_"));
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总兑换藤币")).setValue(sr.getDouble("PayTcoin_"));
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总消费藤币")).setValue(sr.getDouble("Tcoin"));

            // 显示缓存中的消息
            String msg = jspPage.getValue(buff, "msg");
            // A message left in the buffer is shown once and then cleared, so it does not reappear
            // on the next request.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    // 消费统计明细
    public IPage expenseDetail() throws ParseException {
        // Shows one company's coin consumption for one month, using the corpNo and ym values
        // carried on the link built in execute.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmExpenseReport", Lang.as("消费统计"));
        header.setPageTitle(Lang.as("消费统计明细"));
        // This buffer name differs from the report's, so detail parameters are kept apart from the
        // main search criteria.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExpenseReport.expenseDetail")) {
            String corpNo = jspPage.getValue(buff, "corpNo");
            // ym arrives in yyyy-MM form; removing the dash leaves yyyyMM for Datetime to parse. A
            // missing or malformed value fails here, before any API call.
            Datetime ym = new Datetime(jspPage.getValue(buff, "ym").replace("-", ""));
            DataRow headIn = new DataRow();
            headIn.setValue("CorpNo_", corpNo);
            // The API receives Datetime month boundaries, while the form below shows the getDate()
            // date strings for the same bounds.
            headIn.setValue("TBDate_From", ym.toMonthBof());
            headIn.setValue("TBDate_To", ym.toMonthEof());

            // On failure, the page shows only the message; the header menu and title set above
            // still render.
            var dataOut = CspServer.target(ApiExpenseReport.class).expenseDetail(this, headIn);
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            // 筛查条件
            UIFormHorizontal search = jspPage.createSearch(buff);
            // All header fields are read-only. ShortName_ and Total come from the head returned by
            // the API rather than from the request.
            new StringField(search, Lang.as("起始日期"), "TBDate_From").setReadonly(true);
            new StringField(search, Lang.as("截止日期"), "TBDate_To").setReadonly(true);
            new StringField(search, Lang.as("公司简称"), "ShortName_").setReadonly(true);
            new DoubleField(search, Lang.as("消费藤币"), "Total").setFormat("0.##").setReadonly(true);
            search.setRecord(dataOut.head());
            // Written after setRecord so they land on the bound head record and show as plain
            // dates instead of whatever the head carried.
            search.current().setValue("TBDate_From", ym.toMonthBof().getDate());
            search.current().setValue("TBDate_To", ym.toMonthEof().getDate());
            search.getButtons();
            search.readAll();

            // 列表浏览区
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            ItField it = new ItField(grid);
            AbstractField col1 = new DateField(grid, Lang.as("消费日期"), "ExpenseDate_");
            AbstractField col2 = new DoubleField(grid, Lang.as("消费藤币"), "ExpenseTcoin_", 4).setFormat("0.##");
            // The five captions are shared with payDetail's project column and are added in the
            // same order there.
            RadioField col3 = new RadioField(grid, Lang.as("消费项目"), "ExpenseProject_", 6);
            col3.add(
                    Lang.as("平台使用费"),
                    Lang.as("客制报表费"),
                    Lang.as("短信费"),
                    Lang.as("其他"),
                    Lang.as("应用商店订购费")
            );
            AbstractField col4 = new StringField(grid, Lang.as("备注"), "Remark_", 8);
            AbstractField col5 = new StringField(grid, Lang.as("登记人员"), "AppName_", 4);
            AbstractField col6 = new StringField(grid, Lang.as("审核人员"), "UpdateName_", 4);
            AbstractField col7 = new StringField(grid, Lang.as("审核时间"), "UpdateDate_", 8);
            // 手机版显示
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col1, col2);
                grid.addLine().addItem(col3, col4).setTable(true);
                grid.addLine().addItem(col5, col6).setTable(true);
                grid.addLine().addItem(col7).setTable(true);
            }
            jspPage.add("grid", grid);

            // 工具栏
            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("消费统计明细"));

            // 合计
            SumRecord sr = new SumRecord(dataOut);
            // Totals ExpenseTcoin_ over all returned rows for the toolbar; this is computed here
            // and is separate from the head's Total field.
            sr.addField("ExpenseTcoin_").run();
            UISheetLine section2 = new UISheetLine(toolbar);
            section2.setCaption(Lang.as("数据合计"));
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总消费")).setValue(sr.getDouble("ExpenseTcoin_"));
        }
        return jspPage;
    }

    // 缴费统计明细
    public IPage payDetail() throws ParseException {
        // Mirrors expenseDetail for recharges. Here the totals are computed before the header form
        // so they can be written into its amount fields.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmExpenseReport", Lang.as("消费统计"));
        header.setPageTitle(Lang.as("缴费统计明细"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExpenseReport.payDetail")) {
            String corpNo = jspPage.getValue(buff, "corpNo");
            // Same yyyy-MM to yyyyMM conversion as expenseDetail; the resulting month bounds
            // define the API date range.
            Datetime ym = new Datetime(jspPage.getValue(buff, "ym").replace("-", ""));
            DataRow headIn = new DataRow();
            headIn.setValue("CorpNo_", corpNo);
            headIn.setValue("TBDate_From", ym.toMonthBof());
            headIn.setValue("TBDate_To", ym.toMonthEof());

            var dataOut = CspServer.target(ApiExpenseReport.class).payDetail(this, headIn);
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            SumRecord sr = new SumRecord(dataOut);
            // Sums both amounts over all rows once; the results feed both the header fields and
            // the toolbar below.
            sr.addField("PayMoney_", "PayTcoin_").run();
            // 筛查条件
            UIFormHorizontal search = jspPage.createSearch(buff);
            new StringField(search, Lang.as("起始日期"), "TBDate_From").setReadonly(true);
            new StringField(search, Lang.as("截止日期"), "TBDate_To").setReadonly(true);
            new StringField(search, Lang.as("公司简称"), "ShortName_").setReadonly(true);
            new DoubleField(search, Lang.as("充值金额"), "PayMoney_").setFormat("0.##").setReadonly(true);
            new DoubleField(search, Lang.as("兑换藤币"), "PayTcoin_").setFormat("0.##").setReadonly(true);
            search.setRecord(dataOut.head());
            search.current().setValue("TBDate_From", ym.toMonthBof().getDate());
            search.current().setValue("TBDate_To", ym.toMonthEof().getDate());
            // Overwrites the head's PayMoney_ and PayTcoin_ with the row sums. For example, rows
            // of 100 and 50 show 150 in the header.
            search.current().setValue("PayMoney_", sr.getDouble("PayMoney_"));
            search.current().setValue("PayTcoin_", sr.getDouble("PayTcoin_"));
            search.getButtons();
            search.readAll();

            // 列表浏览区
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            ItField it = new ItField(grid);
            AbstractField col1 = new DateField(grid, Lang.as("缴费日期"), "PayDate_");
            AbstractField col2 = new DoubleField(grid, Lang.as("充值金额"), "PayMoney_", 4).setFormat("0.##");
            AbstractField col3 = new DoubleField(grid, Lang.as("兑换藤币"), "PayTcoin_", 4).setFormat("0.##");
            // Uses the same five project captions as the consumption detail, applied to
            // PayProject_.
            RadioField col4 = new RadioField(grid, Lang.as("消费项目"), "PayProject_", 6);
            col4.add(
                    Lang.as("平台使用费"),
                    Lang.as("客制报表费"),
                    Lang.as("短信费"),
                    Lang.as("其他"),
                    Lang.as("应用商店订购费")
            );
            AbstractField col5 = new StringField(grid, Lang.as("备注"), "Remark_", 8);
            AbstractField col6 = new StringField(grid, Lang.as("登记人员"), "AppName_", 4);
            AbstractField col7 = new StringField(grid, Lang.as("审核人员"), "UpdateName_", 4);
            AbstractField col8 = new StringField(grid, Lang.as("审核时间"), "UpdateDate_", 8);
            // 手机版显示
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col1, col2);
                grid.addLine().addItem(col3, col4).setTable(true);
                grid.addLine().addItem(col5, col6).setTable(true);
                // The phone layout's last line pairs the reviewer with the review time, since this
                // page has one more amount column than expenseDetail.
                grid.addLine().addItem(col7, col8).setTable(true);
            }

            jspPage.add("grid", grid);

            // 工具栏
            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("缴费统计明细"));

            // 合计
            UISheetLine section2 = new UISheetLine(toolbar);
            section2.setCaption(Lang.as("数据合计"));
            // Reuses the totals computed before the header form, so the toolbar and the header
            // always show the same figures.
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总充值金额")).setValue(sr.getDouble("PayMoney_"));
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总兑换藤币")).setValue(sr.getDouble("PayTcoin_"));
        }
        return jspPage;
    }

    @Override
    public String _call(String funcId) throws Exception {
        // Passes every function id straight to callDefault, with no form-specific dispatch.
        return super.callDefault(funcId);
    }
}

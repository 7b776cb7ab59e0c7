/*
 * Renders the platform fee billing pages for company accounts and starts bill recalculation. Every
 * figure is fetched from ApiCharge through CspServer rather than computed here. execute shows a
 * filtered monthly bill list; its checkbox column and form2 post the selected company numbers to
 * backCount, and drill-down links lead to checkDetail (one company's months), detailS and
 * searchDetail (merged payment and expense lines) and getOrderMenu (app store orders). urgePayment
 * lists receivables with its own export, and export and exportCoin queue Excel files using an
 * export key built on the listing page. batchMakeCharge and backCount pass company numbers to
 * AsyncCallCharge and leave a msg in the per-user MemoryBuffer that the page they redirect to
 * shows once and then clears, so the writer and the reader must use the same buffer name.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceExport;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.StrongItem;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.DatetimeKindEnum;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIUrl;

import com.sytenix.rental.services.AsyncCallCharge;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.config.ExpenseProjectEnum;
import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.other.Original;
import site.diteng.common.admin.other.TypeSet;
import site.diteng.common.admin.other.excel.ExportExcelQueue;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetExportUrl;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetLine;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.csp.api.ApiCharge;
import site.diteng.csp.api.CspServer;

/**
 * Registers the class as a web form in the management reports menu group and requires the
 * service.book.manage permission. Prototype scope gives each Spring lookup a fresh instance, so
 * the form object is not shared between lookups.
 */
@Webform(module = "McPlatformRental", name = "平台费用账单查询", group = MenuGroupEnum.管理报表)
@Permission("service.book.manage")
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2024-04-09")
public class TFrmBillS extends CustomForm {

    /**
     * Company info cache, used only by searchDetail to look up the short name for a company
     * number.
     */
    @Autowired
    private OurInfoList ourInfoList;

    /**
     * Builds the main bill list. It reads the search conditions, calls ApiCharge.serviceBill once,
     * and renders the rows as phone cards or as a desktop grid inside form2, followed by totals,
     * an export link and any pending message left by backCount. If the service fails, the page
     * returns with only the error message and no list.
     */
    @Override
    public IPage execute() {
        var jspPage = new UICustomPage(this);
        // Emits a call to the page's trCheck() script when the page loads.
        jspPage.addScriptCode(html -> {
            html.print("trCheck();");
        });
        UIFooter footer = jspPage.getFooter();
        // On phones the footer gets a check-all control aimed at the checkboxName inputs. That is
        // the name the phone cards give their checkboxes and the name backCount reads; the desktop
        // grid enables check-all on its own BooleanField instead.
        if (this.getClient().isPhone())
            footer.setCheckAllTargetId("checkboxName");
        footer.addButton(Lang.as("藤币应收统计"), "TFrmBillS.urgePayment");
        // Submits form2, whose action is TFrmBillS.backCount, carrying every ticked checkboxName
        // value, which is the CorpNo_ of each selected row.
        footer.addButton(Lang.as("回算"), "javascript:submitForm('form2')");

        // The buffer is keyed by the user code and the name TFrmBillS, the same key backCount
        // writes its msg under, so that message is read near the end of this block.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmBillS")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action(this.getClass().getSimpleName());
            // Starts from an empty DataRow; the defaults placed in it below are set before readAll
            // runs, so they are the starting values the request is read over.
            search.dataRow(new DataRow());
            search.strict(false);
            SsrFormStyleDefault style = search.defaultStyle();
            search.addBlock(style.getSearchTextButton().field("SearchText_").autofocus(true));
            // display holds a ViewDisplay ordinal. On phones the optional filters start hidden
            // with the plain template id; on desktop they use the selectable display and the _pc
            // template id. The year-month fields are pinned with fixed(search) on both.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            // 付费方式
            Map<String, String> paymentTypeEnumMap = new LinkedHashMap<>();
            // Keys are the enum ordinals as strings and values are the constant names, so the
            // first constant is stored under "0"; the map is then passed through Lang.get for
            // localized labels.
            for (Enum<?> item : OurInfoEntity.PaymentTypeEnum.values()) {
                paymentTypeEnumMap.put(String.valueOf(item.ordinal()), item.name());
            }
            paymentTypeEnumMap = Lang.get(OurInfoEntity.PaymentTypeEnum.class, paymentTypeEnumMap);
            LinkedHashMap<String, String> paymentTypeMap = new LinkedHashMap<>();
            // The empty key is put first in the LinkedHashMap, so the all-types entry is the first
            // option, and an empty PaymentType_ is later left out of the service request.
            paymentTypeMap.put("", Lang.as("所有类型"));
            paymentTypeMap.putAll(paymentTypeEnumMap);
            search.addBlock(style.getString(Lang.as("付费类型"), "PaymentType_").toMap(paymentTypeMap)).display(display);
            // 期末余额
            LinkedHashMap<String, String> endAmountMap = new LinkedHashMap<>();
            // Codes for the ending balance filter: empty means no filter, "0" equal to zero, "1"
            // above zero, "2" below zero; the chosen code is passed to the service unchanged.
            endAmountMap.put("", Lang.as("所有"));
            endAmountMap.put("0", Lang.as("等于0"));
            endAmountMap.put("1", Lang.as("大于0"));
            endAmountMap.put("2", Lang.as("小于0"));
            search.addBlock(style.getString(Lang.as("期末余额"), "EndAmount_").toMap(endAmountMap)).display(display);
            // 帐套状态
            LinkedHashMap<String, String> statusMap = new LinkedHashMap<>();
            statusMap.put("", Lang.as("所有状态"));
            // Status options come from TypeSet.getCorpNoStatus(), after an empty all-statuses
            // entry; the LinkedHashMap's insertion order fixes the option order.
            for (var key : TypeSet.getCorpNoStatus().keySet()) {
                statusMap.put(key, TypeSet.getCorpNoStatus().get(key));
            }
            search.addBlock(style.getString(Lang.as("帐套状态"), "Status_").toMap(statusMap)).display(display);
            // Status defaults to 已启用 before readAll, so a first visit without a submitted status
            // filters on that status instead of showing all.
            search.dataRow().setValue("Status_", OurInfoEntity.CorpStatus.已启用);
            // Both year-month bounds are required and pinned, and they default to the current
            // month just below, so an unedited search covers one month.
            search.addBlock(style.getDatetime(Lang.as("起始年月"), "YMFrom_").setKind(DatetimeKindEnum.YearMonth).placeholder("yyyyMM").required(true)).fixed(search);
            search.addBlock(style.getDatetime(Lang.as("截止年月"), "YMEnd_").setKind(DatetimeKindEnum.YearMonth).placeholder("yyyyMM").required(true)).fixed(search);
            search.dataRow().setValue("YMFrom_", new FastDate().getYearMonth());
            search.dataRow().setValue("YMEnd_", new FastDate().getYearMonth());
            // 下次缴费
            search.addBlock(style.getString(Lang.as("下次缴费"), "PaymentDate_").dialog(DialogConfig.showYMDialog()).placeholder(Lang.as("下次缴费年月"))).display(display);
            // Called after every block is added and before readAll fills the row from the request.
            search.loadConfig(this);
            // Fills search.dataRow() from the request; every value below is read after this call,
            // so moving the reads above it would send only the defaults.
            search.readAll(getRequest(), "submit", "search");

            // 读取查询条件中的值
            String searchText = search.dataRow().getString("SearchText_");
            String endAmount = search.dataRow().getString("EndAmount_");
            String YMFrom = search.dataRow().getString("YMFrom_");
            String YMEnd = search.dataRow().getString("YMEnd_");
            String paymentType = search.dataRow().getString("PaymentType_");

            // 执行查询动作
            DataRow dataIn = new DataRow();
            dataIn.setValue("search", searchText);
            dataIn.setValue("YMFrom_", YMFrom);
            dataIn.setValue("YMEnd_", YMEnd);
            // Status_ is set on every request, even when the all-statuses entry is chosen, unlike
            // the optional filters that follow.
            dataIn.setValue("Status_", search.dataRow().getString("Status_"));
            // Both the empty all option and an asterisk count as no filter; for example "1" is
            // sent as EndAmount_ = 1, while "" leaves the key out of dataIn entirely.
            if (!"*".equals(endAmount) && !"".equals(endAmount)) {
                dataIn.setValue("EndAmount_", endAmount);
            }
            if (!"".equals(paymentType)) {
                dataIn.setValue("PaymentType_", paymentType);
            }
            // PaymentDate_ is read twice from the search row: once for the emptiness check and
            // once for the value.
            if (!"".equals(search.dataRow().getString("PaymentDate_"))) {
                dataIn.setValue("PaymentDate_", search.dataRow().getString("PaymentDate_"));
            }
            // One call returns every matching bill row; dataOut then drives the cards or grid and
            // the SumRecord totals.
            var dataOut = CspServer.target(ApiCharge.class).serviceBill(this, dataIn);
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }
            // form2 wraps the list so its checkboxes are posted to backCount by the footer's
            // recalculation button.
            UIForm form = new UIForm(jspPage.getContent());
            form.setId("form2");
            form.setAction("TFrmBillS.backCount");

            // Phone and desktop show the same fields with different components, so a column change
            // has to be made in both branches.
            if (this.getClient().isPhone()) {
                // Phone layout turns each row into a chunk of two-slot blocks. The slot lambdas
                // take no record argument and read dataOut directly, so they depend on dataOut
                // being on the row the chunk is rendering.
                VuiChunk chunk = new VuiChunk(form);
                chunk.dataSet(dataOut);
                chunk.strict(false);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                SsrChunkStyleCommon chunkCommonStyle = new SsrChunkStyleCommon();
                VuiBlock2101 block11 = new VuiBlock2101(chunk);
                // The checkbox value is the row's CorpNo_, which is what backCount receives for
                // each ticked row.
                block11.slot0(chunkStyle.getCheckboxIt("checkboxName", () -> dataOut.getString("CorpNo_")));
                block11.slot1(chunkCommonStyle.getCustomString("", "ShortName_", () -> {
                    // The payment-type badge comes from TypeSet.getGridPaymentType() keyed by the
                    // integer PaymentType_. A missing entry gives null, which is replaced by an
                    // empty string so only the company link is printed.
                    String span = TypeSet.getGridPaymentType().get(dataOut.getInt("PaymentType_"));
                    UIUrl url = new UIUrl(null);
                    url.setTarget("_blank");
                    url.setSite("TFrmOurInfo.modifyCorp");
                    url.putParam("corpNo", dataOut.getString("CorpNo_"));
                    url.setText(dataOut.getString("ShortName_"));
                    return String.format("%s%s", span == null ? "" : span, url.toString());
                }));
                VuiBlock2101 block21 = new VuiBlock2101(chunk);
                block21.slot0(chunkStyle.getRowNumber(Lang.as("期初"), "InitAmount_").formatStyle("0.##"));
                block21.slot1(chunkStyle.getRowNumber(Lang.as("缴费"), "InAmount_").formatStyle("0.##"));
                VuiBlock2101 block3 = new VuiBlock2101(chunk);
                block3.slot0(chunkStyle.getRowNumber(Lang.as("消费"), "OutAmount_").formatStyle("0.##"));
                // The balance links to detailS with the row's company and CheckOutYM_; detailS
                // uses that month to bound its payment and expense queries.
                block3.slot1(chunkStyle.getRowNumber(Lang.as("余额"), "EndAmount_").formatStyle("0.##").url(() -> {
                    var url = new UrlRecord();
                    url.setSite("TFrmBillS.detailS");
                    url.putParam("corpNo", dataOut.getString("CorpNo_"));
                    url.putParam("checkoutym", dataOut.getString("CheckOutYM_"));
                    return url.getUrl();
                }));
                VuiBlock2101 block4 = new VuiBlock2101(chunk);
                // Links the fee standard to TFrmCharges.list for the company, opened in a named
                // target.
                block4.slot0(chunkStyle.getRowNumber(Lang.as("收费标准"), "Tcoin_").formatStyle("0.##").url(() -> {
                    var url = new UrlRecord();
                    url.setSite("TFrmCharges.list");
                    url.putParam("corpNo", dataOut.getString("CorpNo_"));
                    url.setTarget("TFrmCharges.list");
                    return url.getUrl();
                }));
                block4.slot1(chunkStyle.getRowString(Lang.as("下次缴费"), "PaymentDate_"));
                VuiBlock2101 block5 = new VuiBlock2101(chunk);
                // The opening date links to checkDetail for this company and shows only the date
                // part of AppDate_.
                block5.slot0(chunkCommonStyle.getCustomRowString(Lang.as("开账日期"), "AppDate_", () -> {
                    UIUrl url = new UIUrl(null);
                    url.setSite("TFrmBillS.checkDetail");
                    url.putParam("corpNo", dataOut.getString("CorpNo_"));
                    url.setTarget("TFrmBillS.checkDetail");
                    url.setText(dataOut.getDatetime("AppDate_").getDate());
                    return url.toString();
                }));
                // Prefixes the standard year-month with a red bordered marker when Free_ is true;
                // the desktop grid prints the same marker after the value instead.
                block5.slot1(chunkCommonStyle.getCustomRowString(Lang.as("标准年月"), "CharsgeYM_", () -> {
                    String span = "";
                    if (dataOut.getBoolean("Free_")) {
                        span = String.format("<span style='border: 1px solid red; color: red; padding: 0px 0.125em;margin-right: 0.25em;'>%s</span>", Lang.as("免"));
                    }
                    return String.format("%s%s", span, dataOut.getString("CharsgeYM_"));
                }));
                // The single-slot block puts the advance payment on a line of its own.
                VuiBlock1101 block6 = new VuiBlock1101(chunk);
                block6.slot0(chunkStyle.getRowNumber(Lang.as("垫付"), "PadPayment_").formatStyle("0.##"));
            } else {
                // Desktop layout is a DataGrid inside form2 with the same fields as the phone
                // cards; here the createText and createUrl callbacks receive each record
                // explicitly.
                DataGrid grid = jspPage.createGrid(form, dataOut);
                // allowCheckedAll gives the column its own check-all, and setCustomValue makes
                // each checkbox submit CorpNo_ instead of a boolean; setReadonly(false) keeps the
                // box tickable.
                BooleanField bf = new BooleanField(grid, Lang.as("选择"), "checkboxName", 3);
                bf.allowCheckedAll(true).setCustomValue(() -> {
                    return dataOut.getString("CorpNo_");
                }).setReadonly(false);
                new ItField(grid);
                AbstractField col10 = new DateField(grid, Lang.as("开账日期"), "AppDate_");
                col10.createUrl((record, url) -> {
                    url.setSite("TFrmBillS.checkDetail");
                    url.putParam("corpNo", record.getString("CorpNo_"));
                    url.setTarget("TFrmBillS.checkDetail");
                });
                StringField col2 = new StringField(grid, Lang.as("企业简称"), "ShortName_", 10);
                // The short name column has an empty short header. Each cell prints the
                // payment-type badge when the map has one, then the HTML-escaped company short
                // name, linked to the company edit page in a new tab.
                col2.setShortName("").createText((record, html) -> {
                    String span = TypeSet.getGridPaymentType().get(record.getInt("PaymentType_"));
                    if (span != null)
                        html.print(span);
                    html.print(HtmlWriter.escape(record.getString("ShortName_")));
                }).createUrl((record, url) -> {
                    url.setTarget("_blank");
                    url.setSite("TFrmOurInfo.modifyCorp");
                    url.putParam("corpNo", record.getString("CorpNo_"));
                });
                // Money columns use the 0.## format, so 12.5 prints as 12.5 and 3.0 as 3.
                new DoubleField(grid, Lang.as("期初"), "InitAmount_", 3).setFormat("0.##");
                new DoubleField(grid, Lang.as("缴费"), "InAmount_", 3).setFormat("0.##");
                new DoubleField(grid, Lang.as("消费"), "OutAmount_", 3).setFormat("0.##");
                // Balance cells link to detailS for that company and bill month, the same target
                // as the phone card.
                AbstractField col7 = new DoubleField(grid, Lang.as("余额"), "EndAmount_", 3).setFormat("0.##");
                col7.createUrl((record, url) -> {
                    url.setSite("TFrmBillS.detailS");
                    url.putParam("corpNo", record.getString("CorpNo_"));
                    url.putParam("checkoutym", record.getString("CheckOutYM_"));
                });
                new DoubleField(grid, Lang.as("垫付"), "PadPayment_", 3).setFormat("0.##");
                AbstractField col11 = new StringField(grid, Lang.as("标准年月"), "CharsgeYM_", 4);
                col11.createText((record, html) -> {
                    html.print(record.getString("CharsgeYM_"));
                    if (record.getBoolean("Free_")) {
                        String span = "<span style='border: 1px solid red; color: red; padding: 0px 0.125em;margin-right: 0.25em;'>免</span>";
                        html.print(span);
                    }
                });
                // Fee standard opens TFrmCharges.list for the company in a named target window.
                AbstractField col8 = new DoubleField(grid, Lang.as("收费标准"), "Tcoin_", 4).setFormat("0.##");
                col8.createUrl((record, url) -> {
                    url.setSite("TFrmCharges.list");
                    url.putParam("corpNo", record.getString("CorpNo_"));
                    url.setTarget("TFrmCharges.list");
                });
                new StringField(grid, Lang.as("下次缴费"), "PaymentDate_", 4);
            }
            // The toolbar holds the help line, the totals and the export link, in that order.
            UIToolbar toolbar = jspPage.getToolBar(this);
            // 账单查询
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("账单查询"));
            // 对数据进行合计
            UISheetLine section2 = new UISheetLine(toolbar);
            section2.setCaption(Lang.as("数据合计"));
            // SumRecord adds up the five money columns over the rows of dataOut, and each total is
            // read back by field name.
            var sr = new SumRecord(dataOut);
            sr.addField("InitAmount_", "InAmount_", "OutAmount_", "EndAmount_", "PadPayment_")
                    .run();
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总期初")).setValue(sr.getDouble("InitAmount_"));
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总缴费")).setValue(sr.getDouble("InAmount_"));
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总消费")).setValue(sr.getDouble("OutAmount_"));
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总余额")).setValue(sr.getDouble("EndAmount_"));
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总垫付")).setValue(sr.getDouble("PadPayment_"));
            // 导出 到 Excel
            UISheetExportUrl section3 = new UISheetExportUrl(toolbar);
            // The export link does not carry the filters themselves, only the service name and the
            // export key derived from dataIn.
            var url = section3.addUrl();
            // ServiceExport derives an export key from dataIn. The link hands that key and the
            // service name to export(), which queues the file job instead of building it inside
            // this request.
            var export = new ServiceExport(this, dataIn);
            var exportKey = export.getExportKey();
            url.setName(Lang.as("导出到文件"))
                    .setSite("TFrmBillS.export")
                    .putParam("service", "TAppCharge.serviceBill")
                    .putParam("exportKey", exportKey);
            // Shows a msg that backCount left in this buffer, then blanks it so the message
            // appears only once.
            var msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 账单明细
    public IPage detailS() throws ParseException {
        // Bill detail for one company and bill month. It reads corpNo and checkoutym, shows that
        // month's summary row read-only, and merges the month's payment lines and expense lines
        // into one grid. Any failing service call stops the page at that point with the service's
        // message.
        var jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        // The left menu leads back to the main bill list.
        header.addLeftMenu("TFrmBillS", Lang.as("账单查询"));
        header.setPageTitle(Lang.as("账单明细"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmBillS.detailS")) {
            UIFooter footer = jspPage.getFooter();
            // 获取底表 传来的值
            String corpNo = jspPage.getValue(buff, "corpNo");
            // 获取外面传过来的 月份
            String checkoutYM = jspPage.getValue(buff, "checkoutym");
            // Month range for the two detail calls: fromDate is the Datetime built from checkoutYM
            // and toDate is its month end via toMonthEof, so both calls cover the same single
            // month.
            String fromDate = new Datetime(checkoutYM).toString();
            String toDate = new Datetime(checkoutYM).toMonthEof().toString();
            // The recharge button opens TFrmInsteadPay.append for this company with
            // autoPayment=true.
            footer.addButton(Lang.as("充值"), String.format("TFrmInsteadPay.append?corpNo=%s&autoPayment=true", corpNo));
            // The bill history button passes company and month on to searchDetail, which seeds its
            // date range from that month.
            var urlDetail = new UrlRecord();
            urlDetail.setSite("TFrmBillS.searchDetail");
            urlDetail.putParam("corpNo", corpNo);
            urlDetail.putParam("checkoutym", checkoutYM);
            urlDetail.setTarget("TFrmBillS.searchDetail");
            footer.addButton(Lang.as("账单历史"), urlDetail.getUrl());
            // serviceBill is filtered by company and YM_ here; the current row of the result fills
            // the read-only summary form.
            DataSet svr = CspServer.target(ApiCharge.class).serviceBill(this,
                    DataRow.of("CorpNo_", corpNo, "YM_", checkoutYM));
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            // The summary form is bound to the service row before its fields are added, then
            // readAll is called on it.
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setRecord(svr.current());

            new StringField(search, Lang.as("企业简称"), "ShortName_").setReadonly(true);
            new DoubleField(search, Lang.as("账单年月"), "CheckOutYM_").setReadonly(true);
            new DoubleField(search, Lang.as("期初"), "InitAmount_").setReadonly(true);
            new DoubleField(search, Lang.as("缴费"), "InAmount_").setReadonly(true);
            new DoubleField(search, Lang.as("消费"), "OutAmount_").setReadonly(true);
            new DoubleField(search, Lang.as("余额"), "EndAmount_").setReadonly(true);
            new DoubleField(search, Lang.as("收费标准"), "Tcoin_").setReadonly(true);
            new DoubleField(search, Lang.as("下次缴费"), "PaymentDate_").setReadonly(true);
            search.getButtons();
            search.readAll();

            // Payment lines of the month are copied into dataOut under shared column names:
            // PayProject_ becomes Project_, and Type_ marks the row as a payment.
            var dataIn1 = new DataRow();
            dataIn1.setValue("CorpNo", corpNo);
            dataIn1.setValue("FromDate", fromDate);
            dataIn1.setValue("ToDate", toDate);
            DataSet ds1 = CspServer.target(ApiCharge.class).serviceBillDetailP(this, dataIn1);
            if (ds1.isFail()) {
                jspPage.setMessage(ds1.message());
                return jspPage;
            }
            DataSet dataOut = new DataSet();
            while (ds1.fetch()) {
                dataOut.append();
                dataOut.setValue("CorpNo_", ds1.getString("CorpNo_"));
                dataOut.setValue("ShortName_", ds1.getString("ShortName_"));
                // Only the date part of PayDate_ is kept in Date_.
                dataOut.setValue("Date_", ds1.getDatetime("PayDate_").getDate());
                dataOut.setValue("Project_", ds1.getString("PayProject_"));
                dataOut.setValue("PayMoney_", ds1.getString("PayMoney_"));
                dataOut.setValue("PayTcoin_", ds1.getString("PayTcoin_"));
                dataOut.setValue("Remark_", ds1.getString("Remark_"));
                dataOut.setValue("Type_", Lang.as("缴费"));
            }

            // Expense lines of the same month are appended after all payment lines, with
            // ExpenseProject_ as Project_, so the grid lists payments first and expenses second
            // rather than in date order.
            var dataIn2 = new DataRow();
            dataIn2.setValue("CorpNo", corpNo);
            dataIn2.setValue("FromDate", fromDate);
            dataIn2.setValue("ToDate", toDate);
            DataSet ds2 = CspServer.target(ApiCharge.class).serviceBillDetailE(this, dataIn2);
            if (ds2.isFail()) {
                jspPage.setMessage(ds2.message());
                return jspPage;
            }
            while (ds2.fetch()) {
                dataOut.append();
                dataOut.setValue("CorpNo_", ds2.getString("CorpNo_"));
                dataOut.setValue("ShortName_", ds2.getString("ShortName_"));
                dataOut.setValue("Date_", ds2.getDatetime("ExpenseDate_").getDate());
                dataOut.setValue("Project_", ds2.getString("ExpenseProject_"));
                dataOut.setValue("ExpenseTcoin_", ds2.getString("ExpenseTcoin_"));
                dataOut.setValue("Remark_", ds2.getString("Remark_"));
                dataOut.setValue("Type_", Lang.as("消费"));
            }

            // The merged dataOut is the only source of the grid; nothing is re-sorted after
            // appending.
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            AbstractField it = new ItField(grid);
            AbstractField col0 = new StringField(grid, Lang.as("明细类型"), "Type_", 4);
            AbstractField col11 = new StringField(grid, Lang.as("账单年月"), "Date_", 4);
            // Project_ holds a numeric code shown through the option list from
            // TypeSet.getExpenseProject(). Only rows whose code equals the ordinal of the app
            // store order fee get a link to getOrderMenu, with that row's year-month and company.
            RadioField col4 = new RadioField(grid, Lang.as("项目"), "Project_", 4);
            col4.add(TypeSet.getExpenseProject().values().toArray(new String[0]));
            col4.createUrl((record, url) -> {
                if (record.getInt("Project_") == ExpenseProjectEnum.应用商店订购费.ordinal()) {
                    url.setTarget("TFrmBillS.getOrderMenu");
                    url.setSite("TFrmBillS.getOrderMenu");
                    url.putParam("ym", record.getDatetime("Date_").getYearMonth());
                    url.putParam("corpNo", record.getString("CorpNo_"));
                }
            });
            AbstractField col5 = new DoubleField(grid, Lang.as("充值(藤币)"), "PayTcoin_", 4);
            AbstractField col10 = new DoubleField(grid, Lang.as("消费(藤币)"), "ExpenseTcoin_", 4);
            AbstractField col9 = new DoubleField(grid, Lang.as("金额(RMB)"), "PayMoney_", 4);
            AbstractField col3 = new StringField(grid, Lang.as("备注"), "Remark_", 4);
            // On phones the columns are regrouped into four lines, and the three lower lines are
            // rendered as tables.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col11);
                grid.addLine().addItem(col0, col4).setTable(true);
                grid.addLine().addItem(col5, col10).setTable(true);
                grid.addLine().addItem(col9, col3).setTable(true);
            }

            // Adds the help line for this page to the toolbar.
            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("账单明细"));
            return jspPage;
        }
    }

    /**
     * Bill history works like detailS but over an editable date range and with per-project expense
     * totals. corpNo comes through the buffer, while checkoutym is read straight from the request,
     * so default dates are only set when the link supplies a month.
     */
    public IPage searchDetail() throws ParseException, WorkingException, ServiceExecuteException {
        var jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmBillS", Lang.as("账单查询"));
        header.addLeftMenu("TFrmBillS.checkDetail", Lang.as("账单明细"));
        header.setPageTitle(Lang.as("账单历史"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmBillS.searchDetail")) {
            String corpNo = jspPage.getValue(buff, "corpNo");
            // The company short name is written into the buffer and also into the form row below.
            buff.setValue("ShortName_", ourInfoList.getShortName(corpNo));
            String checkoutYM = getRequest().getParameter("checkoutym");
            // The form posts back to searchDetail itself, so a new date range reruns the same
            // method.
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction("TFrmBillS.searchDetail");
            // 界面组件关联业务字段

            var fdShortName = new StringField(search, Lang.as("企业简称"), "ShortName_").setReadonly(true);
            search.current().setValue(fdShortName.getField(), ourInfoList.getShortName(corpNo));
            // Date fields accept yyyy-MM-dd input, checked by the pattern on each field.
            var fdDateFrom = new DateField(search, Lang.as("日期起始"), "TBDate_From");
            fdDateFrom.setPlaceholder("yyyy-MM-dd");
            fdDateFrom.setPattern("\\d{4}-\\d{2}-\\d{2}");
            // Without checkoutym no default start date is set here.
            if (checkoutYM != null) {
                search.current().setValue(fdDateFrom.getField(), new Datetime(checkoutYM).toString());
            }
            var fdDateTo = new DateField(search, Lang.as("日期截止"), "TBDate_To");
            fdDateTo.setPlaceholder("yyyy-MM-dd");
            fdDateTo.setPattern("\\d{4}-\\d{2}-\\d{2}");
            if (checkoutYM != null) {
                search.current().setValue(fdDateTo.getField(), new Datetime(checkoutYM).toMonthEof().toString());
            }

            // The search button submits the form under the name submit with the value search.
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");

            // readAll runs after the defaults are set, and fdDateFrom.getDate() and
            // fdDateTo.getDate() are only read after it.
            search.readAll();

            // The request shape matches detailS: CorpNo, FromDate and ToDate, now taken from the
            // date fields.
            var dataIn1 = new DataRow();
            dataIn1.setValue("CorpNo", corpNo);
            dataIn1.setValue("FromDate", fdDateFrom.getDate());
            dataIn1.setValue("ToDate", fdDateTo.getDate());
            DataSet ds1 = CspServer.target(ApiCharge.class).serviceBillDetailP(this,
                    dataIn1);
            if (ds1.isFail()) {
                jspPage.setMessage(ds1.message());
                return jspPage;
            }
            // The merged rows differ from detailS only in leaving out Remark_.
            DataSet dataOut = new DataSet();
            while (ds1.fetch()) {
                dataOut.append();
                dataOut.setValue("CorpNo_", ds1.getString("CorpNo_"));
                dataOut.setValue("ShortName_", ds1.getString("ShortName_"));
                dataOut.setValue("Date_", ds1.getDatetime("PayDate_").getDate());
                dataOut.setValue("Project_", ds1.getString("PayProject_"));
                dataOut.setValue("PayMoney_", ds1.getString("PayMoney_"));
                dataOut.setValue("PayTcoin_", ds1.getString("PayTcoin_"));
                dataOut.setValue("Type_", Lang.as("缴费"));
            }

            var dataIn2 = new DataRow();
            dataIn2.setValue("CorpNo", corpNo);
            dataIn2.setValue("FromDate", fdDateFrom.getDate());
            dataIn2.setValue("ToDate", fdDateTo.getDate());
            DataSet ds2 = CspServer.target(ApiCharge.class).serviceBillDetailE(this,
                    dataIn2);
            if (ds2.isFail()) {
                jspPage.setMessage(ds2.message());
                return jspPage;
            }
            while (ds2.fetch()) {
                dataOut.append();
                dataOut.setValue("CorpNo_", ds2.getString("CorpNo_"));
                dataOut.setValue("ShortName_", ds2.getString("ShortName_"));
                dataOut.setValue("Date_", ds2.getDatetime("ExpenseDate_").getDate());
                dataOut.setValue("Project_", ds2.getString("ExpenseProject_"));
                dataOut.setValue("ExpenseTcoin_", ds2.getString("ExpenseTcoin_"));
                dataOut.setValue("Type_", Lang.as("消费"));
            }

            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            AbstractField it = new ItField(grid);
            AbstractField col0 = new StringField(grid, Lang.as("明细类型"), "Type_", 4);
            AbstractField col11 = new StringField(grid, Lang.as("账单年月"), "Date_", 4);
            RadioField col4 = new RadioField(grid, Lang.as("项目"), "Project_", 4);
            col4.add(TypeSet.getExpenseProject().values().toArray(new String[0]));
            col4.createUrl((record, url) -> {
                if (record.getInt("Project_") == ExpenseProjectEnum.应用商店订购费.ordinal()) {
                    url.setTarget("TFrmBillS.getOrderMenu");
                    url.setSite("TFrmBillS.getOrderMenu");
                    url.putParam("ym", record.getDatetime("Date_").getYearMonth());
                    url.putParam("corpNo", record.getString("CorpNo_"));
                }
            });
            AbstractField col5 = new DoubleField(grid, Lang.as("充值(藤币)"), "PayTcoin_", 4);
            AbstractField col10 = new DoubleField(grid, Lang.as("消费(藤币)"), "ExpenseTcoin_", 4);
            AbstractField col9 = new DoubleField(grid, Lang.as("金额(RMB)"), "PayMoney_", 4);
            // Phone grouping matches detailS without the remark column.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col11);
                grid.addLine().addItem(col0, col4).setTable(true);
                grid.addLine().addItem(col5, col10).setTable(true);
                grid.addLine().addItem(col9).setTable(true);
            }
            // 获取总充值、总消费金额
            var totalPayTcoin = 0.0;
            var totalExpenseTcoin = 0.0;
            var totalPayMoney = 0.0;
            DataRow head = dataOut.head();
            // Moves to the first row before the fetch loop walks the merged rows.
            dataOut.first();
            while (dataOut.fetch()) {
                totalPayTcoin += dataOut.getDouble("PayTcoin_");
                totalExpenseTcoin += dataOut.getDouble("ExpenseTcoin_");
                totalPayMoney += dataOut.getDouble("PayMoney_");
                String field = String.format("Project%d_", dataOut.getInt("Project_"));
                // Each row adds its ExpenseTcoin_ to the head value for its project. For example,
                // two rows of code 0 with 5 and 3 tcoin leave Project0_ at 8.
                head.setValue(field, head.getDouble(field) + dataOut.getDouble("ExpenseTcoin_"));
            }

            var toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("账单历史"));

            // 对数据进行合计
            UISheetLine section2 = new UISheetLine(toolbar);
            section2.setCaption(Lang.as("数据合计"));
            // These three totals come from the local loop above, not from SumRecord.
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总充值")).setValue(totalPayTcoin);
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总消费")).setValue(totalExpenseTcoin);
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总金额")).setValue(totalPayMoney);

            UISheetLine section3 = new UISheetLine(toolbar);
            section3.setCaption(Lang.as("消费分类合计"));
            // Only project codes 0 to 3 are listed, and each appears only when its total is above
            // zero, so a month with no expenses shows this section without items.
            if (head.getDouble("Project0_") > 0)
                new StrongItem(new UIComponent(section3)).setName(Lang.as("平台使用费")).setValue(head.getDouble("Project0_"));
            if (head.getDouble("Project1_") > 0)
                new StrongItem(new UIComponent(section3)).setName(Lang.as("客制报表费")).setValue(head.getDouble("Project1_"));
            if (head.getDouble("Project2_") > 0)
                new StrongItem(new UIComponent(section3)).setName(Lang.as("短信费")).setValue(head.getDouble("Project2_"));
            if (head.getDouble("Project3_") > 0)
                new StrongItem(new UIComponent(section3)).setName(Lang.as("其它")).setValue(head.getDouble("Project3_"));

            return jspPage;
        }
    }

    // 账单明细 - 回算 - 入口
    public IPage checkDetail() {
        // Lists all bill months of one company. The first row of the serviceBill result fills a
        // read-only header, the grid lists every returned month with links to detailS and
        // searchDetail, and the footer starts a recalculation through batchMakeCharge. The buffer
        // name TFrmBillS.checkDetail is the one batchMakeCharge writes its msg to.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmBillS", Lang.as("账单查询"));
        header.setPageTitle(Lang.as("账单明细"));
        UIFooter footer = jspPage.getFooter();

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmBillS.checkDetail")) {
            // Emits a call to the page script trPosition() on load.
            jspPage.addScriptCode(html -> {
                html.print("trPosition();");
            });
            String corpNo = jspPage.getValue(buff, "corpNo");

            UIFormHorizontal search = jspPage.createSearch(buff);
            new StringField(search, Lang.as("开账日期"), "AppDate_").setReadonly(true);
            // Payment type is shown against the OurInfoEntity.PaymentTypeEnum options, read-only.
            var paymentType = new RadioField(search, Lang.as("付费类型"), "PaymentType_", 4);
            paymentType.add(OurInfoEntity.PaymentTypeEnum.values()).setReadonly(true);
            new StringField(search, Lang.as("企业编码"), "CorpNo_").setReadonly(true);
            new StringField(search, Lang.as("企业简称"), "ShortName_").setReadonly(true);
            new StringField(search, Lang.as("代交编码"), "PayCorpNo_").setReadonly(true);
            new StringField(search, Lang.as("代交简称"), "PayShortName_").setReadonly(true);
            new StringField(search, Lang.as("内部备注"), "InnerRemark_").setReadonly(true);
            new StringField(search, Lang.as("垫付金额"), "PadPayment_").setReadonly(true);
            search.getButtons();
            // The recalculation button puts this company number in the query string;
            // batchMakeCharge reads it with getParameter, not from the buffer.
            footer.addButton(Lang.as("回算账单"), String.format("TFrmBillS.batchMakeCharge?corpNo=%s", corpNo));

            // Only CorpNo_ is sent, so the rows are not narrowed to a year-month. On failure the
            // page returns with the header fields and the message only.
            DataSet dataOut = CspServer.target(ApiCharge.class).serviceBill(this, DataRow.of("CorpNo_", corpNo));
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }
            // The header takes the dataset's current row right after the call as its company-wide
            // values.
            search.setRecord(dataOut.current());
            search.readAll();

            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            AbstractField it = new ItField(grid);
            // Each grid row is one bill month, keyed by CheckOutYM_.
            AbstractField col10 = new StringField(grid, Lang.as("账单年月"), "CheckOutYM_", 4);
            AbstractField col4 = new DoubleField(grid, Lang.as("期初"), "InitAmount_", 4).setFormat("0.##");
            AbstractField col5 = new DoubleField(grid, Lang.as("缴费"), "InAmount_", 4).setFormat("0.##");
            AbstractField col6 = new DoubleField(grid, Lang.as("消费"), "OutAmount_", 4).setFormat("0.##");
            AbstractField col7 = new DoubleField(grid, Lang.as("余额"), "EndAmount_", 4).setFormat("0.##");
            col7.createUrl((record, url) -> {
                url.setSite("TFrmBillS.detailS");
                url.putParam("corpNo", record.getString("CorpNo_"));
                url.putParam("checkoutym", record.getString("CheckOutYM_"));
            });
            AbstractField col11 = new StringField(grid, Lang.as("标准年月"), "CharsgeYM_", 4);
            col11.createText((record, html) -> {
                html.print(record.getString("CharsgeYM_"));
                if (record.getBoolean("Free_")) {
                    String span = "<span style='border: 1px solid red; color: red; padding: 0px 0.125em;margin-right: 0.25em;'>免</span>";
                    html.print(span);
                }
            });
            AbstractField col8 = new DoubleField(grid, Lang.as("收费标准"), "Tcoin_", 4).setFormat("0.##");
            col8.createUrl((record, url) -> {
                url.setSite("TFrmCharges.list");
                url.putParam("corpNo", record.getString("CorpNo_"));
                url.setTarget("TFrmCharges.list");
            });
            AbstractField col9 = new StringField(grid, Lang.as("下次缴费"), "PaymentDate_", 4);
            // Operation column printing a fixed label that opens searchDetail for the row's
            // company and bill month.
            OperaField opera = new OperaField(grid);
            opera.setWidth(5);
            opera.setField("opera");
            opera.setShortName("");
            opera.setValue(Lang.as("明细"));
            opera.createUrl((record, url) -> {
                url.setSite("TFrmBillS.searchDetail");
                url.putParam("corpNo", record.getString("CorpNo_"));
                url.putParam("checkoutym", record.getString("CheckOutYM_"));
                url.setTarget("TFrmBillS.searchDetail");
            });
            // On phones the month and the operation link share the first line, and the money pairs
            // follow as table lines.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col10, opera);
                grid.addLine().addItem(col4, col5).setTable(true);
                grid.addLine().addItem(col6, col7).setTable(true);
                grid.addLine().addItem(col8, col9).setTable(true);
                grid.addLine().addItem(col11).setTable(true);
            }
            jspPage.add("grid", grid);

            // 合计 期初、缴费、消费、余额
            var totalInitAmount = 0.0;
            var totalInAmount = 0.0;
            var totalOutAmount = 0.0;
            var totalEndAmount = 0.0;
            while (dataOut.fetch()) {
                totalInitAmount += dataOut.getDouble("InitAmount_");
                totalInAmount += dataOut.getDouble("InAmount_");
                totalOutAmount += dataOut.getDouble("OutAmount_");
                totalEndAmount += dataOut.getDouble("EndAmount_");
            }
            var toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("账单明细"));

            // 对数据进行合计
            UISheetLine section2 = new UISheetLine(toolbar);
            section2.setCaption(Lang.as("数据合计"));
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总期初")).setValue(totalInitAmount);
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总缴费")).setValue(totalInAmount);
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总消费")).setValue(totalOutAmount);
            new StrongItem(new UIComponent(section2)).setName(Lang.as("总余额")).setValue(totalEndAmount);

            // Adds a toolbar link to edit this company's information.
            UISheetUrl section3 = new UISheetUrl(toolbar);
            section3.addUrl().setName(Lang.as("修改企业信息"))
                    .setSite("TFrmOurInfo.modifyCorp")
                    .putParam("corpNo", corpNo);
            // Shows and then clears the message batchMakeCharge left under this buffer name before
            // redirecting here.
            var msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 账单明细 - 回算 - 点击回算按钮
    public IPage batchMakeCharge() throws DataValidateException, ParseException, WorkingException, ServiceExecuteException {
        // Recalculates one company's bills. corpNo comes from the request parameter set by
        // checkDetail's footer button and is passed to AsyncCallCharge; then a notice is stored
        // and the browser is sent back to checkDetail, which shows it once. The notice says the
        // recalculation is running and that the user will get a message when it finishes.
        var corpNo = getRequest().getParameter("corpNo");
        var app = new AsyncCallCharge(this);
        app.callCharge(corpNo);
        // Opens the TFrmBillS.checkDetail buffer so checkDetail finds the msg; the try block ends
        // before the redirect is returned.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmBillS.checkDetail")) {
            buff.setValue("msg", Lang.as("回算申请正在执行中，回算完成后系统会自动发送消息给您，谢谢！"));
        }
        return new RedirectPage(this, "TFrmBillS.checkDetail");
    }

    // 账单导出
    public IPage export() throws WorkingException {
        // Queues an Excel export for the TFrmBillS list, with the original head value set to
        // Original.CSP's ordinal. The service name and exportKey come from the link built in
        // execute.
        return new ExportExcelQueue(this)
                .headIn("original", Original.CSP.ordinal())
                .export("TFrmBillS", "TFrmBillS.export");
    }

    // 账单明细_获取应用商店下单信息
    public IPage getOrderMenu() {
        // Shows app store order lines for one company and month and is reached from the project
        // link in detailS and searchDetail. ym and corpNo are obtained through the page buffer,
        // and menu prices are totaled with SumRecord.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmBillS.getOrderMenu")
        ) {
            jspPage.addScriptCode(html -> {
                html.print("trPosition();");
            });
            String ym = jspPage.getValue(buff, "ym");// 月份
            String corpNo = jspPage.getValue(buff, "corpNo");// 企业帐号
            header.addLeftMenu("TFrmBillS", Lang.as("账单查询"));
            header.addLeftMenu("TFrmBillS.detailS", Lang.as("账单明细"));
            // The history entry carries corpNo in its URL because searchDetail needs it.
            header.addLeftMenu("TFrmBillS.searchDetail?corpNo=" + corpNo, Lang.as("账单历史"));
            header.setPageTitle(Lang.as("应用商店订购明细"));
            // The order service receives the year-month and company as YM_ and CorpNo_.
            DataSet dataOut = CspServer.target(ApiCharge.class)
                    .getOrderMenu(this, DataRow.of("YM_", ym, "CorpNo_", corpNo));
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            AbstractField it = new ItField(grid);
            // The menu name column has an empty short header and takes the widest share of the
            // grid.
            AbstractField MenuName = new StringField(grid, Lang.as("菜单名称"), "MenuName_", 10).setShortName("");
            AbstractField MenuPrice = new DoubleField(grid, Lang.as("菜单价格"), "MenuPrice_", 4);
            AbstractField OrderDate = new DateField(grid, Lang.as("订购日期"), "OrderDate_");
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, MenuName);
                grid.addLine().addItem(MenuPrice, OrderDate).setTable(true);
            }
            // 工具栏
            UIToolbar toolbar = jspPage.getToolBar(this);
            // 语法提示
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("应用商店订购明细"));
            // 对数据进行合计
            UISheetLine section2 = new UISheetLine(toolbar);
            section2.setCaption(Lang.as("数据合计"));
            // SumRecord totals MenuPrice_ over every returned order row.
            var sr = new SumRecord(dataOut);
            sr.addField("MenuPrice_").run();
            new StrongItem(new UIComponent(section2)).setName(Lang.as("菜单价格")).setValue(sr.getDouble("MenuPrice_"));

            return jspPage;
        }
    }

    // 藤币应收统计的入口
    public IPage urgePayment() {
        // Receivables statistics for one year-month, defaulting to the current month. The whole
        // search row is sent to ApiCharge.urgePayment and reused for the export key, so any field
        // added to this form also becomes a service parameter.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmBillS", Lang.as("账单查询"));
        header.setPageTitle(Lang.as("藤币应收统计"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmBillS.urgePayment")
        ) {
            // The form posts back to urgePayment, so changing the month reruns this method.
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction("TFrmBillS.urgePayment");
            // 界面组件关联业务字段
            var fdPaymentDate = new StringField(search, Lang.as("统计年月"), "PaymentDate_");
            fdPaymentDate.setDialog(DialogConfig.showYMDialog());
            fdPaymentDate.setPlaceholder(Lang.as("统计年月"));
            search.current().setValue(fdPaymentDate.getField(), new FastDate().getYearMonth());
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            // readAll runs after the current-month default, and search.current() is only passed to
            // the service after it.
            search.readAll();
            DataSet dataOut = CspServer.target(ApiCharge.class).urgePayment(this, search.current());
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }
            // Grid columns follow the main list, plus a total column and a receivable column.
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            AbstractField it = new ItField(grid);
            AbstractField col10 = new DateField(grid, Lang.as("开账日期"), "AppDate_");
            col10.createUrl((record, url) -> {
                url.setSite("TFrmBillS.checkDetail");
                url.putParam("corpNo", record.getString("CorpNo_"));
                url.setTarget("TFrmBillS.checkDetail");
            });
            // The short name cell prints the payment-type badge when one exists, then the escaped
            // name, linked to the company edit page in a new tab.
            StringField col2 = new StringField(grid, Lang.as("企业简称"), "ShortName_", 10);
            col2.createText((record, html) -> {
                String span = TypeSet.getGridPaymentType().get(record.getInt("PaymentType_"));
                if (span != null)
                    html.print(span);
                html.print(HtmlWriter.escape(record.getString("ShortName_")));
            }).createUrl((record, url) -> {
                url.setTarget("_blank");
                url.setSite("TFrmOurInfo.modifyCorp");
                url.putParam("corpNo", record.getString("CorpNo_"));
            });
            // TotalTcoin_ and PadPayment_ are the two columns summed in the toolbar below.
            AbstractField col9 = new DoubleField(grid, Lang.as("合计金额"), "TotalTcoin_", 4).setFormat("0.##");
            AbstractField col4 = new DoubleField(grid, Lang.as("期初"), "InitAmount_", 3).setFormat("0.##");
            AbstractField col5 = new DoubleField(grid, Lang.as("缴费"), "InAmount_", 3).setFormat("0.##");
            AbstractField col6 = new DoubleField(grid, Lang.as("消费"), "OutAmount_", 3).setFormat("0.##");
            AbstractField col7 = new DoubleField(grid, Lang.as("余额"), "EndAmount_", 3).setFormat("0.##");
            col7.createUrl((record, url) -> {
                url.setSite("TFrmBillS.detailS");
                url.putParam("corpNo", record.getString("CorpNo_"));
                url.putParam("checkoutym", record.getString("CheckOutYM_"));
            });
            AbstractField col12 = new DoubleField(grid, Lang.as("垫付"), "PadPayment_", 3).setFormat("0.##");
            // The standard year-month prints a red marker for free rows and links to
            // TFrmCharges.list for the company.
            AbstractField col11 = new StringField(grid, Lang.as("标准年月"), "CharsgeYM_", 4);
            col11.createText((record, html) -> {
                html.print(record.getString("CharsgeYM_"));
                if (record.getBoolean("Free_")) {
                    String span = "<span style='border: 1px solid red; color: red; padding: 0px 0.125em;margin-right: 0.25em;'>免</span>";
                    html.print(span);
                }
            }).createUrl((record, url) -> {
                url.setSite("TFrmCharges.list");
                url.putParam("corpNo", record.getString("CorpNo_"));
                url.setTarget("TFrmCharges.list");
            });
            // Tcoin_ is labeled here as next month's receivable, while execute shows the same
            // field as the fee standard.
            AbstractField col8 = new DoubleField(grid, Lang.as("下月应收"), "Tcoin_", 4).setFormat("0.##");
            // Phone grouping puts the company first, then five table lines of paired values.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col2);
                grid.addLine().addItem(col4, col5).setTable(true);
                grid.addLine().addItem(col6, col7).setTable(true);
                grid.addLine().addItem(col8, col9).setTable(true);
                grid.addLine().addItem(col10, col11).setTable(true);
                grid.addLine().addItem(col12).setTable(true);
            }
            // 工具栏
            UIToolbar toolbar = jspPage.getToolBar(this);
            // 语法提示
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("藤币应收统计"));
            // 对数据进行合计
            UISheetLine section2 = new UISheetLine(toolbar);
            section2.setCaption(Lang.as("数据合计"));
            var sum = new SumRecord(dataOut);
            sum.addField("TotalTcoin_", "PadPayment_").run();
            new StrongItem(new UIComponent(section2)).setName(Lang.as("合计金额")).setValue(sum.getDouble("TotalTcoin_"));
            new StrongItem(new UIComponent(section2)).setName(Lang.as("垫付金额")).setValue(sum.getDouble("PadPayment_"));
            // 导出
            UISheetExportUrl section3 = new UISheetExportUrl(toolbar);
            var url = section3.addUrl();
            url.setName(Lang.as("导出到文件"));
            url.setSite("TFrmBillS.exportCoin");
            url.putParam("service", "TAppCharge.urgePayment");
            // The export key is built from the same search row that fed the list.
            var export = new ServiceExport(this, search.current());
            var exportKey = export.getExportKey();
            url.putParam("exportKey", exportKey);
            // Shows and clears a pending msg from this page's own buffer.
            var msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 导出
    public IPage exportCoin() throws WorkingException {
        // Same queued export as export(), but under the receivables page name and exportCoin.
        return new ExportExcelQueue(this)
                .headIn("original", Original.CSP.ordinal())
                .export("TFrmBillS.urgePayment", "TFrmBillS.exportCoin");
    }

    // 回算 按钮
    public IPage backCount() throws DataException {
        // Receives form2's ticked checkboxName values, one CorpNo_ per selected row.
        var corpNos = this.getRequest().getParameterValues("checkboxName");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmBillS")) {
            // With nothing ticked the value array is null or empty. A warning goes into the
            // TFrmBillS buffer and the user returns to page 1 of the list, which shows the warning
            // and clears it.
            if (corpNos == null || corpNos.length == 0) {
                buff.setValue("msg", Lang.as("您未选中需回算的账单，请选中后再执行回算！"));
                return new RedirectPage(this, "TFrmBillS?pageno=1");
            }
            // 执行回算
            var app = new AsyncCallCharge(this);
            // Each submitted company number, repeats included, starts its own callCharge; one
            // AsyncCallCharge instance is reused for all of them.
            for (var corpNo : corpNos) {
                app.callCharge(corpNo);
            }
            // The notice is written only after every call has been issued.
            buff.setValue("msg", Lang.as("回算申请正在执行中，回算完成后系统会自动发送消息给您，谢谢！"));
        }
        // Redirects to the first page of the list, where execute shows the stored message.
        return new RedirectPage(this, "TFrmBillS?pageno=1");
    }

    /**
     * Routes the requested function id to the base class's callDefault.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}

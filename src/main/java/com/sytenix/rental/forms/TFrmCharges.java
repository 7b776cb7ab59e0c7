/*
 * Serves the web pages for registering and reviewing yearly charge standards per account, with
 * each page method building a UICustomPage and loading its rows through remote ApiCharge calls
 * made via CspServer. The entry page lists accounts filtered by status, payment type and creation
 * date and links each row to list, which shows one account's standards and leads on to append,
 * modify, delete and autoCharges. Pages share state through per-user MemoryBuffer entries keyed by
 * page name. autoCharges reads the corp code from list's buffer, and autoCharges and delete leave
 * a one-shot "msg" there that list displays and then clears. The listing pages choose between a
 * phone layout and a desktop grid based on the client.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.core.AlginEnum;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.other.TBType;
import site.diteng.common.admin.other.TypeSet;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.csp.api.ApiCharge;
import site.diteng.csp.api.CspServer;

/**
 * Registered as a web form under the rental module and guarded by the service.book.manage
 * permission. Prototype scope gives each lookup its own instance, so the injected fields are the
 * only state the instance holds.
 */
@Webform(module = "McPlatformRental", name = "收费标准登记", group = MenuGroupEnum.基本设置)
@Permission("service.book.manage")
@Component
@Scope("prototype")
@LastModified(name = "李明", date = "2024-04-10")
public class TFrmCharges extends CustomForm {
    /**
     * Short-name lookup used by list to fill the read-only account name shown in its search form.
     */
    @Autowired
    private OurInfoList ourInfoList;
    /**
     * Supplies the icon paths embedded in the effective and voided status labels of payDetail.
     */
    @Autowired
    private ImageConfig imageConfig;

    /**
     * Builds the entry page. It reads filters from the request over preset defaults, asks
     * ApiCharge.Standard for matching accounts, and renders them as cards on phones or as a grid
     * elsewhere, with each row linking to that account's standards in list. When the call fails,
     * the page is returned with only the message and no menu links.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("收费标准登记"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("收费标准登记"));

        // Keeps this user's last search for this page between visits. Because the returns happen
        // inside the try, the buffer is closed on every path.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmCharges")) {
            jspPage.addScriptFile("js/pur/TFrmCharges.js");
            jspPage.addScriptCode(html -> {
                html.println("clearNearHidden();");
            });

            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action(this.getClass().getSimpleName());
            // First-visit defaults are enabled accounts with the paid payment type. loadConfig and
            // readAll further down run after these are set, so saved or submitted values can
            // replace them.
            DataRow searchCurrent = new DataRow();
            searchCurrent.setValue("Status_", OurInfoEntity.CorpStatus.已启用);
            searchCurrent.setValue("PaymentType_", OurInfoEntity.PaymentTypeEnum.付费);
            search.dataRow(searchCurrent);
            search.strict(false);

            SsrFormStyleDefault style = search.defaultStyle();
            search.addBlock(style.getSearchTextButton().field("SearchText_").autofocus(true));

            // On phones the optional filters start hidden. On other clients they become
            // selectable, and the template id gets a _pc suffix so the two layouts use different
            // templates.
            int display = ViewDisplay.默认隐藏.ordinal();
            // 不采用默认模板id
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            // The empty key means no status filter and is inserted first, so the LinkedHashMap
            // keeps that option at the top, followed by the status map in its own order.
            LinkedHashMap<String, String> statusMap = new LinkedHashMap<>();
            statusMap.put("", Lang.as("所有状态"));
            statusMap.putAll(TypeSet.getCorpNoStatus());
            search.addBlock(style.getString(Lang.as("使用状态"), "Status_").toMap(statusMap)).display(display);

            // Keys are enum ordinals turned into strings, so a constant at ordinal 1 is offered
            // under key "1". Lang.get then replaces the constant names with localized labels,
            // keeping the keys.
            Map<String, String> paymentTypeEnumMap = new LinkedHashMap<>();
            for (Enum<?> item : OurInfoEntity.PaymentTypeEnum.values()) {
                paymentTypeEnumMap.put(String.valueOf(item.ordinal()), item.name());
            }

            paymentTypeEnumMap = Lang.get(OurInfoEntity.PaymentTypeEnum.class, paymentTypeEnumMap);
            LinkedHashMap<String, String> paymentTypeMap = new LinkedHashMap<>();
            paymentTypeMap.put("", Lang.as("所有类型"));
            paymentTypeMap.putAll(paymentTypeEnumMap);
            search.addBlock(style.getString(Lang.as("付费类型"), "PaymentType_").toMap(paymentTypeMap)).display(display);

            // The pattern accepts only text shaped like yyyy-MM-dd, that is, four digits, dash,
            // two digits, dash, two digits.
            search.addBlock(style.getDateRange(Lang.as("建档时间"), "DateFrom_", "DateTo_").placeholder("yyyy-MM-dd")
                    .pattern("\\d{4}-\\d{2}-\\d{2}")).fixed(search);

            // Presets the range to the first and last day of the current month. This happens
            // before readAll, so the request can still replace it.
            search.dataRow().setValue("DateFrom_", new Datetime().toMonthBof().getDate());
            search.dataRow().setValue("DateTo_", new Datetime().toMonthEof().getDate());
            search.addBlock(style.getBoolean(Lang.as("仅显示未登记收费标准的帐套"), "showCharges"))
                    .display(display);

            // Left unchecked, so the list is not limited to accounts that have no standard
            // registered yet.
            search.dataRow().setValue("showCharges", false); // 默认值为false
            search.loadConfig(this);
            search.readAll(getRequest(), "submit", "search");

            // charge=true is set first and the search values are copied on top. The service
            // therefore receives every filter plus this flag, unless the search row itself carries
            // a charge value.
            DataRow headIn = new DataRow().setValue("charge", true);
            headIn.copyValues(search.dataRow());
            // Standard returns a DataSet. If it failed, its message is shown on an otherwise empty
            // page, and the menu links that follow are never added.
            var dataOut = CspServer.target(ApiCharge.class).Standard(this, headIn);
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            // 功能选单
            UISheetUrl section2 = new UISheetUrl(toolbar);

            // Links to the two report pages. The part after the dot matches the method of this
            // form that builds each page, here ourInfoStatus and infeedCharges.
            section2.addUrl()
                    .setName(Lang.as("帐套状态报表"))
                    .setSite("TFrmCharges.ourInfoStatus");

            section2.addUrl()
                    .setName(Lang.as("收费标准统计"))
                    .setSite("TFrmCharges.infeedCharges");


            // mobile
            if (this.getClient().isPhone()) {
                // 电话调整栏目设置字段
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);

                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                SsrChunkStyleCommon chunkCommonStyle = new SsrChunkStyleCommon();

                // Card header holds the row number, the short name and an action. The name opens
                // TFrmOurInfo in a new tab, searched by the account code; the action opens this
                // account's standards in list.
                VuiBlock310101 block11 = new VuiBlock310101(chunk);
                block11.slot0(chunkStyle.getIt());
                block11.slot1(chunkStyle.getString(Lang.as("企业简称"), "ShortName_")
                        .hideTitle(true)
                        .url(() -> {
                            UrlRecord url = new UrlRecord();
                            url.setTarget("_blank");
                            url.setSite("TFrmOurInfo");
                            // These url suppliers read dataOut's current row when they run, not
                            // when they are built, so each rendered card gets its own CorpNo_.
                            url.putParam("searchText", dataOut.getString("CorpNo_"));
                            return url.getUrl();
                        }));
                block11.slot2(chunkStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("TFrmCharges.list");
                    url.putParam("corpNo", dataOut.getString("CorpNo_"));
                    return url.getUrl();
                }).text(Lang.as("收费标准")));

                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                block2.slot0(chunkStyle.getRowString(Lang.as("账套"), "CorpNo_"));
                // Shows only the date part of AppDate_ and drops the time.
                block2.slot1(chunkCommonStyle.getCustomRowString(Lang.as("建档时间"), "AppDate_", () -> {
                    return dataOut.getDatetime("AppDate_").getDate();
                }));

                VuiBlock2101 block3 = new VuiBlock2101(chunk);
                // 使用状态|收费标准年月
                block3.slot0(chunkStyle.getRowString(Lang.as("使用状态"), "Status_").toMap(TypeSet.getCorpNoStatus()));
                block3.slot1(chunkStyle.getRowString(Lang.as("收费标准年月"), "StartYM_"));
                // 收费基准金额|应扣云豆
                VuiBlock2101 block4 = new VuiBlock2101(chunk);
                block4.slot0(chunkStyle.getRowNumber(Lang.as("收费金额/年"), "PayStandard_"));
                block4.slot1(chunkStyle.getRowNumber(Lang.as("应扣") + "云豆" + Lang.as("/年"), "Tcoin_"));
                // 最近平台费用
                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                // Links to the detail page of the most recent platform fee document. The site
                // comes from the BY document type and the document number is passed as tbNo.
                block5.slot0(chunkStyle.getRowString(Lang.as("最近平台费用"), "tb_no_")
                        .url("_blank", () -> {
                            return new UrlRecord()
                                    .setSite(TBType.BY.detailUrl())
                                    .putParam("tbNo", dataOut.getString("tb_no_"))
                                    .getUrl();
                        }));
            }
            // 电脑列表
            else {
                // Desktop grid with the same data as the phone cards plus Remark_. Here the links
                // are built from the record handed to each callback rather than from dataOut's
                // cursor.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid); //序号列
                new StringField(grid, Lang.as("账套"), "CorpNo_", 3);
                StringField col1 = new StringField(grid, Lang.as("企业简称"), "ShortName_", 10);
                col1.setShortName("");
                col1.createUrl((record, url) -> {
                    url.setTarget("_blank");
                    url.setSite("TFrmOurInfo");
                    url.putParam("searchText", record.getString("CorpNo_"));
                });
                new DateField(grid, Lang.as("建档时间"), "AppDate_");
                // Labels are added in the status map's key order, and the column picks a label by
                // its position in this list.
                RadioField col4 = new RadioField(grid, Lang.as("使用状态"), "Status_", 4);
                Map<String, String> items = TypeSet.getCorpNoStatus();
                for (String key : items.keySet()) {
                    col4.add(items.get(key));
                }
                col4.setAlign(AlginEnum.center.name());
                new StringField(grid, Lang.as("收费标准年月"), "StartYM_", 4).setAlign(AlginEnum.center.name());
                new DoubleField(grid, Lang.as("收费金额/年"), "PayStandard_", 4);
                new DoubleField(grid, Lang.as("应扣") + "云豆" + Lang.as("/年"), "Tcoin_", 4);
                AbstractField col8 = new StringField(grid, Lang.as("最近平台费用"), "tb_no_", 5);
                col8.createUrl((record, url) -> {
                    url.setTarget("_blank");
                    url.setSite(TBType.BY.detailUrl());
                    url.putParam("tbNo", record.getString("tb_no_"));
                }).setAlign(AlginEnum.center.name());
                // Remark_ is only displayed here; saving a remark is handled separately by
                // updataRemark.
                new StringField(grid, Lang.as("备注"), "Remark_", 6).setReadonly(true);
                // Each row's action opens list for that row's account, which is where its
                // standards can be edited.
                OperaField opera = new OperaField(grid);
                opera.setValue(Lang.as("收费标准")).setShortName("");
                opera.createUrl((record, url) -> {
                    url.setSite("TFrmCharges.list");
                    url.putParam("corpNo", record.getString("CorpNo_"));
                });
            }
            return jspPage;
        }
    }

    /**
     * 查询缴费记录
     */
    public IPage payDetail() {
        // Shows one account's payment records, fetched by ApiCharge.payDetail for the CorpNo_
        // request parameter. If the call fails, only the message is shown.
        var page = new UICustomPage(this);
        UIHeader head = page.getHeader();
        head.addLeftMenu("TFrmCharges", Lang.as("收费标准登记"));
        head.setPageTitle(Lang.as("缴费记录"));

        String corpNo = this.getRequest().getParameter("CorpNo_");
        var dataOut = CspServer.target(ApiCharge.class).payDetail(this, DataRow.of("CorpNo_", corpNo));
        if (dataOut.isFail()) {
            page.setMessage(dataOut.message());
            return page;
        }

        DataGrid grid = page.createGrid(page.getContent(), dataOut);
        ItField it = new ItField(grid);
        AbstractField col1 = new DateField(grid, Lang.as("缴费日期"), "PayDate_");
        AbstractField col12 = new StringField(grid, Lang.as("公司别"), "CorpNo_", 3);
        AbstractField col2 = new StringField(grid, Lang.as("公司简称"), "ShortName_", 8).setShortName("");
        RadioField col3 = new RadioField(grid, Lang.as("缴费方式"), "PayType_", 6);
        // Payment type labels are added in the order TypeSet.getPayType yields its values.
        col3.add(TypeSet.getPayType().values().toArray(new String[]{}));
        AbstractField col4 = new DoubleField(grid, Lang.as("金额"), "PayMoney_", 2).setFormat("0.##");
        AbstractField col10 = new DoubleField(grid, "云豆", "PayTcoin_", 2).setFormat("0.##");
        RadioField col6 = new RadioField(grid, Lang.as("状态"), "Status_", 4);
        // Three status labels in the order pending, effective, voided. The last two carry an icon
        // from imageConfig, so the label text is raw HTML.
        col6.add(Lang.as("待审核"), String.format("<img src='%s'> %s", imageConfig.SURE_STATUS(), Lang.as("已生效")),
                String.format("<img src='%s'> %s", imageConfig.CANCLE_STATUS(), Lang.as("已作废")));
        AbstractField col9 = new StringField(grid, Lang.as("登记人员"), "AppName_", 4);
        AbstractField col7 = new StringField(grid, Lang.as("审核人员"), "UpdateName_", 4);
        AbstractField col8 = new StringField(grid, Lang.as("审核时间"), "UpdateDate_", 6);
        // Only phones get explicit line groupings, each pairing two related columns into a table
        // row; other clients get no groupings here.
        if (this.getClient().isPhone()) {
            grid.addLine().addItem(it, col2);
            grid.addLine().addItem(col12).setTable(true);
            grid.addLine().addItem(col3, col6).setTable(true);
            grid.addLine().addItem(col4, col10).setTable(true);
            grid.addLine().addItem(col9, col7).setTable(true);
            grid.addLine().addItem(col1, col8).setTable(true);
        }
        return page;
    }

    /**
     * 更新备注功能
     */
    @SuppressWarnings("unused")
    public void updataRemark() throws IOException {
        // Answers with a ResultMessage printed straight to the response instead of returning a
        // page. It carries result true with a saved notice, or result false with the service's
        // message.
        ResultMessage rm = new ResultMessage();
        String corpNo = this.getRequest().getParameter("CorpNo_");
        String remark = this.getRequest().getParameter("Remark_");
        DataSet svr = CspServer.target(ApiCharge.class).updataRemark(this,
                DataRow.of("CorpNo_", corpNo, "Remark_", remark));
        if (svr.isFail()) {
            rm.setResult(false);
            rm.setMessage(svr.message());
        } else {
            rm.setResult(true);
            rm.setMessage(Lang.as("保存成功！"));
        }
        this.getResponse().getWriter().print(rm);
    }


    /**
     * Shows one account's charge standards. The corp code comes through jspPage.getValue with this
     * page's buffer, and the rows come from ApiCharge.Standard2 filtered by the search form.
     */
    public IPage list() throws DataException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmCharges", Lang.as("收费标准登记"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("收费标准明细"));

        // This first pass stores the account code and its short name as CorpNo_ and CorpName_ in
        // the list buffer, then closes it. The search form below opens the same buffer, where its
        // hidden CorpNo_ and read-only CorpName_ fields are bound.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmCharges.list")) {
            String corpNo = jspPage.getValue(buff, "corpNo");
            buff.setValue("CorpNo_", corpNo);
            buff.setValue("CorpName_", this.ourInfoList.getShortName(corpNo));
        }

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmCharges.list")) {
            String corpNo = jspPage.getValue(buff, "corpNo");
            header.setPageTitle(Lang.as("收费标准明细"));

            // 功能选单
            UISheetUrl section2 = new UISheetUrl(toolbar);
            // 代缴明细
            section2.addUrl().setName(Lang.as("代缴明细"))
                    .setSite("TFrmInsteadPay.list")
                    .putParam("corpNo", corpNo);
            // 账单查询
            section2.addUrl().setName(Lang.as("账单查询")).setSite("TFrmBillS");

            // The search row starts empty. What it shows comes from the buffer and from the
            // request read by readAll.
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action("TFrmCharges.list");
            search.dataRow(new DataRow());
            search.strict(false);
            // 不采用默认模板id
            search.templateId("TFrmCharges_list_search");

            SsrFormStyleDefault style = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends()
                    .getCustomSearchButton(style.getString(Lang.as("帐套简称"), "CorpName_").readonly(true)));

            // The hidden CorpNo_ stays in the submitted search, so Standard2 remains scoped to
            // this account.
            search.addBlock(style.getHiddenField(Lang.as("帐套"), "CorpNo_"));
            search.addBlock(style.getString(Lang.as("起始年月"), "StartYM_")
                    .dialog(DialogConfig.showYMDialog()));
            search.loadConfig(this);
            search.readAll(getRequest(), "submit", "search");

            // search.dataRow() carries CorpNo_ and the optional StartYM_ filter to Standard2.
            var dataOut = CspServer.target(ApiCharge.class).Standard2(this, search.dataRow());
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            // Offers autoCharges only when no rows came back for the current filter. That also
            // happens when a StartYM_ filter matches nothing for an account that does have
            // standards.
            if (dataOut.size() == 0) {
                section2.addUrl().setName(Lang.as("自动生成收费标准"))
                        .setSite("TFrmCharges.autoCharges")
                        .putParam("corpNo", corpNo);
            }

            // mobile
            if (this.getClient().isPhone()) {
                // 电话调整栏目设置字段
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);

                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();

                VuiBlock310101 block11 = new VuiBlock310101(chunk);
                block11.slot0(chunkStyle.getIt());
                block11.slot1(chunkStyle.getRowString(Lang.as("起始年月"), "StartYM_"));
                // Each card's action opens modify for that row, which is identified by both
                // CorpNo_ and UID_.
                block11.slot2(chunkStyle.getOpera(() -> {
                    return new UrlRecord()
                            .setSite("TFrmCharges.modify")
                            .putParam("corpNo", dataOut.getString("CorpNo_"))
                            .putParam("uid", dataOut.getString("UID_"))
                            .getUrl();
                }));
                VuiBlock2201 block21 = new VuiBlock2201(chunk);
                // The 0.## format drops trailing zeros, so 1100.0 shows as 1100 and 12.5 stays
                // 12.5.
                block21.slot0(chunkStyle.getNumber(Lang.as("收费金额/年"), "PayStandard_").formatStyle("0.##"));
                block21.slot1(
                        chunkStyle.getNumber(Lang.as("应扣") + "云豆" + Lang.as("/年"), "Tcoin_").formatStyle("0.##"));
                VuiBlock2101 block3 = new VuiBlock2101(chunk);
                block3.slot0(chunkStyle.getRowBoolean(Lang.as("免费"), "Free_"));
                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                block4.slot0(chunkStyle.getRowString(Lang.as("备注"), "Remark_"));
            }
            // pc端
            else {
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid); // 序号列
                StringField col1 = new StringField(grid, Lang.as("起始年月"), "StartYM_", 4);
                col1.setShortName("");
                new DoubleField(grid, Lang.as("收费金额/年"), "PayStandard_", 4);
                new DoubleField(grid, Lang.as("应扣") + "云豆" + Lang.as("/年"), "Tcoin_", 4);
                new BooleanField(grid, Lang.as("免费"), "Free_", 3);
                new StringField(grid, Lang.as("备注"), "Remark_", 10);
                OperaField opera = new OperaField(grid);
                opera.setShortName("");
                // Row action to modify, identified by the record's CorpNo_ and UID_, mirroring the
                // phone card action.
                opera.setValue(Lang.as("内容")).createUrl((record, u) -> {
                    u.setSite("TFrmCharges.modify").putParam("corpNo", record.getString("CorpNo_"))
                            .putParam("uid", record.getString("UID_"));
                });
            }
            // The footer button passes the code to append, which reads it into its own buffer.
            jspPage.getFooter().addButton(Lang.as("增加收费标准"),
                    UrlRecord.builder("TFrmCharges.append").put("corpNo", corpNo).build().getUrl());
            // Shows a message left by autoCharges or delete once, then clears it so that a reload
            // does not show it again.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }

    }

    /**
     * 自动生成收费标准
     */
    public IPage autoCharges() throws DataValidateException {
        // Yearly amounts mapped to their Tcoin_ values, kept in insertion order. The first year
        // gets 1100, the second 800 and the third 500, each with a Tcoin_ equal to its amount.
        Map<Double, Double> items = new LinkedHashMap<>();
        items.put(1100d, 1100d);
        items.put(800d, 800d);
        items.put(500d, 500d);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmCharges.list")) {
            // Reads the code that list put into its buffer, so this only finds an account after
            // list has been opened for it.
            String corpNo = buff.getString("corpNo");
            var dataSet = CspServer.target(ApiCharge.class).Standard(this, DataRow.of("CorpNo_", corpNo));
            // Throws DataValidateException when Standard returns no row for the account, before
            // anything is appended.
            DataValidateException.stopRun(Lang.as("找不到帐套数据"), dataSet.eof());
            // The first standard starts in the month the account was created, taken from the first
            // returned row.
            Datetime startYM = dataSet.getFastDate("AppDate_");
            // 年标准价格
            for (Double payStandard : items.keySet()) {
                DataRow headIn2 = new DataRow();
                headIn2.setValue("CorpNo_", corpNo);
                // If the account was created in month M of year Y, the three rows start at Y/M,
                // Y+1/M and Y+2/M, because each loop pass advances startYM by 12 months.
                headIn2.setValue("StartYM_", startYM.getYearMonth());
                headIn2.setValue("PayStandard_", payStandard);
                double tcoin = items.get(payStandard);
                headIn2.setValue("Tcoin_", tcoin);
                headIn2.setValue("Remark_", Lang.as("自动生成"));
                DataSet svr2 = CspServer.target(ApiCharge.class).ChargesAppend(this, headIn2);
                // The first failed append stops the loop and redirects with the service's message.
                // Rows appended in earlier passes are not undone here.
                if (svr2.isFail()) {
                    buff.setValue("msg", svr2.message());
                    return new RedirectPage(this, "TFrmCharges.list");
                }
                // 默认一年一个收费标准
                startYM = startYM.inc(Datetime.DateType.Month, 12);
            }
            // Stored for list to show once after the redirect.
            buff.setValue("msg", Lang.as("自动生成收费标准成功"));
        }
        return new RedirectPage(this, "TFrmCharges.list");

    }

    /**
     * 增加帐套收费标准 年月/金额/备注
     */
    public IPage append() throws DataException {
        // Shows an add form for the account. When the request carries opera=append, it sends the
        // form values to ChargesAppend; in every case the same page is returned with any message.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        UIFooter footer = jspPage.getFooter();
        // The save button posts appendForm with "append" as its second argument. The opera check
        // further down waits for that value.
        footer.addButton(Lang.as("保存"), "javascript:submitForm('appendForm','append')");

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("增加收费标准"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmCharges.append")) {
            String corpNo = jspPage.getValue(buff, "corpNo");

            // 上一页
            header.addLeftMenu(String.format("TFrmCharges.list?corpNo=%s", corpNo), Lang.as("收费标准明细"));
            header.setPageTitle(Lang.as("增加收费标准"));

            UIFormVertical form = new UIFormVertical(jspPage.getContent());
            form.setAction("TFrmCharges.append");
            form.setId("appendForm");

            StringField fdStartYM = new StringField(form, Lang.as("起始年月"), "StartYM_");
            fdStartYM.setRequired(true);
            fdStartYM.setPlaceholder("yyyyMM");
            fdStartYM.setPattern("\\d{4}\\d{2}");
            fdStartYM.setDialog(DialogConfig.showYMDialog());
            // Defaults StartYM_ to the current year and month. readAll below replaces it with any
            // posted value.
            form.current().setValue(fdStartYM.getField(), new FastDate().getYearMonth());// 默认当前日期

            DoubleField fdPayStandard = new DoubleField(form, Lang.as("收费金额"), "PayStandard_");
            fdPayStandard.setAutofocus(true);

            new StringField(form, Lang.as("备注"), "Remark_");

            new BooleanField(form, Lang.as("免费"), "Free_");

            form.readAll();

            String submit = this.getRequest().getParameter("opera");
            // A first display, or any request without opera=append, only renders the form.
            if (!"append".equals(submit)) {
                return jspPage;
            }
            DataRow headIn = new DataRow();
            // Copies StartYM_, PayStandard_, Remark_ and Free_ from the form. CorpNo_ is then set
            // from the buffer value rather than from the form.
            headIn.copyValues(form.current());// 年月/金额/备注
            headIn.setValue("CorpNo_", corpNo);
            // Tcoin_ takes the amount text as entered, so an amount of 800 gives Tcoin_ "800".
            headIn.setValue("Tcoin_", fdPayStandard.getString()); // 默认与金额一致
            DataSet svr2 = CspServer.target(ApiCharge.class).ChargesAppend(this, headIn);
            if (svr2.isFail()) {
                jspPage.setMessage(svr2.message());
                return jspPage;
            }

            jspPage.setMessage(Lang.as("保存成功"));
            return jspPage;

        }
    }

    /**
     * 修改帐套收费标准
     */
    public IPage modify() throws DataException {
        // Loads one standard by CorpNo_ and UID_ through Standard2 into an edit form. With a
        // non-empty opera parameter, it sends the edited row to Maintain.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        UIFooter footer = jspPage.getFooter();

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("修改收费标准"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmCharges.modify")) {
            String corpNo = jspPage.getValue(buff, "corpNo");
            String uid = jspPage.getValue(buff, "uid");
            // 上一页
            header.addLeftMenu(String.format("TFrmCharges.list?corpNo=%s", corpNo), Lang.as("收费标准明细"));
            header.setPageTitle(Lang.as("修改收费标准"));

            DataSet svr1 = CspServer.target(ApiCharge.class).Standard2(this,
                    DataRow.of("CorpNo_", corpNo, "UID_", uid));

            if (svr1.isFail()) {
                jspPage.setMessage(svr1.message());
                return jspPage;
            }
            // The first row the service returned becomes the form's record. readAll then overlays
            // any posted values on it.
            DataRow record = svr1.current();
            UIFormVertical form = new UIFormVertical(jspPage.getContent());
            form.setAction("TFrmCharges.modify");
            form.setId("modify");
            form.setRecord(record);

            // For a Final_ record the amount field is read-only, while the other fields stay
            // editable.
            boolean fnl = record.getBoolean("Final_");

            StringField fdStartYM = new StringField(form, Lang.as("起始年月"), "StartYM_");
            fdStartYM.setRequired(true);
            fdStartYM.setPlaceholder("yyyyMM");
            fdStartYM.setPattern("\\d{4}\\d{2}");
            fdStartYM.setDialog(DialogConfig.showYMDialog());

            DoubleField fdPayStandard = new DoubleField(form, Lang.as("收费金额"), "PayStandard_");
            fdPayStandard.setAutofocus(true);
            fdPayStandard.setPlaceholder(Lang.as("请输入收费金额"));
            fdPayStandard.setReadonly(fnl);
            new StringField(form, Lang.as("备注"), "Remark_");

            new BooleanField(form, Lang.as("免费"), "Free_");

            form.readAll();

            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));
            // 删除链接
            String deleteUrl = new UrlRecord().setSite("TFrmCharges.delete")
                    .putParam("corpNo", record.getString("CorpNo_"))
                    .putParam("uid", record.getString("UID_"))
                    .getUrl();
            footer.addButton(Lang.as("删除"), deleteUrl);

            String submit = this.getRequest().getParameter("opera");
            // Without an opera parameter the page only shows the form, plus any pending buffer
            // message, which is cleared after one display.
            if (submit == null || "".equals(submit)) {
                String msg = jspPage.getValue(buff, "msg");
                if (!"".equals(msg)) {
                    jspPage.setMessage(msg);
                    buff.setValue("msg", "");
                }
                return jspPage;
            }
            // UID_ and CorpNo_ are set first and the form's current values are copied afterwards,
            // so the form's values win when it carries the same field names.
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            headIn.setValue("CorpNo_", corpNo);
            headIn.copyValues(form.current());
            // Tcoin_ is reset to the amount as a number, so PayStandard_ 800 gives Tcoin_ 800.0.
            headIn.setValue("Tcoin_", headIn.getDouble("PayStandard_")); // 默认与金额保持一样
            DataSet svr = CspServer.target(ApiCharge.class).Maintain(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            jspPage.setMessage(Lang.as("保存成功"));
            return jspPage;
        }
    }

    /**
     * 删除收费标准记录
     */
    public IPage delete() {
        // Deletes by UID only; corpNo is used just for the redirect back to list. The outcome is
        // stored as msg in list's buffer, and list shows it once.
        String uid = this.getRequest().getParameter("uid");
        String corpNo = this.getRequest().getParameter("corpNo");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmCharges.list")) {
            DataSet svr = CspServer.target(ApiCharge.class).ChargesDelete(this, DataRow.of("UID_", uid));
            if (svr.isFail()) {
                buff.setValue("msg", String.format(Lang.as("没有找到UID为%s的收费标准，无法删除"), uid));
            } else {
                buff.setValue("msg", Lang.as("删除成功"));
            }
        }
        return new RedirectPage(this, String.format("TFrmCharges.list?corpNo=%s", corpNo));
    }

    /**
     * 帐套状态报表
     */
    public IPage ourInfoStatus() {
        // Report of accounts by status, payment type, balance sign and login count, fetched
        // through getOurInfoStatus and shown in a single-page grid.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmCharges", Lang.as("收费标准登记"));
        header.setPageTitle(Lang.as("帐套状态报表"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("查询帐套使用状态,针对帐套登录次数及余额查询"));
        section1.addLine(Lang.as("登录次数说明：登录次数只输入单个数字是表示查询大于等于这个数值，也可以输入范围查询"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmCharges.ourInfoStatus")) {
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction("TFrmCharges.ourInfoStatus");

            OptionField fdStatus = new OptionField(search, Lang.as("帐套状态"), "Status");
            fdStatus.put("", Lang.as("所有状态"));
            for (String key : TypeSet.getCorpNoStatus().keySet()) {
                fdStatus.put(key, TypeSet.getCorpNoStatus().get(key));
            }

            OptionField fdPaymentType = new OptionField(search, Lang.as("付费类型"), "PaymentType");
            // copyValues adds the enum constants after the empty all-types option.
            fdPaymentType.put("", Lang.as("所有类型")).copyValues(OurInfoEntity.PaymentTypeEnum.values());

            OptionField fdEndAmountStatus = new OptionField(search, Lang.as("帐套余额"), "EndAmountStatus");
            fdEndAmountStatus.put("", Lang.as("所有"));
            // The keys -1, 0 and 1 select balances below, equal to and above zero. The chosen key
            // is sent as EndAmountStatus.
            fdEndAmountStatus.put("-1", Lang.as("小于0"));
            fdEndAmountStatus.put("0", Lang.as("等于0"));
            fdEndAmountStatus.put("1", Lang.as("大于0"));

            StringField fdTotal = new StringField(search, Lang.as("登录次数"), "Total");
            fdTotal.setPlaceholder(Lang.as("起始次数 - 截止次数"));

            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();

            DataRow headIn = new DataRow();
            String total = fdTotal.getString();
            // Splits the login count on "-". For example, "10-20" sends Large "10" and Small "20";
            // "5" sends only Large "5"; "-3" sends Large "" and Small "3"; and "1-2-3" sends only
            // Large "1".
            if (!"".equals(total)) {
                headIn.setValue("Large", total.split("-")[0]);
                if (total.split("-").length == 2) {
                    headIn.setValue("Small", total.split("-")[1]);
                }
            }

            // Each option's selected key is sent as is, including the empty key of the first
            // option.
            headIn.setValue("EndAmountStatus", fdEndAmountStatus.getString());
            headIn.setValue("Status_", fdStatus.getString());
            headIn.setValue("PaymentType_", fdPaymentType.getString());

            DataSet dataOut = CspServer.target(ApiCharge.class).getOurInfoStatus(this, headIn);
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            // A page size of 10000 keeps nearly any result on a single page.
            grid.getPages().setPageSize(10000);
            ItField it = new ItField(grid); // 序号列
            AbstractField col1 = new StringField(grid, Lang.as("帐套代码"), "CorpNo_", 4);
            AbstractField col2 = new StringField(grid, Lang.as("帐套简称"), "ShortName_", 6).setShortName("");
            // Prefixes the name with a badge from TypeSet.getGridPaymentType, keyed by the integer
            // PaymentType_. The badge HTML is printed raw while the name is escaped, and an
            // unknown type prints only the name.
            col2.createText((record, html) -> {
                String span = TypeSet.getGridPaymentType().get(record.getInt("PaymentType_"));
                if (span != null) {
                    html.print(span);
                }
                html.print(HtmlWriter.escape(record.getString("ShortName_")));
            });
            RadioField col3 = new RadioField(grid, Lang.as("帐套状态"), "Status_", 4);
            // Five status labels, chosen by position from Status_.
            col3.add(Lang.as("未启用"), Lang.as("待安装"), Lang.as("已启用"), Lang.as("暂停录入"), Lang.as("停止使用"));
            AbstractField col4 = new DoubleField(grid, Lang.as("登录次数"), "Total", 4);
            AbstractField col5 = new DoubleField(grid, Lang.as("云豆余额"), "EndAmount_", 4).setFormat("0.00");

            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col1);
                grid.addLine().addItem(col2, col3).setTable(true);
                grid.addLine().addItem(col4, col5).setTable(true);
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }
    }

    /**
     * 横向展示收费标准
     */
    public IPage infeedCharges() {
        // Horizontal view of each account's charge standards. getChargeList returns one row per
        // account, and the grid reads four numbered slots of year-month, free flag and Tcoin_ from
        // it.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmCharges", Lang.as("收费标准登记"));
        header.setPageTitle(Lang.as("收费标准统计"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("横向展示收费标准"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmCharges.infeedCharges")) {
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction("TFrmCharges.infeedCharges");

            OptionField fdPaymentType = new OptionField(search, Lang.as("付费类型"), "PaymentType_");
            fdPaymentType.put("", Lang.as("所有类型")).copyValues(OurInfoEntity.PaymentTypeEnum.values());

            OptionField fdStatus = new OptionField(search, Lang.as("帐套状态"), "Status_");
            fdStatus.put("", Lang.as("所有状态"));
            for (String key : TypeSet.getCorpNoStatus().keySet()) {
                fdStatus.put(key, TypeSet.getCorpNoStatus().get(key));
            }
            // Presets the status filter to key 2 before readAll, so a submitted or buffered value
            // can replace it.
            search.current().setValue(fdStatus.getField(), 2);

            StringField fdSearchText = new StringField(search, Lang.as("查询条件"), "SearchText_");
            fdSearchText.setAutofocus(true);

            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();

            // search.current() carries PaymentType_, Status_ and SearchText_ to getChargeList.
            var dataOut = CspServer.target(ApiCharge.class).getChargeList(this, search.current());
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            AbstractField it = new ItField(grid);
            // Same badge-plus-escaped-name cell as in ourInfoStatus, here linking to the account's
            // modifyCorp page in a new tab.
            AbstractField col3 = new StringField(grid, Lang.as("企业简称"), "ShortName_", 8).setShortName("");
            col3.createText((record, html) -> {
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
            AbstractField col1 = new DateField(grid, Lang.as("开账日期"), "AppDate_");
            // Opens the account's bill check detail in a named window, so repeated clicks reuse
            // that window.
            col1.createUrl((record, url) -> {
                url.setSite("TFrmBillS.checkDetail");
                url.putParam("corpNo", record.getString("CorpNo_"));
                url.setTarget("TFrmBillS.checkDetail");
            });
            // Red badge printed after a year-month whose FreeN flag is set.
            final String span = "<span style='border: 1px solid red; color: red; padding: 0px 0.125em;margin-right: 0.25em;'>免</span>";

            // Slot 1's year-month links to list for the account. Slots 2 to 4 below use the same
            // text rule but carry no link.
            AbstractField col4 = new StringField(grid, Lang.as("收费年月1"), "StartYM1", 4)
                    .createText((record, html) -> {
                        html.print(record.getString("StartYM1"));
                        if (record.getBoolean("Free1")) {
                            html.print(span);
                        }
                    });
            col4.createUrl((record, url) -> {
                url.setSite("TFrmCharges.list");
                url.putParam("corpNo", record.getString("CorpNo_"));
                url.setTarget("TFrmCharges.list");
            });
            // Lang.as translates the template before formatted inserts the fixed label. An empty
            // Tcoin1 prints nothing rather than 0; otherwise #.## shows up to two decimals, so
            // 1100.0 shows as 1100.
            AbstractField col5 = new DoubleField(grid, Lang.as("应扣%s1").formatted("云豆"), "Tcoin1", 4)
                    .createText((record, html) -> {
                        if (!"".equals(record.getString("Tcoin1"))) {
                            html.print(Utils.formatFloat("#.##", record.getDouble("Tcoin1")));
                        }

                    });
            AbstractField col6 = new StringField(grid, Lang.as("收费年月2"), "StartYM2", 4)
                    .createText((record, html) -> {
                        html.print(record.getString("StartYM2"));
                        if (record.getBoolean("Free2")) {
                            html.print(span);
                        }
                    });
            AbstractField col7 = new DoubleField(grid, Lang.as("应扣%s2").formatted("云豆"), "Tcoin2", 4)
                    .createText((record, html) -> {
                        if (!"".equals(record.getString("Tcoin2"))) {
                            html.print(Utils.formatFloat("#.##", record.getDouble("Tcoin2")));
                        }
                    });
            AbstractField col8 = new StringField(grid, Lang.as("收费年月3"), "StartYM3", 4)
                    .createText((record, html) -> {
                        html.print(record.getString("StartYM3"));
                        if (record.getBoolean("Free3")) {
                            html.print(span);
                        }
                    });
            AbstractField col9 = new DoubleField(grid, Lang.as("应扣%s3").formatted("云豆"), "Tcoin3", 4)
                    .createText((record, html) -> {
                        if (!"".equals(record.getString("Tcoin3"))) {
                            html.print(Utils.formatFloat("#.##", record.getDouble("Tcoin3")));
                        }
                    });
            AbstractField col10 = new StringField(grid, Lang.as("收费年月4"), "StartYM4", 4)
                    .createText((record, html) -> {
                        html.print(record.getString("StartYM4"));
                        if (record.getBoolean("Free4")) {
                            html.print(span);
                        }
                    });
            AbstractField col11 = new DoubleField(grid, Lang.as("应扣%s4").formatted("云豆"), "Tcoin4", 4)
                    .createText((record, html) -> {
                        if (!"".equals(record.getString("Tcoin4"))) {
                            html.print(Utils.formatFloat("#.##", record.getDouble("Tcoin4")));
                        }
                    });

            // On phones each slot's year-month and Tcoin_ share one table row, after a row with
            // the opening date.
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col3);
                grid.addLine().addItem(col1).setTable(true);
                grid.addLine().addItem(col4, col5).setTable(true);
                grid.addLine().addItem(col6, col7).setTable(true);
                grid.addLine().addItem(col8, col9).setTable(true);
                grid.addLine().addItem(col10, col11).setTable(true);
            }
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }
    }

    /**
     * Delegates to callDefault with the requested function id.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}

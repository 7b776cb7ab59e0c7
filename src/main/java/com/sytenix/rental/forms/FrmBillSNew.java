/*
 * Builds a platform-fee summary report for one year-month. A search form keeps its values in a
 * per-user memory buffer. The form row is sent to the ApiBillSNew search service, and the returned
 * rows are shown as cards on phones or as a configurable grid on other clients. Amount cells link
 * to drill-down pages for the row's obj_code_, with the searched month as both start and end. The
 * toolbar gets a help line, phone-only totals, a recalculation link and an export link tied to the
 * current search. export() queues an Excel export, and _call hands function ids to the base class.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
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
import cn.cerc.ui.other.StrongItem;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.core.AlginEnum;
import cn.cerc.ui.ssr.form.DatetimeKindEnum;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;
import cn.cerc.ui.vcl.UIA;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIUrl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.accounting.utils.FinanceTools2;
import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.entity.OurInfoEntity.PaymentTypeEnum;
import site.diteng.common.admin.forms.ui.SsrGridStyleCommon;
import site.diteng.common.admin.other.Original;
import site.diteng.common.admin.other.TypeSet;
import site.diteng.common.admin.other.excel.ExportExcelQueue;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.common.my.forms.ui.parts.UISheetExportUrl;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetLine;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.csp.api.ApiBillSNew;
import site.diteng.csp.api.CspServer;

/**
 * The form is a Spring prototype bean, so each lookup gets a new instance, and access is guarded
 * by the service.book.manage permission.
 */
@Webform(module = "McPlatformRental", name = "平台费用汇总表", group = MenuGroupEnum.管理报表)
@Permission("service.book.manage")
@Component
@Scope("prototype")
public class FrmBillSNew extends CustomForm {

    /**
     * Every step runs inside the try-with-resources block, so the buffer stays open until the
     * pending msg has been read and cleared at the end.
     */
    public IPage execute() {
        UICustomPage page = new UICustomPage(this);
        // The buffer is keyed by the user code and the literal FrmCorpExpenseReport, not by this
        // class's name. It holds both the saved search fields and the one-shot msg value.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmCorpExpenseReport")) {
            VuiForm search = new VuiForm(page.getContent());
            search.buffer(buff);
            search.action(this.getClass().getSimpleName());
            // These defaults are set before readAll, so the first view filters on enabled status,
            // the current year-month and the paid type; values read from the request can replace
            // them.
            DataRow searchCurrent = new DataRow();
            searchCurrent.setValue("status_", OurInfoEntity.CorpStatus.已启用);
            searchCurrent.setValue("ym_", new FastDate().getYearMonth());
            searchCurrent.setValue("payment_type_", OurInfoEntity.PaymentTypeEnum.付费);
            search.dataRow(searchCurrent);
            // 配置表单
            search.strict(false);
            {
                SsrFormStyleDefault style = search.defaultStyle();
                // 查询框
                search.addBlock(style.getSearchTextButton() //
                        .field("search_text_")
                        .title(Lang.as("帐套编号、帐套简称")) //
                        .autofocus(true));
                // Phones get the extra filters hidden by default and one template id. Other
                // clients get selectable filters and a _pc template id, so each client type keeps
                // its own saved layout.
                int display = ViewDisplay.默认隐藏.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search");
                if (!this.isPhone()) {
                    display = ViewDisplay.选择显示.ordinal();
                    search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
                }
                // 查询：年月
                search.addBlock(style.getDatetime(Lang.as("查询年月"), "ym_") //
                                .setKind(DatetimeKindEnum.YearMonth) //
                                .placeholder("yyyyMM") //
                                .required(true))//
                        .fixed(search);
                // 查询：帐套编号
                search.addBlock(
                        style.getCodeName(Lang.as("帐套简称"), "obj_code_", DialogConfig.showsaOurInfoDialog()));
                // 查询：客户简称
                search.addBlock(
                        style.getCodeName(Lang.as("客户简称"), "cus_code_", DialogConfig.showCusDialog()));

                // 查询：帐套状态
                LinkedHashMap<String, String> statusMap = new LinkedHashMap<>();
                // The empty key means no filter. The LinkedHashMap keeps insertion order, so "all
                // statuses" is listed first and the status entries follow in TypeSet's order.
                statusMap.put("", Lang.as("所有状态"));
                for (var key : TypeSet.getCorpNoStatus().keySet()) {
                    statusMap.put(key, TypeSet.getCorpNoStatus().get(key));
                }
                search.addBlock(style.getString(Lang.as("帐套状态"), "status_").toMap(statusMap)) //
                        .display(display);
                // 查询：付费类型
                Map<String, String> paymentTypeEnumMap = new LinkedHashMap<>();
                // The map is keyed by enum ordinal, the same string form used for the
                // payment_type_ default. Lang.get then swaps the raw names for localized labels.
                for (PaymentTypeEnum item : PaymentTypeEnum.values()) {
                    paymentTypeEnumMap.put(String.valueOf(item.ordinal()), item.name());
                }
                // Only the paid and free entries are offered, each looked up by its ordinal
                // string, with an empty "all types" key in front. Any other enum constants are
                // left out of the dropdown.
                paymentTypeEnumMap = Lang.get(OurInfoEntity.PaymentTypeEnum.class, paymentTypeEnumMap);
                LinkedHashMap<String, String> paymentTypeMap = new LinkedHashMap<>();
                paymentTypeMap.put("", Lang.as("所有类型"));
                paymentTypeMap.put(String.valueOf(PaymentTypeEnum.付费.ordinal()),
                        paymentTypeEnumMap.get(String.valueOf(PaymentTypeEnum.付费.ordinal())));
                paymentTypeMap.put(String.valueOf(PaymentTypeEnum.免费.ordinal()),
                        paymentTypeEnumMap.get(String.valueOf(PaymentTypeEnum.免费.ordinal())));
                search.addBlock(style.getString(Lang.as("付费类型"), "payment_type_").toMap(paymentTypeMap)) //
                        .display(display);
                // 查询：期末余额
                LinkedHashMap<String, String> endAmountMap = new LinkedHashMap<>();
                endAmountMap.put("", Lang.as("所有"));
                // The codes 0, 1 and 2 stand for equal to, greater than and less than zero.
                // Choosing the empty key sends no balance condition.
                endAmountMap.put("0", Lang.as("等于0"));
                endAmountMap.put("1", Lang.as("大于0"));
                endAmountMap.put("2", Lang.as("小于0"));
                search.addBlock(style.getString(Lang.as("期末余额"), "end_amount_").toMap(endAmountMap)) //
                        .display(display);
                // 查询：下次收费年月
                search.addBlock(style.getDatetime(Lang.as("下次收费年月"), "next_expense_ym_") //
                        .setKind(DatetimeKindEnum.YearMonth) //
                        .placeholder("yyyyMM") //
                        .required(false));
            }
            // The saved configuration is loaded after every block has been added, so it can apply
            // to all of them, and before readAll fills in the request values.
            search.loadConfig(this);

            // The fields are read from the request when it carries submit or search; otherwise the
            // buffered or default values stay.
            search.readAll(this.getRequest(), "submit", "search");

            // The whole search row goes to the service as a one-row DataSet. On failure the
            // message is shown, but rendering still goes on with whatever dataOut holds.
            DataSet dataOut = CspServer.target(ApiBillSNew.class).search(this, search.dataRow().toDataSet());
            if (dataOut.isFail()) {
                page.setMessage(dataOut.message());
            }

            // The month is captured once, so every drill-down lambda uses the searched value; for
            // 202405, both ymFrom and ymEnd are 202405.
            String ym = search.dataRow().getString("ym_");

            UIForm form = new UIForm(page.getContent());
            form.setId("form2");
            // This branch checks the client object directly, while the filter layout and the
            // totals section use this.isPhone().
            if (this.getClient().isPhone()) {

                VuiChunk chunk = new VuiChunk(form);
                chunk.dataSet(dataOut);
                chunk.strict(false);
                {
                    SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                    SsrChunkStyleCommon chunkCommonStyle = new SsrChunkStyleCommon();

                    VuiBlock2101 block1 = new VuiBlock2101(chunk);
                    // 序号
                    block1.slot0(chunkStyle.getIt());
                    // 帐套简称
                    block1.slot1(chunkCommonStyle.getCustomString("", "obj_name_", () -> {
                        // The lambda runs per rendered row and reads dataOut's current record. The
                        // payment_type_ integer picks a marker from TypeSet, and a missing marker
                        // becomes an empty prefix in front of the link.
                        var span = TypeSet.getGridPaymentType().get(dataOut.getInt("payment_type_"));
                        var link = new UIUrl(null);
                        link.setTarget("_blank");
                        link.setSite("TFrmOurInfo.modifyCorp");
                        link.putParam("corpNo", dataOut.getString("obj_code_"));
                        link.setText(dataOut.getString("obj_name_"));
                        return String.format("%s%s", span == null ? "" : span, link.toString());
                    }));

                    VuiBlock1101 block4 = new VuiBlock1101(chunk);
                    // 开帐日期
                    block4.slot0(chunkCommonStyle.getCustomRowString(Lang.as("开帐日期"), "init_date_",
                            () -> dataOut.getFastDate("init_date_").toString()));

                    VuiBlock2201 block2 = new VuiBlock2201(chunk);
                    // 期初余额
                    block2.slot0(chunkStyle.getNumber(Lang.as("期初余额"), "init_amount_").formatStyle("0.00"));
                    // 本期增加
                    block2.slot1(chunkStyle.getNumber(Lang.as("本期增加"), "add_amount_") //
                            .formatStyle("0.00") //
                            .url(() -> UrlRecord.builder("FrmCorpExpenseReport.getAddAmount")
                                    .put("objCode", dataOut.getString("obj_code_"))
                                    .put("ymFrom", ym)
                                    .put("ymEnd", ym)
                                    .put("url", FrmBillSNew.class.getSimpleName())
                                    .build()
                                    .getUrl()));

                    VuiBlock2201 block3 = new VuiBlock2201(chunk);
                    // 本期减少
                    block3.slot0(chunkStyle.getNumber(Lang.as("本期减少"), "finish_amount_") //
                            .formatStyle("0.00") //
                            .url(() -> UrlRecord.builder("FrmCorpExpenseReport.getFinishAmount")
                                    .put("objCode", dataOut.getString("obj_code_"))
                                    .put("ymFrom", ym)
                                    .put("ymEnd", ym)
                                    .put("url", FrmBillSNew.class.getSimpleName())
                                    .build()
                                    .getUrl()));
                    // 期末余额
                    block3.slot1(chunkStyle.getNumber(Lang.as("期末余额"), "end_amount_") //
                            .formatStyle("0.00") //
                            .url(() -> UrlRecord.builder("FrmCorpExpenseReport.getEndAmount")
                                    .put("objCode", dataOut.getString("obj_code_"))
                                    .put("ymFrom", ym)
                                    .put("ymEnd", ym)
                                    .put("url", FrmBillSNew.class.getSimpleName())
                                    .build()
                                    .getUrl()));

                    VuiBlock2201 block5 = new VuiBlock2201(chunk);
                    // 收费标准年月
                    block5.slot0(chunkStyle.getString(Lang.as("收费标准年月"), "standard_ym_") //
                            .url(() -> {
                                // The charges link is built only when the current row has
                                // standard_ym_. Otherwise an empty string is returned, which
                                // leaves the cell without a link.
                                var url = new UrlRecord();
                                if (dataOut.current().hasValue("standard_ym_")) {
                                    url.setSite("TFrmCharges.list")
                                            .putParam("corpNo", dataOut.getString("obj_code_"))
                                            .setTarget("TFrmCharges.list");
                                    return url.getUrl();
                                }
                                return "";
                            }));
                    // 收费标准
                    block5.slot1(chunkStyle.getNumber(Lang.as("收费标准"), "standard_amount_") //
                            .formatStyle("0.##"));

                    VuiBlock2201 block6 = new VuiBlock2201(chunk);
                    // 下次收费年月
                    block6.slot0(chunkStyle.getString(Lang.as("下次收费年月"), "next_expense_ym_"));

                }
            } else {
                // The desktop path uses a grid whose columns can be hidden or shown. Its template
                // id is saved separately from the phone chunk layout.
                var grid = new VuiGrid(form);
                grid.templateId(this.getClass().getSimpleName() + "execute_grid");
                grid.dataSet(dataOut);
                SsrGridStyleDefault gridStyle = grid.defaultStyle();
                SsrGridStyleCommon gridCommonStyle = new SsrGridStyleCommon();

                // 序号
                grid.addBlock(FinanceTools2.getIt().sum());

                // 帐套简称
                grid.addBlock(gridCommonStyle.getCustomString(Lang.as("帐套简称"), "obj_name_", () -> {
                    // This builds the same marker-plus-link cell as the phone card, but with a UIA
                    // anchor. The _blank target is set on the UrlRecord that produces the href.
                    var span = TypeSet.getGridPaymentType().get(dataOut.getInt("payment_type_"));
                    var link = new UIA(null);
                    link.setHref(new UrlRecord().setTarget("_blank")
                            .setSite("TFrmOurInfo.modifyCorp")
                            .putParam("corpNo", dataOut.getString("obj_code_"))
                            .getUrl());
                    link.setText(dataOut.getString("obj_name_"));
                    return (span == null ? "" : span) + link.toString();
                }, 8, AlginEnum.left.name()));

                // 开账日期
                grid.addBlock(gridStyle.getDate(Lang.as("开账日期"), "init_date_"));

                // 期初余额
                grid.addBlock(FinanceTools2.getNumber(Lang.as("期初"), "init_amount_", 4).sum());
                // 本期增加
                grid.addBlock(FinanceTools2.getNumber(Lang.as("本期增加"), "add_amount_", 4) //
                                .sum()
                                .url(() -> new UrlRecord().setSite("FrmCorpExpenseReport.getAddAmount") //
                                        .putParam("objCode", dataOut.getString("obj_code_")) //
                                        .putParam("ymFrom", ym) //
                                        .putParam("ymEnd", ym) //
                                        .getUrl()) //
                );
                // 本期减少
                grid.addBlock(FinanceTools2.getNumber(Lang.as("本期减少"), "finish_amount_", 4) //
                        .sum()
                        .url(() -> new UrlRecord().setSite("FrmCorpExpenseReport.getFinishAmount") //
                                .putParam("objCode", dataOut.getString("obj_code_")) //
                                .putParam("ymFrom", ym) //
                                .putParam("ymEnd", ym) //
                                .getUrl())
                );
                // 期末
                grid.addBlock(FinanceTools2.getNumber(Lang.as("期末"), "end_amount_", 4) //
                                .sum()
                                .url(() -> new UrlRecord().setSite("FrmCorpExpenseReport.getEndAmount") //
                                        .putParam("objCode", dataOut.getString("obj_code_")) //
                                        .putParam("ymFrom", ym) //
                                        .putParam("ymEnd", ym) //
                                        .getUrl()) //
                );
                // 收费标准年月
                grid.addBlock(
                        gridStyle.getString(Lang.as("收费标准年月"), "standard_ym_", 4).align(AlginEnum.center)
                                .url("TFrmCharges.list", () -> {
                                    // The link is produced only for rows with a standard
                                    // year-month. Rows without one get an empty URL.
                                    if (dataOut.current().hasValue("standard_ym_")) {
                                        return new UrlRecord().setSite("TFrmCharges.list")
                                                .putParam("corpNo", dataOut.getString("obj_code_")).getUrl();
                                    }
                                    return "";
                                }))
                        .display(ViewDisplay.默认隐藏.ordinal());
                // 收费标准/年
                grid.addBlock(FinanceTools2.getNumber(Lang.as("收费标准/年"), "standard_amount_", 4) //
                        .sum()).display(ViewDisplay.默认隐藏.ordinal());
                // 下次收费年月
                grid.addBlock(gridStyle.getString(Lang.as("下次收费年月"), "next_expense_ym_", 4).align(AlginEnum.center));
                // 下次收费标准年月
                grid.addBlock(gridStyle.getString(Lang.as("下次收费标准年月"), "next_standard_ym_", 4) //
                        .align(AlginEnum.center)
                        .url("TFrmCharges.list", () -> {
                            // The link on the next-standard column depends on next_expense_ym_,
                            // not on the next_standard_ym_ value the column displays.
                            if (dataOut.current().hasValue("next_expense_ym_")) {
                                return new UrlRecord().setSite("TFrmCharges.list")
                                        .putParam("corpNo", dataOut.getString("obj_code_")).getUrl();
                            }
                            return "";
                        }));
                // 下次收费标准/年
                grid.addBlock(FinanceTools2.getNumber(Lang.as("下次收费标准/年"), "next_standard_amount_", 4) //
                        .sum());

                // 配置控制器
                var imageConfig = SpringBean.get(ImageConfig.class);
                // Every grid template gets the same templateConfigImg icon from the ImageConfig
                // bean, and loadConfig then applies the user's saved column settings.
                grid.template().forEach(t -> t.toMap("templateConfigImg", imageConfig.Icon_TemplateConfig()));

                // 配置
                grid.loadConfig(this);
            }

            // sheet
            var toolbar = page.getToolBar(this);
            var section1 = new UISheetHelp(toolbar);
            // The same word fills both %s placeholders after the pattern has been localized.
            section1.addLine(Lang.as("帐套%s余额汇总，查看指定时间范围的%s变化，查看下次收费日期").formatted("云豆", "云豆"));

            // 仅手机端显示数据合计
            if (this.isPhone()) {
                // On phones the card view has no footer row, so totals go into this sheet section
                // instead.
                var section2 = new UISheetLine(toolbar);
                section2.setCaption(Lang.as("数据合计"));
                // SumRecord adds the listed fields over all rows of dataOut. standard_amount_ is
                // added only when a next charge month was searched, and its total line is shown
                // only in that case.
                var sr = new SumRecord(dataOut);
                if (search.dataRow().hasValue("next_expense_ym_")) {
                    sr.addField("standard_amount_");
                }
                // run() must come after every addField call; the getDouble reads below depend on
                // it.
                sr.addField("init_amount_", "add_amount_", "finish_amount_", "end_amount_").run();
                new StrongItem(new UIComponent(section2)).setName(Lang.as("总期初")).setValue(sr.getDouble("init_amount_"));
                new StrongItem(new UIComponent(section2)).setName(Lang.as("总本期增加")).setValue(sr.getDouble("add_amount_"));
                new StrongItem(new UIComponent(section2)).setName(Lang.as("总本期减少")).setValue(sr.getDouble("finish_amount_"));
                new StrongItem(new UIComponent(section2)).setName(Lang.as("总期末")).setValue(sr.getDouble("end_amount_"));
                if (search.dataRow().hasValue("next_expense_ym_")) {
                    new StrongItem(new UIComponent(section2)).setName(Lang.as("总收费标准")).setValue(sr.getDouble("standard_amount_"));
                }
            }
            // 回算
            var secton4 = new UISheetUrl(toolbar);
            // The recalculation link opens TWebSysDataCheck.calIntegral in a named target, so
            // repeated clicks reuse one window.
            secton4.addUrl().setName(Lang.as("平台费用汇总表回算"))
                    .setSite("TWebSysDataCheck.calIntegral")
                    .setTarget("TWebSysDataCheck.calIntegral");
            // 导出到文件
            var section3 = new UISheetExportUrl(toolbar);
            // The export link names the SvrBillSNew.search service and a key built from the
            // current search row, so the export repeats the same criteria as the screen.
            UrlRecord url = section3.addUrl();
            url.setName(Lang.as("导出到文件")).setSite("FrmCorpExpenseReport.export");
            url.putParam("service", "SvrBillSNew.search");
            var exportKey = new ServiceExport(this, search.dataRow().toDataSet()).getExportKey();
            url.putParam("exportKey", exportKey);

            // The msg value is read from the buffer, shown, then set to "" so it appears only
            // once. An empty value leaves any service error message already set untouched.
            String msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        // The buffer has been closed by this point, and the page is returned whichever client
        // branch ran.
        return page;
    }

    /**
     * Queues an Excel export with an original header set to the CSP ordinal, under the
     * FrmCorpExpenseReport names rather than this class's.
     */
    public IPage export() throws WorkingException {
        return new ExportExcelQueue(this) //
                .headIn("original", Original.CSP.ordinal()) //
                .export("FrmCorpExpenseReport", "FrmCorpExpenseReport.export");
    }

    /**
     * Sends every function id to the base class's default dispatch, so page methods such as
     * execute and export are reached by name.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}

/*
 * Builds the platform expense pre-received report: a search form whose values are kept in a
 * per-user memory buffer, a call to the expense-receive service with the search row, and a
 * twelve-month amount view of the returned rows. The year-month in ym_ anchors every month
 * heading, and each column or cell is that month moved forward by an offset. Phones get stacked
 * chunks with totals summed into the toolbar. Other clients get a grid whose totals are appended
 * to the result set as its final row. A message left in the buffer under msg is shown once and
 * then cleared.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.other.StrongItem;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.DatetimeKindEnum;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIUrl;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.other.TypeSet;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetLine;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.csp.api.ApiExpenseReceive;
import site.diteng.csp.api.CspServer;

/**
 * Registered as a management report of the McPlatformRental module and requires
 * service.book.manage; prototype scope gives a new instance per bean lookup.
 */
@Webform(module = "McPlatformRental", name = "平台费用预收账款表", group = MenuGroupEnum.管理报表)
@Permission("service.book.manage")
@Component
@Scope("prototype")
public class FrmExpenseReceive extends CustomForm {

    @Override
    public IPage execute() {
        UICustomPage page = new UICustomPage(this);
        // The buffer is keyed by user code and this form's name, so each user keeps their own last
        // search; try-with-resources closes it once the page is built.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExpenseReceive")) {
            var search = new VuiForm(page.getContent());
            search.buffer(buff);
            // The search posts back to this same form by its simple class name.
            search.action(this.getClass().getSimpleName());
            // These are the first-visit defaults: status 已启用, the current year-month and the paid
            // type. Values saved in the buffer or sent with the request replace them when the form
            // is read.
            search.dataRow(new DataRow().setValue("status_", OurInfoEntity.CorpStatus.已启用).setValue("ym_", new FastDate().getYearMonth())
                    .setValue("payment_type_", OurInfoEntity.PaymentTypeEnum.付费));
            search.strict(false);
            {
                var style = search.defaultStyle();
                var search_text_ = style.getSearchTextButton().field("search_text_")
                        .title(Lang.as("帐套编号、帐套简称"))
                        .autofocus(true);
                search.addBlock(search_text_);

                // Phones keep status and payment type hidden by default and use the plain
                // template; other clients let the user choose to show them and use the _pc
                // template.
                int display = ViewDisplay.默认隐藏.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search");
                if (!isPhone()) {
                    display = ViewDisplay.选择显示.ordinal();
                    search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
                }
                // ym_
                var ym_ = style.getDatetime(Lang.as("查询年月"), "ym_")
                        .setKind(DatetimeKindEnum.YearMonth)
                        .placeholder("yyyyMM")
                        .required(true);
                search.addBlock(ym_).fixed(search);
                // obj_code_
                var obj_code_ = style.getCodeName(Lang.as("帐套简称"), "obj_code_", DialogConfig.showsaOurInfoDialog());
                search.addBlock(obj_code_);
                // cus_code_
                var cus_code_ = style.getCodeName(Lang.as("客户简称"), "cus_code_", DialogConfig.showCusDialog());
                search.addBlock(cus_code_);
                // status_
                var status_ = style.getString(Lang.as("帐套状态"), "status_");
                {
                    var nos = new LinkedHashMap<String, String>();
                    // The empty key goes in first so the list opens with the all-statuses choice;
                    // LinkedHashMap keeps the corp status order after it.
                    nos.put("", Lang.as("所有状态"));
                    for (String key : TypeSet.getCorpNoStatus().keySet()) {
                        nos.put(key, TypeSet.getCorpNoStatus().get(key));
                    }
                    status_.toMap(nos);
                }
                search.addBlock(status_).display(display);
                // payment_type_
                var payment_type_ = style.getString(Lang.as("付费类型"), "payment_type_");
                {
                    /** 付费类型 */
                    Map<String, String> map = new LinkedHashMap<>();
                    // Keys are enum ordinals as strings, e.g. 付费 is stored under
                    // String.valueOf(付费.ordinal()); Lang.get then replaces the names with their
                    // translated captions.
                    for (var item : OurInfoEntity.PaymentTypeEnum.values()) {
                        map.put(String.valueOf(item.ordinal()), item.name());
                    }
                    map = Lang.get(OurInfoEntity.PaymentTypeEnum.class, map);
                    var nos = new LinkedHashMap<String, String>();
                    // Only the all-types choice, 付费 and 免费 are offered, although the map holds
                    // every enum value.
                    nos.put("", Lang.as("所有类型"));
                    nos.put(String.valueOf(OurInfoEntity.PaymentTypeEnum.付费.ordinal()), map.get(String.valueOf(OurInfoEntity.PaymentTypeEnum.付费.ordinal())));
                    nos.put(String.valueOf(OurInfoEntity.PaymentTypeEnum.免费.ordinal()), map.get(String.valueOf(OurInfoEntity.PaymentTypeEnum.免费.ordinal())));
                    payment_type_.toMap(nos);
                }
                search.addBlock(payment_type_).display(display);

            }
            // Config is loaded and the request read before the service call, so the query uses
            // submitted or buffered values rather than only the defaults.
            search.loadConfig(this);
            search.readAll(getRequest(), "submit", "search");
            // The whole search row is sent as a one-row DataSet; on failure only the page message
            // is set, and the page still renders from whatever dataOut holds.
            DataSet dataOut = CspServer.target(ApiExpenseReceive.class).search(this, search.dataRow().toDataSet());
            if (dataOut.isFail())
                page.setMessage(dataOut.message());
            var ym = search.dataRow().getString("ym_");

            UIForm form = new UIForm(page.getContent());
            form.setId("form2");

            // ym_ is required and entered as yyyyMM, e.g. 202403; every month heading below is
            // derived from this value.
            var now = new Datetime(ym);
            if (this.getClient().isPhone()) {
                var chunk = new VuiChunk(form);
                chunk.dataSet(dataOut);
                chunk.strict(false);
                var chunkStyle = chunk.defaultStyle();
                var chunkCommonStyle = new SsrChunkStyleCommon();
                {
                    var block11 = new VuiBlock2101(chunk);
                    {
                        // _it_
                        block11.slot0(chunkStyle.getIt());
                        // obj_name_, payment_type_
                        var slot1 = chunkCommonStyle.getCustomString("", "obj_name_", () -> {
                            // When the payment type has no lookup entry, no prefix is shown. The
                            // name becomes a link that opens the account set's modify page in a
                            // new tab, with corpNo taken from obj_code_.
                            String span = TypeSet.getGridPaymentType().get(dataOut.getInt("payment_type_"));
                            var url = new UIUrl(null);
                            url.setTarget("_blank");
                            url.setSite("TFrmOurInfo.modifyCorp");
                            url.putParam("corpNo", dataOut.getString("obj_code_"));
                            url.setText(dataOut.getString("obj_name_"));
                            return String.format("%s%s", span == null ? "" : span, url.toString());
                        });
                        block11.slot1(slot1);
                    }
                    var block4 = new VuiBlock1101(chunk);
                    {
                        // init_date_
                        var slot0 = chunkCommonStyle.getCustomRowString(Lang.as("开帐日期"), "init_date_", () -> dataOut.getFastDate("init_date_").toString());
                        block4.slot0(slot0);
                    }

                    // 每行显示两个月的金额
                    for (int i = 1; i <= 12; i++) {
                        {
                            // The inner i++ consumes the second month of each row, so the loop
                            // runs six times. With ym 202403 the rows pair 202404/202405 through
                            // 202502/202503 and read expense_amount1_ to expense_amount12_.
                            var date = now.inc(Datetime.DateType.Month, i);
                            var block31 = new VuiBlock2201(chunk);
                            block31.slot0(chunkStyle.getNumber(date.getYearMonth(), String.format("expense_amount%d_", i)).formatStyle("0.00"));
                            i++;
                            date = now.inc(Datetime.DateType.Month, i);
                            block31.slot1(chunkStyle.getNumber(date.getYearMonth(), String.format("expense_amount%d_", i)).formatStyle("0.00"));
                        }

                    }
                }
            } else {
                var grid = page.createGrid(form, dataOut);
                new StringField(grid, Lang.as("序"), "_it_", 3).setAlign("center").createText(
                        (record, html) -> {
                            // The appended totals row is the last record, so recNo equal to size
                            // labels it 合计; every other row shows its 1-based position.
                            int it = record.dataSet().recNo();
                            if (it == record.dataSet().size())
                                html.println(Lang.as("合计"));
                            else
                                html.println(String.valueOf(it));
                        }
                );
                var col2 = new StringField(grid, Lang.as("帐套简称"), "obj_name_", 12);
                col2.setShortName("").createText(
                        (record, html) -> {
                            // The totals row carries no obj_name_, so its name cell stays empty.
                            if (record.hasValue("obj_name_")) {
                                String span = TypeSet.getGridPaymentType().get(record.getInt("payment_type_"));
                                if (span != null)
                                    html.print(span);
                                html.print(record.getString("obj_name_"));
                            }
                        }).createUrl((record, url) -> {
                    url.setTarget("_blank");
                    url.setSite("TFrmOurInfo.modifyCorp");
                    url.putParam("corpNo", record.getString("obj_code_"));
                });
                // Grid columns use offsets 0 to 11: with ym 202403 the headings run from 202403 to
                // 202502 and read expense_amount0_ to expense_amount11_.
                for (int i = 0; i < 12; i++) {
                    final var date = now.inc(Datetime.DateType.Month, i);
                    final var field = new DoubleField(grid, date.getYearMonth(), String.format("expense_amount%d_", i), 6);
                    field.setFormat("0.00").createText((rs, html) -> {
                        /*只显示非零金额*/
                        var addAmount = rs.getDouble(field.getField());
                        // Zero amounts print nothing, so months without expenses stay blank, the
                        // totals row included.
                        if (addAmount != 0)
                            html.print(new DecimalFormat("0.00").format(addAmount).toString());
                    });
                }
            }
            // 尾部合计
            {
                var toolbar = page.getToolBar(this);
                var section = new UISheetHelp(toolbar);
                section.addLine(Lang.as("按帐套查看近一年内的平台费用"));

                // Phone totals go into the toolbar as one item per month, using the same offsets 1
                // to 12 as the chunk cells; dataOut itself is left unchanged here.
                if (this.isPhone()) {
                    var section2 = new UISheetLine(toolbar);
                    section2.setCaption(Lang.as("数据合计"));
                    var sr = new SumRecord(dataOut);
                    for (int i = 1; i <= 12; i++)
                        sr.addField(String.format("expense_amount%d_", i));
                    sr.run();
                    for (int i = 1; i <= 12; i++) {
                        var date = now.inc(Datetime.DateType.Month, i);
                        new StrongItem(new UIComponent(section2)).setName(date.getYearMonth())
                                .setValue(sr.getDouble(String.format("expense_amount%d_", i)));
                    }
                } else {
                    // The totals row is appended only when rows exist, so an empty result shows no
                    // 合计 line. When it is appended, it becomes the last record that the serial
                    // column labels.
                    if (dataOut.size() > 0) {
                        var sr = new SumRecord(dataOut);
                        for (int i = 0; i < 12; i++)
                            sr.addField(String.format("expense_amount%d_", i));
                        sr.run();
                        dataOut.append();
                        for (int i = 0; i < 12; i++) {
                            dataOut.setValue(String.format("expense_amount%d_", i), sr.getDouble(String.format("expense_amount%d_", i)));
                        }
                    }
                }
            }
            // A message stored under msg is shown once, then blanked in the buffer so it does not
            // reappear on the next visit.
            var msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
            return page;
        }
    }

    @Override
    public String _call(String funcCode) throws Exception {
        // No extra entry points are added; every function code is passed to callDefault in
        // CustomForm.
        return super.callDefault(funcCode);
    }

}

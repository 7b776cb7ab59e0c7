/*
 * Builds a page that searches expense records through the ApiCharge service and lists them, as
 * card chunks on phones and as a grid on other clients, with per-row links to approve or void a
 * record. execute builds a search form backed by a per-user MemoryBuffer, reads the request, calls
 * ExpenseSearch and renders the rows. examine and cancel read uid and corpNo from the query
 * string, call ExpenseExamine or ExpenseCancel, write a result message under "msg" in the same
 * buffer and redirect back. execute then shows that message once and clears it, so the buffer
 * carries the outcome across the redirect.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.TypeSet;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.csp.api.ApiCharge;
import site.diteng.csp.api.CspServer;

@Webform(module = "McPlatformRental", name = "帐套消费审核", group = MenuGroupEnum.日常操作)
@Permission("service.book.manage")
@Component
@Scope("prototype")
@LastModified(name = "李明", date = "2024-04-10")
public class TFrmExpenseExamine extends CustomForm {

    /**
     * Supplies the icon URLs drawn next to the effective and voided status labels in both layouts.
     */
    @Autowired
    private ImageConfig imageConfig;

    @Override
    public IPage execute() {
        // The same page object is returned on every path, including the early return when the
        // search service fails.
        var jspPage = new UICustomPage(this);

        // The buffer key is the user code plus this class's simple name, the same key examine and
        // cancel open, so a message they store is read here; try-with-resources closes the buffer
        // when rendering ends.
        try (var buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), TFrmExpenseExamine.class.getSimpleName());) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            var searchCurrent = new DataRow();
            search.dataRow(searchCurrent);
            search.strict(false);
            search.action(this.getClass().getSimpleName());

            var style = search.defaultStyle();
            search.addBlock(style.getSearchTextButton().field("SearchText_"));

            // Non-phone clients get the status filter shown for selection and the "_pc" template;
            // phones keep the default template and hide that filter. This check uses isPhone()
            // while the layout choice below uses getClient().isPhone().
            int display;
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            } else {
                display = ViewDisplay.默认隐藏.ordinal();
            }

            // LinkedHashMap keeps insertion order, so the empty key meaning all statuses appears
            // first; the codes 0, 1 and 2 are the Status_ values the row links test, with 0
            // pending and 2 voided.
            var statusMap = new LinkedHashMap<String, String>();
            statusMap.put("", Lang.as("所有状态"));
            statusMap.put("0", Lang.as("待审核"));
            statusMap.put("1", Lang.as("已生效"));
            statusMap.put("2", Lang.as("已作废"));
            search.addBlock(style.getString(Lang.as("当前状态"), "Status_").toMap(statusMap)).display(display);
            search.addBlock(style.getDateRange(Lang.as("消费日期"), "TBDate_From", "TBDate_To")
                            .placeholder("yyyy-MM-dd")
                            .pattern("\\d{4}-\\d{2}-\\d{2}"))
                    .fixed(search);

            // Defaults are set before loadConfig and readAll, so values read afterwards from the
            // request take their place. For a search opened on the 15th of a month the default
            // range runs from the 1st to the 15th.
            search.dataRow().setValue("TBDate_From", new FastDate().toMonthBof());
            search.dataRow().setValue("TBDate_To", new FastDate());
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit", "search");

            // The whole search row, including status, date range and SearchText_, is sent as the
            // filter, and the returned DataSet feeds both layouts.
            DataSet dataOut = CspServer.target(ApiCharge.class).ExpenseSearch(this, search.dataRow());
            // On failure only the service message is shown; no list, toolbar or buffered message
            // is rendered.
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            if (this.getClient().isPhone()) {

                // 手机版
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                SsrChunkStyleCommon chunkCommonStyle = new SsrChunkStyleCommon();

                VuiBlock310101 block11 = new VuiBlock310101(chunk);
                block11.slot0(chunkStyle.getIt());
                block11.slot1(chunkStyle.getString(Lang.as("公司简称"), "ShortName_").hideTitle(true));
                // The lambda reads fields from dataOut's current record, not from a parameter, so
                // it relies on the chunk having positioned dataOut on the row being drawn. The
                // result is a pending record with both links, an effective record (1) with only
                // the void link, and a voided record (2) with an empty string.
                block11.slot2(chunkCommonStyle.getCustomString("", "opera", () -> {
                    // The project name is looked up by the ExpenseProject_ code in TypeSet's map,
                    // while the grid layout takes the same text from col3.getText().
                    String msg1 = String.format(Lang.as("%s【%s】在【%s】中消费了【%s藤币】"),
                            dataOut.getFastDate("ExpenseDate_"),
                            dataOut.getString("ShortName_"),
                            TypeSet.getExpenseProject().get(dataOut.getString("ExpenseProject_")),
                            Utils.formatFloat("0.##", dataOut.getDouble("ExpenseTcoin_")));
                    String url1 = "";
                    if (dataOut.getInt("Status_") == 0) {
                        // corpNo is URL-encoded as UTF-8 because it is free text; UID_ is
                        // formatted from an int and needs no encoding.
                        String href = String.format("TFrmExpenseExamine.examine?corpNo=%s&uid=%s",
                                URLEncoder.encode(dataOut.getString("CorpNo_"), StandardCharsets.UTF_8),
                                dataOut.getInt("UID_"));
                        // Escaping is two-level: escapeJs makes the message and href safe inside
                        // the double-quoted JS string literals, then escapeAttr makes the whole
                        // call safe inside the single-quoted onclick attribute. The browser
                        // decodes the entities before it runs the script, so the order matters.
                        String alert = String.format("AlertByConfig({ title: \"%s\", message: \"%s\", confirm: function() { location.href = \"%s\" }, cancelText: \"%s\" })",
                                Lang.as("生效提示"),
                                escapeJs(msg1 + Lang.as(",是否生效记录？")),
                                escapeJs(href),
                                Lang.as("取消"));
                        // The trailing " | " separates this link from the void link, which always
                        // follows for a status-0 record.
                        url1 = String.format("<a href='javascript:void(0);' onclick='%s'>%s</a> | ", escapeAttr(alert), Lang.as("审核"));
                    }

                    if (dataOut.getInt("Status_") != 2) {
                        String href = String.format("TFrmExpenseExamine.cancel?corpNo=%s&uid=%s",
                                URLEncoder.encode(dataOut.getString("CorpNo_"), StandardCharsets.UTF_8),
                                dataOut.getInt("UID_"));
                        String alert = String.format("AlertByConfig({ title: \"%s\", message: \"%s\", confirm: function() { location.href = \"%s\" }, cancelText: \"%s\" })",
                                Lang.as("作废提示"),
                                escapeJs(msg1 + Lang.as(",是否作废记录？")),
                                escapeJs(href),
                                Lang.as("取消"));
                        return String.format("%s<a href='javascript:void(0);' onclick='%s'>%s</a>", url1, escapeAttr(alert), Lang.as("作废"));
                    }
                    return url1;
                }));

                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                // Only the date part of ExpenseDate_ is shown, dropping any time of day.
                block2.slot0(chunkCommonStyle.getCustomRowString(Lang.as("消费日期"), "ExpenseDate_",
                        () -> dataOut.getDatetime("ExpenseDate_").getDate()));
                // toList maps the numeric Status_ to an array index: 0 gives pending, 1 effective
                // with its icon, and 2 voided with its icon.
                block2.slot1(chunkStyle.getRowNumber(Lang.as("当前状态"), "Status_")
                        .toList(new String[]{Lang.as("待审核"),
                                String.format("<img style='margin-top: -0.125rem;' src='%s' /> %s",
                                        imageConfig.SURE_STATUS(), Lang.as("已生效")),
                                String.format("<img style='margin-top: -0.125rem;' src='%s' /> %s",
                                        imageConfig.CANCLE_STATUS(), Lang.as("已作废"))}));


                VuiBlock2101 block3 = new VuiBlock2101(chunk);
                // ExpenseProject_ is shown by index into the values of TypeSet's project map, so
                // the order of those values must line up with the numeric project codes.
                block3.slot0(chunkStyle.getRowNumber(Lang.as("消费项目"), "ExpenseProject_")
                        .toList(TypeSet.getExpenseProject().values().toArray(new String[0])));
                block3.slot1(chunkStyle.getRowNumber(Lang.as("消费金额"), "ExpenseTcoin_")
                        .formatStyle("0.##"));

                VuiBlock2101 block4 = new VuiBlock2101(chunk);
                block4.slot0(chunkStyle.getRowString(Lang.as("登记人员"), "AppName_"));
                block4.slot1(chunkStyle.getRowString(Lang.as("审核人员"), "UpdateName_"));

                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                block5.slot0(chunkStyle.getRowString(Lang.as("备注"), "Remark_"));
            } else {
                // 网页版
                var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new DateField(grid, Lang.as("消费日期"), "ExpenseDate_");
                new StringField(grid, Lang.as("公司简称"), "ShortName_", 8).setShortName("");
                // col3 is kept in a variable because the operations callback reads its text for
                // the confirmation message.
                var col3 = new RadioField(grid, Lang.as("消费项目"), "ExpenseProject_", 6);
                col3.add(TypeSet.getExpenseProject().values().toArray(new String[0]));
                new DoubleField(grid, Lang.as("消费金额"), "ExpenseTcoin_", 4).setFormat("0.##");
                var col6 = new RadioField(grid, Lang.as("当前状态"), "Status_", 4);
                col6.add(new String[]{
                        Lang.as("待审核"),
                        String.format("<img src='%s'> %s", imageConfig.SURE_STATUS(), Lang.as("已生效")),
                        String.format("<img src='%s'> %s", imageConfig.CANCLE_STATUS(), Lang.as("已作废"))
                });
                new StringField(grid, Lang.as("备注"), "Remark_", 6);
                new StringField(grid, Lang.as("登记人员"), "AppName_", 6);
                new StringField(grid, Lang.as("审核人员"), "UpdateName_", 6);

                OperaField opera = new OperaField(grid);
                opera.setWidth(5);
                opera.setShortName("");
                // The callback runs once per grid record and prints the approve and void links
                // straight into that row's cell, following the same status rules and escaping as
                // the phone layout.
                opera.createText(((record, html) -> {
                    String msg1 = String.format(Lang.as("%s【%s】在【%s】中消费了【%s藤币】"),
                            record.getFastDate("ExpenseDate_"),
                            record.getString("ShortName_"),
                            col3.getText(),
                            Utils.formatFloat("0.##", record.getDouble("ExpenseTcoin_")));
                    if (record.getInt("Status_") == 0) { //待审核状态才有审核权限
                        String href = String.format("TFrmExpenseExamine.examine?corpNo=%s&uid=%s",
                                URLEncoder.encode(record.getString("CorpNo_"), StandardCharsets.UTF_8),
                                record.getInt("UID_"));
                        String alert = String.format("AlertByConfig({ title: \"%s\", message: \"%s\", confirm: function() { location.href = \"%s\" }, cancelText: \"%s\" })",
                                Lang.as("生效提示"),
                                escapeJs(msg1 + Lang.as(",是否生效记录？")),
                                escapeJs(href),
                                Lang.as("取消"));
                        html.print(String.format("<a href='javascript:void(0);' onclick='%s'>%s</a> | ", escapeAttr(alert), Lang.as("审核")));
                    }
                    if (record.getInt("Status_") != 2) { //生效、待审核状态可以作废
                        String href = String.format("TFrmExpenseExamine.cancel?corpNo=%s&uid=%s",
                                URLEncoder.encode(record.getString("CorpNo_"), StandardCharsets.UTF_8),
                                record.getInt("UID_"));
                        String alert = String.format("AlertByConfig({ title: \"%s\", message: \"%s\", confirm: function() { location.href = \"%s\" }, cancelText: \"%s\" })",
                                Lang.as("作废提示"),
                                escapeJs(msg1 + Lang.as(",是否作废记录？")),
                                escapeJs(href),
                                Lang.as("取消"));
                        html.print(String.format("<a href='javascript:void(0);' onclick='%s'>%s</a>", escapeAttr(alert), Lang.as("作废")));
                    }
                }));
            }
            // 工具条
            UIToolbar toolbar = jspPage.getToolBar(this);

            // 帮助按钮
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("消费审核"));

            // The message is a one-time notice: it is cleared after display so a page refresh does
            // not show it again.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Approves one expense record named by the query string, then redirects to the list, which
     * shows the stored outcome message.
     */
    public IPage examine() {
        try (var buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), TFrmExpenseExamine.class.getSimpleName());) {
            // uid and corpNo are forwarded as the raw request strings; any checking of them is
            // left to the ExpenseExamine service.
            String uid = getRequest().getParameter("uid");
            String corpNo = getRequest().getParameter("corpNo");
            var svr = CspServer.target(ApiCharge.class).ExpenseExamine(this, DataRow.of(
                "UID_", uid,
                "CorpNo_", corpNo));
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("消费审核成功！"));
            }
            // The redirect is built inside the try block, while cancel builds it after the buffer
            // is closed; in both cases the message has been written before the redirect.
            return new RedirectPage(this, "TFrmExpenseExamine");
        }
    }

    /**
     * Voids one expense record named by the query string and stores the service's error message or
     * a success text for execute to show.
     */
    public IPage cancel() {
        try (var buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), TFrmExpenseExamine.class.getSimpleName());) {
            String uid = getRequest().getParameter("uid");
            String corpNo = getRequest().getParameter("corpNo");
            var svr = CspServer.target(ApiCharge.class).ExpenseCancel(this, DataRow.of(
                "UID_", uid,
                "CorpNo_", corpNo));
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("消费登记作废成功！"));
            }
        }
        return new RedirectPage(this, TFrmExpenseExamine.class.getSimpleName());
    }

    /**
     * Delegates dispatch by function id to the inherited default handling.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    private static String escapeJs(String text) {
        if (text == null)
            return "";
        return text.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\r", "\\r")
                .replace("\n", "\\n")
                .replace("<", "\\u003c")
                .replace(">", "\\u003e");
    }

    /**
     * The ampersand is replaced first so that the entities produced by later replacements are not
     * escaped a second time. For example a single quote becomes &#39; and not &amp;#39;.
     */
    private static String escapeAttr(String text) {
        if (text == null)
            return "";
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}

/*
 * Runs the payment review page. It builds a search form whose values are kept in a per-user memory
 * buffer, fetches matching payments through ApiCharge.ExaminePay, and shows them as stacked blocks
 * on phones or as a grid on desktop. The review, void and recompute actions each write a notice
 * under the buffer key "msg" and redirect back to execute, which shows that notice once and then
 * clears it. The buffer is always opened with BufferType.getUserForm, the user code and
 * "TFrmPayExamine", so these methods share it. A separate balance-adjustment page either exports
 * an Excel template or passes uploaded rows to ApiCharge.accountAdjustment and lists each row's
 * outcome.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.excel.input.ColumnValidateException;
import cn.cerc.mis.excel.input.ImportExcel;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIText;
import cn.cerc.ui.vcl.ext.UITextBox;

import com.sytenix.rental.services.AsyncCallCharge;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.TypeSet;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.csp.api.ApiCharge;
import site.diteng.csp.api.CspServer;

/*
 * 缴费审核
 */
@Webform(module = "McPlatformRental", name = "帐套缴费审核", group = MenuGroupEnum.日常操作)
@Permission("service.book.manage")
@Component
@Scope("prototype")
@LastModified(name = "张晓明", date = "2024-04-10")
public class TFrmPayExamine extends CustomForm {
    /**
     * Used only in examine, to look up the company short name from the corpNo request parameter.
     */
    @Autowired
    private OurInfoList ourInfoList;
    /**
     * Supplies the icon URLs placed before the "active" and "void" status labels in both layouts.
     */
    @Autowired
    private ImageConfig imageConfig;

    /**
     * Default entry point. Every other action redirects here. The search values come from the
     * request and the shared buffer, and the results are drawn in a phone or desktop layout.
     */
    @Override
    public IPage execute() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("缴费审核"));
        // Uses the same buffer key as examine, cancel and batchMakeCharge. It persists search
        // values through search.buffer and carries the one-time "msg" notice. try-with-resources
        // closes it once the page is built.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmPayExamine")) {
            VuiForm search = new VuiForm(page.getContent());
            search.buffer(buff);
            DataRow searchCurrent = new DataRow();
            search.dataRow(searchCurrent);
            search.strict(false);
            search.action(this.getClass().getSimpleName());

            SsrFormStyleDefault style = search.defaultStyle();
            search.addBlock(style.getSearchTextButton().field("SearchText_").autofocus(true));
            // On phones the optional filters start hidden and use the plain template. Desktop uses
            // selectable display and a "_pc" template id.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            // LinkedHashMap keeps insertion order, so the dropdown lists "all" (empty key) first,
            // then codes 0, 1 and 2. These codes must match the label order in the status columns
            // below.
            LinkedHashMap<String, String> statusMap = new LinkedHashMap<>();
            statusMap.put("", Lang.as("所有状态"));
            statusMap.put("0", Lang.as("待审核"));
            statusMap.put("1", Lang.as("已生效"));
            statusMap.put("2", Lang.as("已作废"));
            search.addBlock(style.getString(Lang.as("当前状态"), "Status_").toMap(statusMap)).display(display);
            // Status and the payment date range are given starting values (pending, today to
            // today) before loadConfig and readAll run.
            search.dataRow().setValue("Status_", 0);

            search.addBlock(style.getDateRange(Lang.as("缴费日期"), "TBDate_From", "TBDate_To").placeholder("yyyy-MM-dd")
                    .pattern("\\d{4}-\\d{2}-\\d{2}")).display(display);
            search.dataRow().setValue("TBDate_From", new FastDate());
            search.dataRow().setValue("TBDate_To", new FastDate());

            search.addBlock(style.getDateRange(Lang.as("审核日期"), "UpdateDate_From", "UpdateDate_To")
                    .placeholder("yyyy-MM-dd").pattern("\\d{4}-\\d{2}-\\d{2}")).display(display);

            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit", "search");

            // The whole search row is sent as the query. On failure only the message is shown, and
            // the page returns without the list, toolbar, notice or script.
            ApiCharge api = CspServer.target(ApiCharge.class);
            DataSet dataOut = api.ExaminePay(this, search.dataRow());
            if (dataOut.isFail()) {
                page.setMessage(dataOut.message());
                return page;
            }
            if (this.getClient().isPhone()) {
                // Phone layout: one chunk over dataOut. The lambdas below read dataOut's current
                // record when the chunk renders.
                VuiChunk chunk = new VuiChunk(page.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                SsrChunkStyleCommon chunkCommonStyle = new SsrChunkStyleCommon();

                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(chunkStyle.getIt());
                // Prints company code and short name as two spans in one custom cell.
                block1.slot1(chunkCommonStyle.getCustomString("", "CorpNo_",
                        () -> String.format("<span>%s</span><span>%s</span>", dataOut.getString("CorpNo_"),
                                dataOut.getString("ShortName_"))));
                // The attachment link joins CorpNo_ and UID_ without a separator, e.g. corp "100"
                // and uid "5" give tbNo "1005". Status is passed along, and the link opens in a
                // new tab.
                block1.slot2(chunkStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("TFrmInsteadPay.uploadFile")
                            .putParam("tbNo", dataOut.getString("CorpNo_") + dataOut.getString("UID_"))
                            .putParam("status", dataOut.getString("Status_"));
                    url.setTarget("_blank");
                    return url.getUrl();
                }).text(Lang.as("查看")));

                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                // The numeric PayType_ indexes into the values of TypeSet.getPayType(), in that
                // map's iteration order.
                block2.slot0(chunkStyle.getRowNumber(Lang.as("缴费方式"), "PayType_")
                        .toList(TypeSet.getPayType().values().toArray(new String[] {})));
                // Status_ 0, 1 and 2 pick these labels by position, with icons for active and
                // void.
                block2.slot1(chunkStyle.getRowNumber(Lang.as("状态"), "Status_")
                        .toList(new String[] { Lang.as("待审核"),
                                String.format("<img style='margin-top: -0.125rem;' src='%s' /> %s",
                                        imageConfig.SURE_STATUS(), Lang.as("已生效")),
                                String.format("<img style='margin-top: -0.125rem;' src='%s' /> %s",
                                        imageConfig.CANCLE_STATUS(), Lang.as("已作废")) }));

                VuiBlock2101 block3 = new VuiBlock2101(chunk);
                block3.slot0(chunkStyle.getRowNumber(Lang.as("金额"), "PayMoney_").formatStyle("0.##"));
                block3.slot1(chunkStyle.getRowNumber(Lang.as("藤币"), "PayTcoin_").formatStyle("0.##"));

                VuiBlock2101 block4 = new VuiBlock2101(chunk);
                block4.slot0(chunkStyle.getRowString(Lang.as("登记人员"), "AppName_"));
                block4.slot1(chunkCommonStyle.getCustomRowString(Lang.as("审核人员"), "UpdateName_", () -> {
                    // The reviewer name is shown only once the record has left status 0, so
                    // pending rows show an empty reviewer.
                    if (dataOut.getInt("Status_") != 0) {
                        return dataOut.getString("UpdateName_");
                    } else {
                        return "";
                    }
                }));

                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                // An empty PayDate_ shows blank instead of calling getDatetime. The same guard is
                // used for UpdateDate_ below.
                block5.slot0(chunkCommonStyle.getCustomRowString(Lang.as("缴费日期"), "PayDate_",
                        () -> Utils.isNotEmpty(dataOut.getString("PayDate_"))
                                ? dataOut.getDatetime("PayDate_").getDate()
                                : ""));

                VuiBlock1101 block6 = new VuiBlock1101(chunk);
                block6.slot0(chunkCommonStyle.getCustomRowString(Lang.as("审核时间"), "UpdateDate_",
                        () -> Utils.isNotEmpty(dataOut.getString("UpdateDate_"))
                                ? dataOut.getDatetime("UpdateDate_").getDate()
                                : ""));
            } else {
                // Desktop layout: a grid over dataOut with a second line per record for the
                // remark.
                DataGrid grid = page.createGrid(page.getContent(), dataOut);
                new ItField(grid);
                new DateField(grid, Lang.as("缴费日期"), "PayDate_");
                StringField col = new StringField(grid, Lang.as("公司别"), "CorpNo_",3);
                col.setShortName("");
                col = new StringField(grid, Lang.as("公司简称"), "ShortName_", 8);
                col.setShortName("");
                // 缴费方式
                RadioField col3 = new RadioField(grid, Lang.as("缴费方式"), "PayType_", 6);
                // Same index-to-label mapping for PayType_ as the phone layout.
                col3.add(TypeSet.getPayType().values().toArray(new String[] {}));
                new DoubleField(grid, Lang.as("金额"), "PayMoney_", 2).setFormat("0.##");
                new DoubleField(grid, Lang.as("藤币"), "PayTcoin_", 2).setFormat("0.##");
                // 状态显示
                RadioField col6 = new RadioField(grid, Lang.as("状态"), "Status_", 4);
                col6.add(new String[] { Lang.as("待审核"), String.format("<img src='%s' /> %s",
                                imageConfig.SURE_STATUS(), Lang.as("已生效")),
                        String.format("<img src='%s' /> %s", imageConfig.CANCLE_STATUS(), Lang.as("已作废")) });
                new StringField(grid, Lang.as("登记人员"), "AppName_", 4);
                col = new StringField(grid, Lang.as("审核人员"), "UpdateName_", 4);
                // Same rule as the phone layout: the reviewer name is printed only when Status_ is
                // not 0.
                col.createText((record, html) -> {
                    if (record.getInt("Status_") != 0) {
                        html.print(record.getString("UpdateName_"));
                    }
                });
                col = new StringField(grid, Lang.as("审核时间"), "UpdateDate_", 6);
                // Attachment column with the same link built from CorpNo_ plus UID_ and Status_,
                // opened in a new tab.
                OperaField col13 = new OperaField(grid, Lang.as("附件"), 3);
                col13.setValue(Lang.as("查看"));
                col13.setShortName("");
                col13.createUrl((record, url) -> {
                    url.setSite("TFrmInsteadPay.uploadFile")
                            .putParam("tbNo", record.getString("CorpNo_") + record.getString("UID_"))
                            .putParam("status", record.getString("Status_"));
                    url.setTarget("_blank");
                });
                // col was last reassigned to the UpdateDate_ column, so this renderer prints the
                // raw UpdateDate_ string.
                col.createText((record, html) -> {
                    html.print(record.getString("UpdateDate_"));
                });
                // Second line of each record: a blank cell, then Remark_. That cell is widened to
                // span 12 columns further down.
                AbstractGridLine line1 = grid.getLine(1);
                new StringField(line1, "", "blank");
                new StringField(line1, Lang.as("备注"), "Remark_", 2);
                OperaField opera = new OperaField(grid);
                opera.setWidth(5);
                opera.setShortName("");
                // Action column. "admin" in any letter case gets the review and void links. Any
                // record with Status_ 1 gets a recompute link calling the batchMakeCharge script
                // added below.
                opera.createText((record, html) -> {

                    // Builds the text for the void confirmation. Amounts use "0.##", e.g. 12.50
                    // prints "12.5" and 12.00 prints "12".
                    var msg1 = String.format(Lang.as("%s【%s】以【%s】方式充值了【%s】兑换了【%s】藤币"), record.getFastDate("PayDate_"),
                            record.getString("ShortName_"), col3.getText(), Utils.formatFloat("0.##", record.getDouble("PayMoney_")),
                            Utils.formatFloat("0.##", record.getDouble("PayTcoin_")));
                    if ("admin".equalsIgnoreCase(this.getUserCode())) {
                        // Review link passes corpNo and the integer UID_ to examine.
                        html.print("<a href='TFrmPayExamine.examine?corpNo=%s&uid=%s'>%s</a>", record.getString("CorpNo_"),
                                record.getInt("UID_"), Lang.as("审核"));
                        html.print(" | ");
                    }
                    if ("admin".equalsIgnoreCase(this.getUserCode())) {
                        String href = String.format("TFrmPayExamine.cancel?corpNo=%s&uid=%s", record.getString("CorpNo_"),
                                record.getInt("UID_"));
                        // The message sits inside a double-quoted JS string inside a single-quoted
                        // onclick attribute, so it passes through jsText first. On confirm the
                        // browser navigates to cancel.
                        String alert = String.format(
                                "AlertByConfig({ title: \"%s\", message: \"%s\", confirm: function() { location.href = \"%s\" }, cancelText: \"%s\" })",
                                Lang.as("作废提示"), jsText(msg1 + Lang.as(",是否作废记录？")), href, Lang.as("取消"));
                        html.print(String.format("<a href='javascript:void(0);' onclick='%s'>%s</a>", alert, Lang.as("作废")));
                    }
                    if (record.getInt("Status_") ==1){
                        html.print(" | <a href=\"javascript:batchMakeCharge('%s')\">%s</a>", record.getString("CorpNo_"), Lang.as("回算"));
                    }
                });
                // Runs before each grid line is written and hides that line when the record's
                // Remark_ is the empty string.
                grid.setBeforeOutput((line) -> {
                    String innerRemark = line.dataSet().getString("Remark_");
                    line.setVisible(!"".equals(innerRemark));
                });
                // 备注行的格子合并
                line1.getCell(1).setColSpan(12);
                page.add("grid", grid);
            }
            UIToolbar toolbar = page.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("代缴审核"));
            // 判断是否有成功信息
            var msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
            // 调用回算方法
            page.addScriptFunction(html -> {
                html.println("function batchMakeCharge(corpNo){");
                html.println("\t\tshowMsg('%s');", Lang.as("系统正在处理您的请求..."));
                html.println("\t\tvar url = 'TFrmPayExamine.batchMakeCharge';");
                html.println("\t\tif(corpNo)");
                html.println("\t\t\turl += '?corpNo='+corpNo;");
                html.println("\t\tcallForm(url);");
                html.println("\t}");
            });
        }
        return page;
    }

    /**
     * Handles two cases. Without opera=modify it loads the record by uid and shows it for review.
     * With opera=modify it validates the form and saves it as active.
     */
    public IPage examine() throws DataException {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.addLeftMenu("TFrmPayExamine", Lang.as("缴费审核"));
        header.setPageTitle(Lang.as("审核缴费记录"));

        var corpNo = this.getRequest().getParameter("corpNo");
        var uid = this.getRequest().getParameter("uid");
        UIFormVertical form = page.createForm();
        UIFooter footer = page.getFooter();
        // The button hands "modify" to submitForm. The request's opera parameter is compared with
        // that value further down.
        footer.addButton(Lang.as("确认审核"), String.format("javascript:submitForm('%s','modify')", form.getId()));

        new StringField(form, Lang.as("公司别"), "CorpNo_").setReadonly(true);
        new StringField(form, Lang.as("企业简称"), "ShortName_").setReadonly(true);
        // The company code and short name come from the request parameter, not from the fetched
        // record.
        form.current().setValue("ShortName_", ourInfoList.getShortName(corpNo));
        form.current().setValue("CorpNo_", corpNo);

        // Displays the pay type name looked up in TypeSet.getPayType() by the record's PayType_
        // string.
        new StringField(form, Lang.as("缴费方式"), "payName").setReadonly(true)
                .createText((r, item) -> {
                    item.println(TypeSet.getPayType().get(r.getString("PayType_")));
                });
        var col1 = new DoubleField(form, Lang.as("充值金额"), "PayMoney_").setFormat("0.##");
        var col2 = new DoubleField(form, Lang.as("兑换藤币"), "PayTcoin_").setFormat("0.##");
        var col3 = new StringField(form, Lang.as("备注"), "Remark_");
        // Copies submitted values into form.current(), so the amount, coin and remark fields can
        // be read for validation.
        form.readAll();
        String submit = this.getRequest().getParameter("opera");
        if (submit != null && "modify".equals(submit)) {
            // 金额不相等的情况下，则必须填备注
            if (col1.getDouble() == col2.getDouble() || !"".equals(col3.getString())) {
                DataRow dataIn = new DataRow();
                // Sends every form value plus UID_ from the request and Status_ 1, the same code
                // the list labels as active.
                dataIn.copyValues(form.current());
                dataIn.setValue("UID_", uid);
                dataIn.setValue("Status_", 1);
                ApiCharge api = CspServer.target(ApiCharge.class);
                DataSet svr = api.Modify(this, dataIn);
                if (svr.isFail()) {
                    page.setMessage(svr.message());
                    return page;
                }
                // 保存审核成功的提示信息
                try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmPayExamine")) {
                    buff.setValue("msg", String.format(Lang.as("【%s】审核成功！"), form.current().getString("ShortName_")));
                }
                return new RedirectPage(this, "TFrmPayExamine");
            } else {
                page.setMessage(Lang.as("金额不相等时必须填写备注！"));
            }
        }

        // Reached on first display or after a failed validation. It reloads the record by UID_. On
        // failure the message is shown, but setRecord still runs with svr.current().
        ApiCharge api = CspServer.target(ApiCharge.class);
        DataSet svr = api.ExaminePay(this, DataRow.of("UID_", uid));
        if (svr.isFail()) {
            page.setMessage(svr.message());
        }
        form.setRecord(svr.current());
        form.readAll();

        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp sction = new UISheetHelp(toolbar);
        sction.addLine(Lang.as("请按要求填写"));

        return page;
    }

    /**
     * Voids a payment by UID_ and CorpNo_. Success or failure becomes the buffered notice, and it
     * always redirects back to the list.
     */
    public IPage cancel() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmPayExamine")) {
            String uid = this.getRequest().getParameter("uid");
            String corpNo = this.getRequest().getParameter("corpNo");

            ApiCharge api = CspServer.target(ApiCharge.class);
            DataSet svr = api.PayCancel(this, DataRow.of("UID_", uid, "CorpNo_", corpNo));
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("缴费记录作废成功！"));
            }
        }
        return new RedirectPage(this, "TFrmPayExamine");
    }

    // 批量回算
    public IPage batchMakeCharge() throws DataException {
        String corpNo = this.getRequest().getParameter("corpNo");
        AsyncCallCharge app = new AsyncCallCharge(this);
        app.callCharge(corpNo);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmPayExamine")) {
        buff.setValue("msg",Lang.as("回算申请正在执行中，回算完成后系统会自动发送消息给您，谢谢！") );
        }
        return new RedirectPage(this, "TFrmPayExamine");
    }

    // 帐套余额调整
    public IPage importExcel() throws InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException, SecurityException {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("帐套余额调整"));
        UIToolbar toolbar = page.getToolBar(this);
        new UISheetHelp(toolbar).addLine(Lang.as("注：若excel文件数据较多，建议您分多次进行导入！"));
        UIForm form = new UIForm(page.getDocument().getContent());
        form.setCssClass("importExeclForm");
        form.setEnctype("multipart/form-data");
        form.addHidden("target1", "import template");
        form.addHidden("target2", "import template");
        new UIText(form).setText(String.format("<p>%s</p>", Lang.as("请选择要上传的excel文件：")));
        UITextBox input = new UITextBox(form);
        input.setType("file");
        input.setId("file1");
        input.setName("file1");
        // The buttons are built with null constructor arguments and then attached to the upload
        // form through setOwner.
        ButtonField btn1 = new ButtonField(null, null, null);
        btn1.setOwner(form);
        btn1.setData("true").setName(Lang.as("下载模版")).setId("exportTemplate");
        ButtonField btn2 = new ButtonField(null, null, null);
        btn2.setOwner(form);
        btn2.setData("true").setName(Lang.as("导入")).setId("importFile");
        // 提示信息
        page.addScriptCode(html -> {
            html.print("$('button[name=%s]').click(function(){", btn2.getId());
            html.print(" showMsg('%s');", Lang.as("系统正在调整相关帐套请稍等..."));
            html.print("});");

        });
        try {
            ImportExcel imp = new ImportExcel(this.getRequest(), this.getResponse());
            imp.setTemplateId("TFrmPayExamine.importExcel");
            imp.init(this);

            // The template is written straight to the response, so null is returned and no page is
            // rendered.
            if ("true".equals(imp.dataSet().head().getString("exportTemplate"))) {
                imp.exportTemplate();
                return null;
            }
            if ("true".equals(imp.dataSet().head().getString("importFile"))) {
                var dset = imp.dataSet();
                var objType = imp.dataSet().head().getString("objType");
                // An empty dataset means no file was chosen. Otherwise each row goes to
                // readFileData, and its data is adjusted and reported separately by excelAppend.
                if (dset.eof()) {
                    page.setMessage(Lang.as("请先选择需要导入的文件！"));
                } else {
                    while (dset.fetch()) {
                        DataSet data = imp.readFileData(dset.current());
                        excelAppend(data, form, objType);
                    }
                }
            }
        } catch (ColumnValidateException err) {
            new UIText(form).setText(String.format("<p>%s</p>",
                    String.format(Lang.as("第%d行第%d列：%s"),
                            err.getRow() + 1, err.getCol() + 1, err.getMessage())));
        } catch (Exception ex) {
            new UIText(form).setText(String.format("<p>%s</p>", ex.getMessage()));
        }
        return page;
    }

    /**
     * Sends one file's rows to accountAdjustment. If the whole call fails, its message is the only
     * failure entry. Otherwise each result row is sorted by its success flag, and its msg is added
     * to the matching list. Two headed read-only text areas are appended, so several files give
     * several pairs.
     */
    private void excelAppend(DataSet data, UIForm form, String objType) throws InstantiationException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
            SecurityException {
        Map<String, List<String>> msgMap = new HashMap<>();
        msgMap.put("success", new ArrayList<>());
        msgMap.put("fail", new ArrayList<>());

        ApiCharge api = CspServer.target(ApiCharge.class);
        DataSet dataOut = api.accountAdjustment(this, data);
        if (dataOut.isFail()) {
            msgMap.get("fail").add(dataOut.message());
        } else {
            while (dataOut.fetch()) {
                if (dataOut.getBoolean("success")) {
                    msgMap.get("success").add(dataOut.getString("msg"));
                } else {
                    msgMap.get("fail").add(dataOut.getString("msg"));
                }
            }
        }
        new UIText(form).setText(String.format("<p>%s</p>", Lang.as("导入成功")));
        new UIText(form).setText(
                "<textarea rows='5' style='width: 60%' readonly='readonly'>" + getListString(msgMap.get("success"))
                        + "</textarea>");

        new UIText(form).setText(String.format("<p>%s</p>", Lang.as("导入失败")));
        new UIText(form).setText(
                "<textarea rows='5' style='width: 60%' readonly='readonly'>" + getListString(msgMap.get("fail"))
                        + "</textarea>");
    }

    /**
     * Joins the entries with newlines and no trailing separator. An empty list gives an empty
     * string.
     */
    private String getListString(List<String> list) {
        String item = "";
        for (String str : list) {
            if (item.length() > 0) {
                item += "\n" + str;
            } else {
                item += str;
            }
        }
        return item;
    }

    private static String jsText(String text) {
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if (ch == '\\' || ch == '"' || ch == '\'' || ch == '<' || ch == '>' || ch == '&' || ch < 0x20)
                sb.append(String.format("\\u%04x", (int) ch));
            else
                sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Dispatch by function id is left to the default handling in the parent form.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}

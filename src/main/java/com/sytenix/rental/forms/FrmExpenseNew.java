/*
 * Serves the platform expense document pages: a searchable list, a create action, an edit page for
 * one document and its detail lines, JSON endpoints that save or delete lines, a single-line
 * editor, and triggers that generate or carry over monthly charges. The list and edit pages fetch
 * their data from the remote ApiExpenseNew API. Status changes, line edits and charging go to
 * local SvrExpenseNew and TAppTaskChargeNew services. One-shot messages pass between requests
 * through the "msg" key of per-user MemoryBuffers named after the target page. For example, append
 * stores its success note in the "FrmExpenseNew.modify" buffer, and modify shows that note and
 * clears it. autoAll does not charge anything itself; it queues one asynchronous charging request
 * per eligible account set.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.other.SumRecord;
import cn.cerc.db.queue.sqlmq.SqlmqContainer;
import cn.cerc.db.queue.sqlmq.SqlmqGroupData;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.ISystemTable;
import cn.cerc.mis.core.JsonPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.queue.AsyncServiceData;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.StrongItem;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.FormStringField;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UILi;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.ext.UIBottom;

import com.sytenix.rental.entity.ExpenserecordHEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.accounting.entity.AcSourceDataEntity;
import site.diteng.common.admin.config.ExpenseProjectEnum;
import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.entity.TBStatusEnum;
import site.diteng.common.admin.forms.QueueGroupPage;
import site.diteng.common.admin.other.TBType;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.IndustryList;
import site.diteng.common.admin.services.options.user.TranAutoSave;
import site.diteng.common.admin.task.QueueCallRequest;
import site.diteng.common.ar.entity.ToBillTypeEnum;
import site.diteng.common.ar.services.BillSource;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.TBNoFieldNew;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetLine;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.sign.AdminServices;
import site.diteng.csp.api.ApiExpenseNew;
import site.diteng.csp.api.CspServer;

/**
 * The form is a prototype-scoped Spring component, so each bean lookup yields a fresh instance.
 * The class-level permission code applies to the form as a whole.
 */
@Webform(module = "McPlatformRental", name = "平台费用单", group = MenuGroupEnum.日常操作)
@Permission("service.book.manage")
@Component
@Scope("prototype")
public class FrmExpenseNew extends CustomForm {

    /**
     * Used only by autoAll, which turns an account set's industry code into a display name so it
     * can skip two editions by name.
     */
    @Autowired
    private IndustryList industryList;
    /**
     * Supplies the name of the book-info table that autoAll queries for account sets.
     */
    @Autowired
    private ISystemTable systemTable;
    /**
     * Used by modify to look up a queue group still in progress for a document that is being
     * transferred to a bill.
     */
    @Autowired
    private SqlmqContainer sqlmqContainer;

    /**
     * Builds the list page in three steps. It reads the search criteria, queries the API, and
     * renders the rows as phone cards or as a desktop grid. It then shows totals and any message
     * that was left in the buffer.
     */
    @Override
    public IPage execute() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("平台费用单"));

        // 页面按钮
        UIFooter footer = page.getFooter();// 初始化页面底部组件
        // This resolves to "FrmExpenseNew". It is the form action, the buffer key and the prefix
        // of sub-page URLs such as "FrmExpenseNew.modify", so renaming the class changes all of
        // them.
        String pageKey = FrmExpenseNew.class.getSimpleName();
        // This buffer is shared with append, which uses the same key. append falls back to the
        // account set searched here, and on failure it leaves its error under "msg" for this page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), pageKey)) {
            footer.addButton(Lang.as("增加"), String.format("%s.append", pageKey));

            // 查询条件
            DataRow searchRow = new DataRow();
            // The default date range runs from the first day of the current month through today.
            searchRow.setValue("tb_date_from", new FastDate().toMonthBof());
            searchRow.setValue("tb_date_to", new FastDate());
            searchRow.setValue("status_", "-2");
            searchRow.setValue("search_text_", "");
            searchRow.setValue("expense_project_", "");

            // The form binds to both the buffer and searchRow. Criteria entered by the user
            // therefore land in searchRow, and they can persist in the buffer between visits.
            VuiForm form = new VuiForm(page.getContent());
            form.action(pageKey);
            form.buffer(buff);
            form.dataRow(searchRow);
            form.strict(false);
            form.templateId(pageKey + "_execute_search");
            SsrFormStyleDefault style = form.defaultStyle();
            form.addBlock(style.getSubmitButton());
            form.addBlock(style.getSearchTextButton() //
                    .field("search_text_") //
                    .title(Lang.as("单号，备注")) //
                    .autofocus(true));
            // Customer and account set can only be filled through their pick dialogs, because the
            // inputs are read-only.
            form.addBlock(style.getCodeName(Lang.as("客户简称"), "cus_code_", DialogConfig.showCusDialog()) //
                    .readonly(true)).fixed(form);
            form.addBlock(style.getCodeName(Lang.as("帐套简称"), "cus_corp_no_", DialogConfig.showsaOurInfoDialog()) //
                    .readonly(true)).fixed(form);
            // The date range is required, so a search always carries both bounds.
            form.addBlock(style.getDateRange(Lang.as("单据日期"), "tb_date_from", "tb_date_to").required(true));
            form.addBlock(style.getString(Lang.as("状态"), "status_") //
                    .toMap(TBStatusEnum.statusMap));

            FormStringField expenseField = style.getString(Lang.as("消费项目"), "expense_project_");
            // The empty key stands for all projects, which leaves that filter value blank.
            expenseField.toMap("", Lang.as("所有项目"));
            for (ExpenseProjectEnum value : ExpenseProjectEnum.values()) {
                // Options are keyed by the enum ordinal as a string, so the first constant is "0",
                // the second "1", and so on. Reordering ExpenseProjectEnum therefore changes the
                // codes that are searched and stored.
                expenseField.toMap(String.valueOf(value.ordinal()), value.name());
            }
            form.addBlock(expenseField);
            form.loadConfig(this);
            // This fills searchRow from the request, keyed by the submit parameter. It must run
            // before the criteria are copied into headIn below.
            form.readAll(getRequest(), "submit");


            DataRow headIn = new DataRow();
            // Only these seven criteria reach the API. Any other field added to the search form
            // must also be added here to take effect.
            headIn.copyValues(searchRow, "cus_code_", "cus_corp_no_", "tb_date_from", "tb_date_to",
                    "status_", "search_text_", "expense_project_");
            DataSet svr = CspServer.target(ApiExpenseNew.class).search(this, headIn.toDataSet());
            // On failure only the message is shown. Rendering still continues with the returned
            // data set, which may be empty.
            if (svr.isFail()) {
                page.setMessage(svr.message());
            }
            DataSet dataOut = svr;

            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(page.getContent());
                chunk.strict(false);
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault style1 = chunk.defaultStyle();
                SsrChunkStyleCommon style2 = new SsrChunkStyleCommon();
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style1.getIt());
                // The URL supplier reads dataOut's current row each time it is called, so each
                // card links to the modify page of its own document.
                block1.slot1(style2.getNewTBNo(dataOut, "", "tb_no_", "status_", () -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite(pageKey + ".modify") //
                            .putParam("tbNo", dataOut.getString("tb_no_"));
                    return url.getUrl();
                }));

                VuiBlock2201 block2 = new VuiBlock2201(chunk);
                block2.slot0(style1.getString(Lang.as("客户简称"), "cus_name_"));
                block2.slot1(style1.getString(Lang.as("帐套简称"), "cus_corp_name_"));
                VuiBlock2201 block3 = new VuiBlock2201(chunk);
                block3.slot0(style1.getString(Lang.as("单据日期"), "tb_date_"));
                // On phones the project appears as its stored number. The desktop grid maps the
                // same number to an enum name through RadioField.
                block3.slot1(style1.getNumber(Lang.as("消费项目"), "expense_project_"));
                VuiBlock2201 block4 = new VuiBlock2201(chunk);
                block4.slot0(style1.getNumber(Lang.as("金额"), "amount_").formatStyle("0.##"));
                block4.slot1(style1.getNumber("云豆", "integral_").formatStyle("0.##"));
                VuiBlock2201 block5 = new VuiBlock2201(chunk);
                block5.slot0(style1.getString(Lang.as("创建人员"), "create_name_"));
                block5.slot1(style1.getString(Lang.as("修改人员"), "update_name_"));
                VuiBlock1101 block6 = new VuiBlock1101(chunk);
                block6.slot0(style1.getRowString(Lang.as("备注"), "remark_"));
            } else {
                DataGrid grid = page.createGrid(page.getContent(), dataOut);
                {
                    new ItField(grid);
                }
                {
                    TBNoFieldNew col = new TBNoFieldNew(grid, Lang.as("单号"), "tb_no_", "status_");
                    // Every document number links to its modify page. A transfer in progress adds
                    // a second link that carries toBill, so modify can show the queue progress. A
                    // failed transfer links to the failed-task list for this number, which opens
                    // in a named window.
                    col.createText((data, html) -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite(pageKey + ".modify");
                        url.putParam("tbNo", data.getString("tb_no_"));
                        html.print("<a href=\"%s\">%s</a>", url.getUrl(), data.getString("tb_no_"));
                        if (data.getEnum("to_bill_", ToBillTypeEnum.class) == ToBillTypeEnum.抛转中) {
                            // to_bill_ is passed as its integer value. modify turns it back into
                            // ToBillTypeEnum.values()[n], so the stored number must equal the enum
                            // ordinal.
                            url.putParam("toBill", data.getInt("to_bill_") + "");
                            html.print("<a href=\"%s\">(抛转中)</a>", url.getUrl());
                        } else if (data.getEnum("to_bill_", ToBillTypeEnum.class) == ToBillTypeEnum.异常单据) {
                            url = new UrlRecord();
                            url.setSite("FrmTaskFailedList");
                            url.putParam("order", data.getString("tb_no_"));
                            html.print("<a href=\"%s\" target=\"%s\">(抛转失败)</a>", url.getUrl(), "FrmTaskFailedList");
                        }
                    });
                }
                new StringField(grid, Lang.as("客户简称"), "cus_name_", 6);
                new StringField(grid, Lang.as("帐套简称"), "cus_corp_name_", 6);
                new DateField(grid, Lang.as("单据日期"), "tb_date_");
                // The project's ordinal is shown as the matching ExpenseProjectEnum name.
                new RadioField(grid, Lang.as("消费项目"), "expense_project_", 4)
                        .add(ExpenseProjectEnum.values());
                new DoubleField(grid, Lang.as("金额"), "amount_", 4).setFormat("0.##");
                new DoubleField(grid, "云豆", "integral_", 4).setFormat("0.##");
                new StringField(grid, Lang.as("备注"), "remark_", 6);
                new StringField(grid, Lang.as("创建人员"), "create_name_", 4);
                new StringField(grid, Lang.as("修改人员"), "update_name_", 4);
            }
            UIToolbar toolbar = page.getToolBar(this);
            {
                UISheetHelp section = new UISheetHelp(toolbar);
                section.addLine(Lang.as("登记帐套的平台费用使用明细"));
                // The totals panel appears only when the search returned at least one row.
                if (dataOut.size() > 0) {
                    UISheetLine section2 = new UISheetLine(toolbar);
                    section2.setCaption(Lang.as("数据合计"));

                    SumRecord sr = new SumRecord(dataOut);
                    // This sums amount_ and integral_ over every returned row. For example, rows
                    // with amounts 100 and 50 give a total amount of 150.
                    sr.addField("amount_", "integral_").run();
                    new StrongItem(section2).setName(Lang.as("总金额")).setValue(sr.getDouble("amount_"));
                    new StrongItem(section2).setName(Lang.as("总") + "云豆").setValue(sr.getDouble("integral_"));
                }
            }

            // This shows a message once and then clears it, for example an error that append
            // stored before redirecting here.
            String msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return page;
    }

    /**
     * Creates an empty document through the API and opens it for editing. On failure it returns to
     * the list with the error held in the list buffer.
     */
    public IPage append() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExpenseNew")) {
            String cusCorpNo = getRequest().getParameter("cusCorpNo");
            // When no cusCorpNo parameter is given, the account set last chosen on the list search
            // is used, read from the shared list buffer.
            if (Utils.isEmpty(cusCorpNo)) {
                cusCorpNo = buff.getString("cus_corp_no_");
            }
            DataSet svr = CspServer.target(ApiExpenseNew.class).append(this, DataRow.of("cus_corp_no_", cusCorpNo).toDataSet());
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
                return new RedirectPage(this, "FrmExpenseNew");
            }

            // The success note is written to the modify page's buffer, because that is the buffer
            // modify reads "msg" from after the redirect.
            try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExpenseNew.modify")) {
                buff2.setValue("msg", Lang.as("增加成功"));
                // The new document number comes from the head of the API result.
                return new RedirectPage(this, UrlRecord.builder("FrmExpenseNew.modify") //
                        .put("tbNo", svr.head().getString("tb_no_")).build().getUrl());
            }
        }
    }

    /**
     * Renders one document's edit page. It may first divert to a queue progress view when a
     * transfer is still running. It also applies any status button that was pressed, reloading the
     * document afterwards, and then sets which buttons and cells are editable from the resulting
     * status.
     */
    public IPage modify() throws WorkingException {
        // 初始化页面组件
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        // The left menu links back to the list page.
        header.addLeftMenu("FrmExpenseNew", Lang.as("平台费用单列表"));
        header.setPageTitle(Lang.as("修改")); // 设置页面标题

        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.setCaption(Lang.as("操作说明"));
        section.addLine(Lang.as("查看和修改帐套的平台费用使用明细"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExpenseNew.modify")) {
            page.addScriptFile("js/modifyDocument-7.js");
            page.addScriptFile("js/FrmExpenseNew.js");
            // 初始化自动保存
            page.addScriptCode(html -> html.println("initTran('%s');", TranAutoSave.getSecond(this)));

            // A toBill value arrives only from the list page's in-transfer link. It is the ordinal
            // of a ToBillTypeEnum constant.
            String tbNo = page.getValue(buff, "tbNo");
            String toBill = getRequest().getParameter("toBill");
            if (!Utils.isEmpty(tbNo) && !Utils.isEmpty(toBill)) {
                // toBill must be a valid ordinal: "1" selects the second constant, while
                // non-numeric or out-of-range text throws.
                if (ToBillTypeEnum.values()[Integer.parseInt(toBill)] == ToBillTypeEnum.抛转中) {
                    // The BillSource bean is looked up by name built from the BY document type,
                    // giving "billSourceBY". It names the queue project that handles this
                    // document.
                    BillSource bean = SpringBean.get("billSource" + TBType.BY.name(), BillSource.class);
                    String project = bean.getProject(this, tbNo, TBType.BY);
                    Optional<SqlmqGroupData> groupRecordOpt = sqlmqContainer.inProgress(project);
                    // If a queue group for that project is still running, a fresh page holds the
                    // queue progress view and is returned at once. All document rendering below is
                    // skipped.
                    if (groupRecordOpt.isPresent()) {
                        page = new UICustomPage(this);
                        UIHeader head = page.getHeader();
                        head.setPageTitle(Lang.as("平台费用单"));
                        head.addLeftMenu("FrmExpenseNew", Lang.as("平台费用单"));
                        return SpringBean.get(QueueGroupPage.class).execute(page, groupRecordOpt.get());
                    }
                }
            }
            // 增加明细的弹出界面
            page.appendContent(html -> {
                UIForm form = new UIForm();
                form.setId("appendBodyHtml").setCssStyle("display: none");
                {//账单日期
                    DateField dateField = new DateField(new UILi(form), Lang.as("账单日期："), "Bill_date_");
                    // The new line's bill date defaults to today.
                    dateField.setValue(new FastDate().toString());
                }
                {//摘要
                    // The two em spaces pad this two-character label to the width of the
                    // four-character labels.
                    new StringField(new UILi(form), String.format(Lang.as("摘%s要："), "&emsp;&emsp;"), "Subject_");
                }
                {//消费金额
                    new StringField(new UILi(form), Lang.as("消费金额："), "Amount_");
                }
                {//云豆
                    new StringField(new UILi(form), Lang.as("使用%s：").formatted("云豆"), "Integral_");
                }
                {//备注
                    new StringField(new UILi(form), String.format(Lang.as("备%s注："), "&emsp;&emsp;"), "Remark_");
                }
                {//使用否
                    UILi uiLi = new UILi(form);
                    new BooleanField(uiLi, Lang.as("使用否"), "Finish_");
                }
                {//确认按钮
                    ButtonField submit = new ButtonField(form, Lang.as("确认"), "Submit");
                    submit.setOnclick("javascript:submitAppendBody()");
                }
                html.println(form.toString());
            });
            // 调入表单数据
            DataSet svr = CspServer.target(ApiExpenseNew.class).download(this, DataRow.of("tb_no_", tbNo).toDataSet());
            // On a failed download only the message is shown. The head may then be empty, and the
            // fields and status below read from it.
            if (svr.isFail()) {
                page.setMessage(svr.message());
            }
            DataSet dataOut = svr;
            DataRow head = dataOut.head();
            {// 操作记录
                // The operation history comes from the audit fields of the downloaded head.
                UISheetHelp sheetHelp = new UISheetHelp(toolbar);
                sheetHelp.setCaption(Lang.as("操作记录"));
                sheetHelp.addLine(Lang.as("修改人员：%s"), head.getString("update_name_"));
                sheetHelp.addLine(Lang.as("修改时间：%s"), head.getString("update_time_"));
                sheetHelp.addLine(Lang.as("创建人员：%s"), head.getString("create_name_"));
                sheetHelp.addLine(Lang.as("创建时间：%s"), head.getString("create_time_"));
            }
            // The head edit form uses the modify buffer, and its waiting indicator is tied to the
            // form's id.
            UIFormHorizontal search = page.createSearch(buff);
            search.setCssClass("modify");
            search.setId("search");
            page.setSearchWaitingId(search.getId());
            {
                AbstractField tbField = (new StringField(search, Lang.as("单别"), "tb_") //
                        .setHidden(true));
                // The hidden document type is set on head before setRecord, so the form posts it
                // as BY.
                head.setValue(tbField.getField(), TBType.BY.name());
            }
            {
                new StringField(search, Lang.as("单据状态"), "status_").setHidden(true);
            }
            {
                new StringField(search, Lang.as("单号"), "tb_no_")//
                        .setReadonly(true);
            }
            {
                new CodeNameField(search, Lang.as("客户简称"), "cus_code_") //
                        .setNameField("cus_name_").setDialog("clickShowCusDialog") //
                        .setReadonly(true);
            }
            {
                // The account set dialog is filtered by the document's customer code.
                new CodeNameField(search, Lang.as("帐套简称"), "cus_corp_no_") //
                        .setNameField("cus_corp_name_") //
                        .setDialog(DialogConfig.showsaOurInfoDialog(), head.getString("cus_code_")) //
                        .setReadonly(true);
            }
            {
                // Manual date input must match a four-digit year, a two-digit month and a
                // two-digit day, separated by dashes.
                new DateField(search, Lang.as("单据日期"), "tb_date_") //
                        .setDialog(DialogConfig.showDateDialog()) //
                        .setPlaceholder("yyyy-MM-dd") //
                        .setPattern("\\d{4}-\\d{2}-\\d{2}");
            }
            {
                new StringField(search, Lang.as("摘要"), "subject_");
            }
            {
                // Options are built from ExpenseProjectEnum, matching how the list page encodes
                // projects.
                new OptionField(search, Lang.as("消费项目"), "expense_project_") //
                        .copyValues(ExpenseProjectEnum.values());
            }
            {
                new DoubleField(search, Lang.as("金额"), "amount_").setReadonly(true);
            }
            {
                new DoubleField(search, "云豆", "integral_").setReadonly(true);
            }
            {
                new RadioField(search, Lang.as("生成方式"), "record_type_", 0)
                        .add(ExpenserecordHEntity.RecordTypeEnum.values()).setReadonly(true);
            }
            {// 收费标准年月
                String fdCharges = Lang.as("收费标准年月");
                // When a charging year-month is set, the label links to the charges list for this
                // account set, starting from that year-month.
                if (head.hasValue("expense_standard_ym_")) {
                    fdCharges = new UISpan().setText(fdCharges).setUrl(UrlRecord.builder("TFrmCharges.list")
                            .put("corpNo", head.getString("cus_corp_no_")) //
                            .put("StartYM_", head.getString("expense_standard_ym_"))
                            .build().getUrl()).toString();
                }
                new StringField(search, fdCharges, "expense_standard_ym_")
                        .setReadonly(true);
            }
            {// 对帐单号
                String fdBillNo = Lang.as("对账单号");
                // The bill number label links to the bill detail only once to_bill_ reports the
                // document as transferred.
                if (head.getEnum("to_bill_", ToBillTypeEnum.class) == ToBillTypeEnum.已抛转) {
                    fdBillNo = new UISpan() //
                            .setText(fdBillNo) //
                            .setUrl(UrlRecord.builder(TBType.CR.detailUrl())
                                    .put("tbNo", head.getString("bill_no_")) //
                                    .build().getUrl()) //
                            .toString();
                }
                new StringField(search, fdBillNo, "bill_no_") //
                        .setReadonly(true);
            }
            {// 凭证单号
                String fdToAcc = Lang.as("凭证单号");
                // For a posted voucher, "-1" is appended to the voucher number. For example,
                // to_acc_no_ "V100" opens detail "V100-1".
                if (head.getEnum("to_acc_", AcSourceDataEntity.StateEnum.class) == AcSourceDataEntity.StateEnum.已抛转) {
                    fdToAcc = new UISpan() //
                            .setText(fdToAcc) //
                            .setUrl(UrlRecord.builder(TBType.AC.detailUrl()) //
                                    .put("tbNo", head.getString("to_acc_no_") + "-" + 1) //
                                    .build().getUrl()) //
                            .toString();
                }
                new StringField(search, fdToAcc, "to_acc_no_") //
                        .setReadonly(true);
            }
            new StringField(search, Lang.as("备注"), "remark_");

            // Save is a plain script button: saveTran posts the sheet to saveData over AJAX rather
            // than submitting this form.
            ButtonField bt0 = new ButtonField(search.getButtons(), Lang.as("保存"), "status", "save");
            bt0.setType("button").setOnclick("saveTran('FrmExpenseNew.saveData',this)");
            // The effect and void buttons carry the target status ordinal as their value. Void
            // runs cancelAlter in the page script.
            ButtonField bt1 = new ButtonField(search.getButtons(), Lang.as("生效"), "status",
                    String.valueOf(TBStatusEnum.已生效.ordinal()));
            bt1.setOnclick("updateStatus()");
            ButtonField bt2 = new ButtonField(search.getButtons(), Lang.as("作废"), "status",
                    String.valueOf(TBStatusEnum.已作废.ordinal()));
            bt2.setType("button").setOnclick("cancelAlter(this)");
            ButtonField bt3;
            // Revoke carries the 已送签 ordinal when the document is in that state, and the 未生效
            // ordinal otherwise. The status service thus gets the value that matches the current
            // stage.
            if (head.getEnum("status_", TBStatusEnum.class) == TBStatusEnum.已送签) {
                bt3 = new ButtonField(search.getButtons(), Lang.as("撤销"), "status",
                        String.valueOf(TBStatusEnum.已送签.ordinal()));
            } else {
                bt3 = new ButtonField(search.getButtons(), Lang.as("撤销"), "status",
                        String.valueOf(TBStatusEnum.未生效.ordinal()));
            }
            bt3.setOnclick("updateStatus()");
            bt3.setCSSClass_phone("revoke");

            // readAll returns the pressed status button, if any. Its value is parsed as an integer
            // status ordinal and passed to updateStatus.
            ButtonField submit = search.readAll();
            if (submit != null) {
                int updateStatus = Integer.parseInt(submit.getData());
                ServiceSign svr2 = AdminServices.SvrExpenseNew.updateStatus.callLocal(this, //
                        DataRow.of("tb_no_", tbNo, "status_", updateStatus));
                if (svr2.isFail()) {
                    // On failure the message names the pressed button and the service's reason.
                    page.setMessage(String.format(Lang.as("单据%s失败，原因：%s"), submit.getName(), svr2.message()));
                } else {
                    // Both branches show the same success text.
                    if (svr2.dataOut().head().getBoolean("work_flow_")) {
                        page.setMessage(String.format(Lang.as("单据%s成功！"), submit.getName()));
                    } else {
                        page.setMessage(String.format(Lang.as("单据%s成功！"), submit.getName()));
                    }
                    // After a successful status change the document is downloaded again, so the
                    // fields, buttons and lines reflect the new status.
                    svr = CspServer.target(ApiExpenseNew.class).download(this, DataRow.of("tb_no_", tbNo).toDataSet());
                    if (svr.isFail()) {
                        page.setMessage(svr.message());
                    }
                    dataOut = svr;
                    head = dataOut.head();
                }
            }
            // The record is bound only after any reload, so the form shows the latest values.
            search.setRecord(head);

            // 隐藏按钮
            TBStatusEnum status = head.getEnum("status_", TBStatusEnum.class);
            // Visibility rules: 未生效 keeps save, effect and void and drops revoke. Any other status
            // keeps only revoke, and 已作废 keeps no buttons at all.
            if (status == TBStatusEnum.未生效) {
                search.getButtons().remove(bt3);
            } else {
                search.getButtons().remove(bt0);
                search.getButtons().remove(bt1);
                search.getButtons().remove(bt2);
                if (status == TBStatusEnum.已作废) {
                    search.getButtons().remove(bt3);
                }
            }
            // The status ordinal is handed to the page script's page_main.
            page.addScriptCode(html -> html.println("page_main(%s);", status.ordinal()));

            // The hidden fields of form2 have the same names as the parameters appendBody reads,
            // so the popup's values can be posted there.
            UIForm acForm = new UIForm(page.getContent());
            {//新增明细
                acForm.setId("form2");
                acForm.addHidden("tbNo", tbNo);
                acForm.addHidden("billDate", "");
                acForm.addHidden("subject", "");
                acForm.addHidden("amount", "");
                acForm.addHidden("integral", "");
                acForm.addHidden("remark", "");
                acForm.addHidden("finish", "");
            }

            // Line cells are editable only while the document is 未生效.
            boolean readonly = status != TBStatusEnum.未生效;
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(page.getContent());
                chunk.dataSet(dataOut);
                // The chunk's own data set is read inside the URL supplier, so each card's link
                // uses its own tb_no_ and it_.
                DataSet dataSet = chunk.dataSet();
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                VuiBlock310101 block = new VuiBlock310101(chunk);
                block.slot0(chunkStyle.getIt());
                block.slot1(chunkStyle.getString("", "subject_"));
                // The link on each phone card is labelled delete but opens modifyBody for that
                // line. modifyBody offers saving and deleting.
                block.slot2(chunkStyle.getOpera(() -> {
                    return UrlRecord.builder("FrmExpenseNew.modifyBody") //
                            .put("tbNo", dataSet.getString("tb_no_")) //
                            .put("it", dataSet.getString("it_")) //
                            .build().getUrl();
                }).text(Lang.as("删除")));
                VuiBlock1101 block1 = new VuiBlock1101(chunk);
                block1.slot0(chunkStyle.getRowString(Lang.as("日期"), "bill_date_"));
                VuiBlock2201 block2 = new VuiBlock2201(chunk);
                block2.slot0(chunkStyle.getNumber(Lang.as("消费金额"), "amount_"));
                block2.slot1(chunkStyle.getNumber(Lang.as("使用") + "云豆", "integral_"));
                VuiBlock2201 block3 = new VuiBlock2201(chunk);
                block3.slot0(chunkStyle.getBoolean(Lang.as("使用否"), "finish_"));
                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                block4.slot0(chunkStyle.getRowString(Lang.as("备注"), "remark_"));
            } else {
                DataGrid grid = new DataGrid(acForm);
                grid.setDataSet(dataOut);
                grid.setId("grid");
                {
                    StringField it = new StringField(grid, Lang.as("序"), "it_", 3);
                    it.setAlign("center");
                }
                {// 日期
                    // Clicking the date cell opens the date dialog script.
                    new StringField(grid, Lang.as("日期"), "bill_date_", 4) //
                            .setOnclick("clickShowDateDialog(this)") //
                            .setReadonly(readonly);
                }
                {// 摘要
                    new StringField(grid, Lang.as("摘要"), "subject_", 6) //
                            .setReadonly(readonly);
                }
                {// 消费金额
                    DoubleField fdBillAmount = (new DoubleField(grid, Lang.as("消费金额"), "amount_", 4));
                    fdBillAmount.setFormat("0.##").setReadonly(readonly);
                    // Edits to amount or integral call onGridEdit in the page script.
                    fdBillAmount.getEditor().setOnUpdate("onGridEdit()");
                }
                {//云豆
                    DoubleField fdUseIntegral = (new DoubleField(grid, Lang.as("使用") + "云豆", "integral_", 4));
                    fdUseIntegral.setFormat("0.##").setReadonly(readonly);
                    fdUseIntegral.getEditor().setOnUpdate("onGridEdit()");
                }
                {//是否使用
                    new BooleanField(grid, Lang.as("使用否"), "finish_", 3).setReadonly(readonly);
                }
                {//备注
                    new StringField(grid, Lang.as("备注"), "remark_", 6).setReadonly(readonly);
                }
                {
                    OperaField fdDelete = null;
                    fdDelete = new OperaField(grid);
                    fdDelete.setField("modify_body_").setValue(Lang.as("内容")).setShortName("");
                    // Each row links to modifyBody with its document number and line number.
                    fdDelete.createUrl((record, url) -> {
                        url.setSite("FrmExpenseNew.modifyBody") //
                                .putParam("tbNo", record.getString("tb_no_")) //
                                .putParam("it", record.getString("it_"));
                    });
                }
            }

            // 底部工具条
            UIFooter footer = page.getFooter();
            {// 增加明细
                // Lines can be added only while the document is 未生效.
                if (status == TBStatusEnum.未生效) {
                    footer.addButton(Lang.as("增加明细"), "javascript:appendBody()");
                }
            }

            if (dataOut.size() > 0) {
                UISheetLine section2 = new UISheetLine(toolbar);
                section2.setCaption(Lang.as("数据合计"));

                // 已收费用，待收费用，已使用云豆，待使用云豆
                Map<String, Double> map = new HashMap<>();

                // Lines are split by finish_. For example, a line of 10 with finish_ set and one
                // of 5 without it give 10 consumed and 5 pending. Sums that never received a line
                // show 0.
                dataOut.forEach(item -> {
                    double amount = item.getDouble("amount_");
                    double itemIntegral = item.getDouble("integral_");
                    // 已使用，已收费用
                    if (item.getBoolean("finish_")) {
                        map.put("already_amount_", map.getOrDefault("already_amount_", 0.0) + amount);
                        map.put("already_integral_", map.getOrDefault("already_integral_", 0.0) + itemIntegral);
                    } else {
                        // 未使用，待收费用
                        map.put("stay_amount_", map.getOrDefault("stay_amount_", 0.0) + amount);
                        map.put("stay_integral_", map.getOrDefault("stay_integral_", 0.0) + itemIntegral);
                    }
                });
                new StrongItem(section2).setName(Lang.as("已消费金额")).setValue(map.getOrDefault("already_amount_", 0.0));
                new StrongItem(section2).setName(Lang.as("待消费金额")).setValue(map.getOrDefault("stay_amount_", 0.0));
                new StrongItem(section2).setName(Lang.as("已使用") + "云豆").setValue(map.getOrDefault("already_integral_", 0.0));
                new StrongItem(section2).setName(Lang.as("待使用") + "云豆").setValue(map.getOrDefault("stay_integral_", 0.0));
            }

            // This shows, once, a message left by append, appendBody or modifyBody, and then
            // clears it.
            String msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return page;
    }

    /**
     * Adds one detail line from the form2 parameters. It sends a head with the document number and
     * a single body row to the same modify service that saveData uses. It then redirects back to
     * the document with the outcome stored in the modify buffer.
     */
    public IPage appendBody() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExpenseNew.modify")) {
            String tbNo = getRequest().getParameter("tbNo");
            String billDate = getRequest().getParameter("billDate");
            String subject = getRequest().getParameter("subject");
            String amount = getRequest().getParameter("amount");
            String integral = getRequest().getParameter("integral");
            String finish = getRequest().getParameter("finish");
            String remark = getRequest().getParameter("remark");
            DataSet dataSet = new DataSet();
            // The head is filled before append(), so tb_no_ belongs to the head and the six line
            // fields belong to the new body row.
            DataRow dataRow = dataSet.head();
            dataRow.setValue("tb_no_", tbNo);
            dataSet.append();
            // Values are passed as the raw request strings. Conversion and checks are left to the
            // service.
            dataSet.setValue("bill_date_", billDate);
            dataSet.setValue("subject_", subject);
            dataSet.setValue("amount_", amount);
            dataSet.setValue("integral_", integral);
            dataSet.setValue("finish_", finish);
            dataSet.setValue("remark_", remark);

            ServiceSign svr = AdminServices.SvrExpenseNew.modify.callLocal(this, dataSet);
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("添加成功！"));
            }
            // The redirect happens whether or not the call succeeded; the result only changes the
            // stored message.
            return new RedirectPage(this, UrlRecord.builder("FrmExpenseNew.modify") //
                    .put("tbNo", tbNo) //
                    .build().getUrl());
        }
    }

    /**
     * JSON endpoint that saves the whole sheet. The "data" parameter holds a serialized DataSet
     * whose head has the document fields and whose rows are the lines.
     */
    public IPage saveData() throws IOException {
        JsonPage jsonPage = new JsonPage(this);
        ResultMessage rm = new ResultMessage();
        DataSet dataSet = new DataSet().setJson(getRequest().getParameter("data"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExpenseNew.modify")) {
            DataRow head = dataSet.head();
            String tbNo = head.getString("tb_no_");
            // An empty document number throws here. The catch below turns the exception into a
            // failure message.
            DataValidateException.stopRun(Lang.as("单号不允许为空！"), Utils.isEmpty(tbNo));

            DataSet dataIn = new DataSet();
            // Remark and subject are sent even when they are empty. The date, account set and
            // project are sent only when the client supplied them.
            dataIn.head().setValue("tb_no_", tbNo).setValue("remark_", head.getString("remark_"))
                    .setValue("subject_", head.getString("subject_"));
            if (head.hasValue("tb_date_")) {
                dataIn.head().setValue("tb_date_", head.getFastDate("tb_date_"));
            }
            if (head.hasValue("cus_corp_no_")) {
                dataIn.head().setValue("cus_corp_no_", head.getString("cus_corp_no_"));
            }
            if (head.hasValue("expense_project_")) {
                // The project is read through ExpenseProjectEnum, so the value must be a valid
                // constant of that enum.
                dataIn.head().setValue("expense_project_", head.getEnum("expense_project_", ExpenseProjectEnum.class));
            }
            // This rewinds the cursor so the fetch loop visits every posted line.
            dataSet.first();
            while (dataSet.fetch()) {
                dataIn.append();
                // Only these seven line fields are forwarded. The line number it_ travels with
                // each row.
                dataIn.copyRecord(dataSet.current(), new String[]{"it_", "bill_date_", "subject_", "amount_",
                        "integral_", "finish_", "remark_"});
            }
            // elseThrow raises on a failed service call, which skips the success settings below.
            AdminServices.SvrExpenseNew.modify.callLocal(this, dataIn).elseThrow();
            rm.setMessage(Lang.as("修改成功！"));
            rm.setResult(true);
            rm.setData("reload");
            rm.setUrl(UrlRecord.builder("FrmExpenseNew.modify") //
                    .put("tbNo", tbNo).build().getUrl());
        } catch (Exception e) {
            // Any exception, including the validation above, produces this message. The result
            // flag is not set to true in that case.
            rm.setMessage(String.format(Lang.as("修改单据失败：%s"), e.getMessage()));
        }
        return jsonPage.setData(rm);
    }

    /**
     * JSON endpoint that deletes one line. Both the document number and the line number must be
     * present, and any failure is reported as a message.
     */
    public IPage deleteBody() {
        JsonPage jsonPage = new JsonPage(this);
        ResultMessage rm = new ResultMessage();
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExpenseNew.modify")) {
            String tbNo = getRequest().getParameter("tbNo");
            DataValidateException.stopRun(Lang.as("单号不允许为空！"), Utils.isEmpty(tbNo));

            String it = getRequest().getParameter("it");
            DataValidateException.stopRun(Lang.as("单序不允许为空！"), Utils.isEmpty(it));

            AdminServices.SvrExpenseNew.deleteBody.callLocal(this, DataRow.of("tb_no_", tbNo, "it_", it)).elseThrow();

            rm.setMessage(Lang.as("删除成功！"));
            rm.setResult(true);
        } catch (Exception e) {
            rm.setMessage(String.format(Lang.as("删除失败：%s"), e.getMessage()));
        }

        return jsonPage.setData(rm);
    }

    // 修改明细
    public IPage modifyBody() {
        // 初始化页面组件
        UICustomPage page = new UICustomPage(this);
        // Edits or deletes one detail line. The left menu points to the modify page, even though
        // its caption reads as the list.
        UIHeader header = page.getHeader();
        header.addLeftMenu("FrmExpenseNew.modify", Lang.as("平台费用单列表"));
        header.setPageTitle(Lang.as("修改明细"));

        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        {
            section.setCaption(Lang.as("操作说明"));
            section.addLine("");
        }

        // This page keeps its own buffer, separate from the document page's.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExpenseNew.modifyBody")) {
            String tbNo = page.getValue(buff, "tbNo");
            String it = page.getValue(buff, "it");
            // On failure the message is shown. The head below may then be empty, and final_ reads
            // false.
            ServiceSign svr = AdminServices.SvrExpenseNew.downloadBody.callLocal(this, DataRow.of("tb_no_", tbNo, "it_", it));
            if (svr.isFail()) {
                page.setMessage(svr.message());
            }
            DataRow head = svr.dataOut().head();
            // When final_ is set the line is locked: the date becomes a read-only string, the
            // other fields turn read-only, and both footer buttons are disabled.
            boolean final_ = head.getBoolean("final_");

            // 调出表单
            UIFormVertical form = page.createForm();
            form.setAction("FrmExpenseNew.modifyBody");
            form.setRecord(head);
            // 所有字段行
            {
                new StringField(form, Lang.as("单据编号"), "tb_no_").setReadonly(true);
            }
            {
                new StringField(form, Lang.as("单序"), "it_").setReadonly(true);
            }
            {
                if (final_) {
                    new StringField(form, Lang.as("账单日期"), "bill_date_").setReadonly(true);
                } else {
                    new DateField(form, Lang.as("账单日期"), "bill_date_");
                }
            }
            {//摘要
                new StringField(form, Lang.as("摘要"), "subject_").setReadonly(final_);
            }
            {//消费金额
                new DoubleField(form, Lang.as("金额"), "amount_").setReadonly(final_);
            }
            {//云豆
                new DoubleField(form, "云豆", "integral_").setReadonly(final_);
            }
            {//是否使用
                new BooleanField(form, Lang.as("使用否"), "finish_").setReadonly(final_);
            }
            {//备注
                new StringField(form, Lang.as("备注"), "remark_").setReadonly(final_);
            }

            // 底部按钮
            UIFooter footer = page.getFooter();
            // Each button submits the vertical form with "save" or "delete" as the submit value,
            // which readAll returns below.
            UIBottom button1 = footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','save')", form.getId()));
            UIBottom button2 = footer.addButton(Lang.as("删除"), String.format("javascript:submitForm('%s','delete')", form.getId()));

            if (final_) {
                // pointer-events:none blocks clicks, and the script greys the link text.
                button1.setCssStyle("pointer-events:none;");
                // 按钮变灰
                page.addScriptCode(html -> {
                    html.println("$('#button1>a').css('color', 'gray');");
                });

                // 按钮变灰
                button2.setCssStyle("pointer-events:none;");
                page.addScriptCode(html -> {
                    html.println("$('#button2>a').css('color', 'gray');");
                });
            }
            String submit = form.readAll();
            if (Utils.isNotEmpty(submit)) {
                if ("save".equals(submit)) {
                    // Save sends the record as edited in the form and stays on this page with the
                    // outcome.
                    ServiceSign svr2 = AdminServices.SvrExpenseNew.modifyBody.callLocal(this, form.current());
                    if (svr2.isFail()) {
                        page.setMessage(svr2.message());
                    } else {
                        page.setMessage(Lang.as("保存成功"));
                    }
                } else if ("delete".equals(submit)) {
                    // A successful delete leaves "删除成功" in the modify buffer and returns to the
                    // document. A failure stays here with the reason.
                    ServiceSign svr2 = AdminServices.SvrExpenseNew.deleteBody.callLocal(this, DataRow.of("tb_no_", tbNo, "it_", it));
                    if (svr2.isFail()) {
                        page.setMessage(svr2.message());
                    } else {
                        try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExpenseNew.modify")) {
                            buff2.setValue("msg", Lang.as("删除成功"));
                        }
                        return new RedirectPage(this, UrlRecord.builder("FrmExpenseNew.modify").put("tbNo", tbNo).build().getUrl());
                    }
                }
            }
        }
        return page;
    }

    /**
     * Dispatching by function id is left to the base form's default handling.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    // 自动生成帐套月账单
    public IPage auto() throws IOException {
        String corp = getRequest().getParameter("corp");
        DataRow dataRow = new DataRow();
        // Using the first day of the month keeps the same year-month, so ym_ is the current month.
        Datetime date = new Datetime().toMonthBof();
        dataRow.setValue("ym_", date.getYearMonth()).setValue("cus_corp_no_", corp);
        ServiceSign svr = AdminServices.TAppTaskChargeNew.autoMakeCharging.callLocal(this, dataRow);
        if (svr.isFail()) {
            getResponse().getWriter().print(Lang.as("自动生成账单失败，失败原因：") + svr.message());
        } else {
            getResponse().getWriter().print(Lang.as("自动生成账单成功"));
        }
        return null;
    }

    public IPage carry() throws IOException {
        String corp = getRequest().getParameter("corp");
        // Note that carry takes the account set under corp_no_, not cus_corp_no_.
        ServiceSign svr = AdminServices.SvrExpenseNew.carry.callLocal(this, DataRow.of("corp_no_", corp));
        if (svr.isFail()) {
            getResponse().getWriter().print(Lang.as("自动结转账单失败，失败原因：") + svr.message());
        } else {
            getResponse().getWriter().print(Lang.as("自动结转账单成功"));
        }
        return null;
    }

    // 自动生成帐套月账单
    public IPage autoAll() throws IOException {
        MysqlQuery query = new MysqlQuery(this);
        query.add("select CorpNo_,IndustryCode_ from %s", systemTable.getBookInfo());
        // Conditions are joined with AND, so a row must be enabled and match none of the
        // exclusions.
        query.addWhere().eq("Status_", OurInfoEntity.CorpStatus.已启用) //
                .neq("IndustryCode_", "PT001") //
                .neq("IndustryCode_", "WL-SJ1") //
                .neq("IndustryCode_", "YJ003") //
                .neq("PaymentType_", OurInfoEntity.PaymentTypeEnum.测试) //
                .build();
        query.open();
        while (query.fetch()) {
            String industryName = industryList.getName(query.getString("IndustryCode_"));
            // The filter is applied by display name after the query, because industryList resolves
            // codes to names.
            if ("制造业普及版".equals(industryName) || "贸易业普及版".equals(industryName)) {
                continue;
            }

            // 让API在后台做这件事情
            String corpNo = query.getString("CorpNo_");
            AsyncServiceData app = new AsyncServiceData(this);
            // Each queued request runs under these fixed corp and user codes, not under the
            // caller's identity.
            app.setCorpNo("000000");
            app.setUserCode("99900101");
            app.setService(AdminServices.TAppTaskChargeNew.autoMakeCharging);
            // The current year-month is read directly here. It matches the month that auto derives
            // from the first day of the month.
            app.dataIn().head().setValue("ym_", new Datetime().getYearMonth()).setValue("cus_corp_no_", corpNo);
            app.setSubject(corpNo + Lang.as("每月的扣费单申请"));
            // Requests are only queued here. The success text is printed once the queueing loop
            // ends, without waiting for any charge to finish.
            SpringBean.get(QueueCallRequest.class).appendToLocal(app);
        }

        getResponse().getWriter().print(Lang.as("自动生成账单成功"));
        return null;
    }

}

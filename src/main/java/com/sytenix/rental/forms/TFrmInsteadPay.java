/*
 * Web pages for recording payments against company accounts, built on the cerc form framework and
 * the ApiCharge service. The entry page searches accounts through ApiCharge.Standard and links
 * each one to list, which shows that account's payment records from SearchPay. append and modify
 * render an editable form, check the two amount fields, then send the row to Append or Modify;
 * delete sends to Delete. append and delete return to list through the per-user buffer keyed
 * "TFrmInsteadPay.list", which holds the chosen corpNo and a one-shot "msg" text. Attachments are
 * stored under corpNo + uid; uploadFile splits that key back apart, and upload and deleteFile hand
 * off to FrmUploadAnnex.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import java.io.IOException;

import org.apache.commons.fileupload2.core.FileUploadException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.TypeSet;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.doc.utils.TBFileShowUtils;
import site.diteng.common.my.forms.FrmUploadAnnex;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.services.MyOss;
import site.diteng.csp.api.ApiCharge;
import site.diteng.csp.api.CspServer;

/**
 * Every public IPage method here handles one request. Prototype scope makes Spring build a new
 * instance for each lookup, so no request state is kept between instances; state that must survive
 * a redirect goes through MemoryBuffer instead.
 */
@Webform(module = "McPlatformRental", name = "帐套缴费登记", group = MenuGroupEnum.日常操作)
@Permission("service.book.manage")
@Component
@Scope("prototype")
@LastModified(name = "王小明", date = "2024-04-11")
public class TFrmInsteadPay extends CustomForm {
    /**
     * Used only to turn an account code into its short name for page titles and breadcrumb menus.
     */
    @Autowired
    private OurInfoList ourInfoList;

    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);

        // This buffer key differs from the "TFrmInsteadPay.list" key used by the other pages, so
        // search state stored here is kept apart from the selected account and message.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmInsteadPay")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action(this.getClass().getSimpleName());
            // The search starts from an empty row with strict checking off, so readAll may fill in
            // only the fields the request actually sends.
            search.dataRow(new DataRow());
            search.strict(false);
            SsrFormStyleDefault style = search.defaultStyle();
            search.addBlock(style.getSearchTextButton().field("SearchText_").autofocus(true));
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            search.loadConfig(this);
            search.readAll(getRequest(), "submit", "search");

            // 查找相关数据
            ApiCharge api = CspServer.target(ApiCharge.class);
            // The whole search row, including SearchText_, goes to the service. On failure only a
            // message is set and rendering continues with the returned set.
            DataSet dataOut = api.Standard(this, search.dataRow());

            // 显示数据
            if (dataOut.isFail()) {
                jspPage.setMessage(Lang.as("未找到相应数据，请重新查找！"));
            }

            // Phone clients get a block-based card layout. Other clients get a table grid with the
            // same columns.
            if (getClient().isPhone()) {
                // 手机
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();

                //数据行
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(chunkStyle.getIt());
                block1.slot1(chunkStyle.getString(Lang.as("企业简称"), "ShortName_").hideTitle(true));
                // The supplier reads CorpNo_ from dataOut's current row at the moment it is
                // called. It therefore relies on being called while the chunk steps through the
                // rows, not when it is declared.
                block1.slot2(chunkStyle.getOpera(() -> {
                    // 按钮信息
                    UrlRecord url = new UrlRecord();
                    url.setSite("TFrmInsteadPay.list");
                    url.putParam("corpNo", dataOut.getString("CorpNo_"));
                    return url.getUrl();
                }).text(Lang.as("缴费")));

                //数据行
                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                // Status_ is shown by position in the CorpNo status values. The array order from
                // TypeSet decides which label each stored number gets.
                block2.slot0(chunkStyle.getRowNumber(Lang.as("当前状态"), "Status_")
                        .toList(TypeSet.getCorpNoStatus().values().toArray(new String[]{})));
            } else {
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("帐套"), "CorpNo_", 3);
                {
                    StringField col = new StringField(grid, Lang.as("企业简称"), "ShortName_", 8);
                    col.setShortName("");
                }
                {
                    // Same status labels as the phone layout, so both layouts show the same stored
                    // value the same way.
                    RadioField col = new RadioField(grid, Lang.as("当前状态"), "Status_", 4);
                    col.add(TypeSet.getCorpNoStatus().values().toArray(new String[]{}));
                }
                {
                    OperaField opera = new OperaField(grid);
                    opera.setWidth(5);
                    opera.setField("opera");
                    opera.setShortName("");
                    opera.setValue(Lang.as("缴费"));
                    // Each row's link carries its own CorpNo_ as the corpNo parameter, which list
                    // then reads through its buffer.
                    opera.createUrl((record, url) -> {
                        url.setSite("TFrmInsteadPay.list");
                        url.putParam("corpNo", record.getString("CorpNo_"));
                    });
                }
            }
            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("缴费登记"));
        }
        return jspPage;

    }


    /**
     * Shows every payment record of one account, with add, modify and delete entry points.
     */
    public IPage list() throws DataException {
        final UICustomPage jspPage = new UICustomPage(this);
        // 顶部菜单
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmInsteadPay", Lang.as("缴费登记"));
        UIFooter footer = jspPage.getFooter();

        // append and delete use this same buffer key. This lets them leave a message here and
        // redirect back without a corpNo parameter.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmInsteadPay.list")) {
            // The corpNo is read through the buffer. A plain redirect to this page (with no query
            // string) still finds the last selected account this way.
            String corpNo = jspPage.getValue(buff, "corpNo");
            header.setPageTitle(String.format(Lang.as("【%s】缴费登记明细"), ourInfoList.getShortName(corpNo)));

            // The add link passes corpNo explicitly, so append does not depend only on what is
            // stored in the buffer.
            footer.addButton(Lang.as("增加"), "TFrmInsteadPay.append?corpNo=" + corpNo);
            // 调用后端服务
            ApiCharge api = CspServer.target(ApiCharge.class);
            // Filters by CorpNo_. modify calls the same service with UID_ to fetch a single
            // record.
            DataSet svr = api.SearchPay(this, DataRow.of("CorpNo_", corpNo));
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            DataGrid grid = jspPage.createGrid(jspPage.getContent(), svr);
            AbstractField it = new ItField(grid);
            DateField col1 = new DateField(grid, Lang.as("缴费日期"), "PayDate_");
            DoubleField col2 = new DoubleField(grid, Lang.as("充值金额"), "PayMoney_", 4);
            DoubleField col3 = new DoubleField(grid, Lang.as("兑换藤币"), "PayTcoin_", 4);
            RadioField col4 = new RadioField(grid, Lang.as("状态"), "Status_", 4);
            // Labels are matched to Status_ by position: 0 shows 待审核, 1 shows 已生效, 2 shows 已作废.
            col4.add(Lang.as("待审核"), Lang.as("已生效"), Lang.as("已作废"));
            StringField col5 = new StringField(grid, Lang.as("备注"), "Remark_", 10);
            OperaField opera = new OperaField(grid);
            opera.setWidth(5);
            opera.setField("opera");
            opera.setShortName("");
            // Only pending records (Status_ 0) get modify and delete links. A row with Status_ 1
            // or 2 renders an empty operation cell, which matches the help text saying reviewed
            // records cannot be changed.
            opera.createText((record, html) -> {
                if (record.getInt("Status_") == 0) {
                    String url = String.format("<a href=\"TFrmInsteadPay.modify?corpNo=%s&uid=%s\">%s</a>", record.getString("CorpNo_"), record.getString("UID_"), Lang.as("修改"));
                    html.print(url);
                    url = String.format(" | <a href=\"TFrmInsteadPay.delete?corpNo=%s&uid=%s\">%s</a>", record.getString("CorpNo_"), record.getString("UID_"), Lang.as("删除"));
                    html.print(url);
                }
            });
            // On phones the columns are regrouped into three lines: number, amount and actions
            // first, then date and coins, then status and remark.
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col2, opera);
                grid.addLine().addItem(col1, col3).setTable(true);
                grid.addLine().addItem(col4, col5).setTable(true);
            }

            jspPage.add("grid", grid);

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("查询缴费记录及缴费登记"));

            // Messages left by append or delete are shown once and then cleared. Otherwise every
            // later visit to this list would repeat the same notice.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                // 显示过了就取消
                buff.setValue("msg", "");
            }

        }

        return jspPage;
    }


    /**
     * Shows an empty payment form for the account held in the shared buffer and, when the form is
     * submitted, creates the record.
     */
    public IPage append() throws DataException {
        UICustomPage jspPage = new UICustomPage(this);
        // Shares the list page's buffer, so the corpNo chosen there is available here, and the
        // success message written below is shown by list after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmInsteadPay.list")) {
            String corpNo = jspPage.getValue(buff, "corpNo");

            // 顶部菜单
            UIHeader header = jspPage.getHeader();
            header.addLeftMenu("TFrmInsteadPay", Lang.as("缴费登记"));
            header.addLeftMenu(String.format("TFrmInsteadPay.list?corpNo=%s", corpNo), String.format(Lang.as("【%s】缴费登记明细"), ourInfoList.getShortName(corpNo)));
            header.setPageTitle(Lang.as("新增缴费"));

            // 生成缴费信息表单
            UIFormVertical form = new UIFormVertical(jspPage.getContent());
            form.setId("search");
            form.setAction("TFrmInsteadPay.append");
            // 调用后台服务后处理
            ApiCharge api = CspServer.target(ApiCharge.class);
            // QueryCharge supplies the account's balance. If it fails, the form is not built at
            // all.
            DataSet ds1 = api.QueryCharge(this, DataRow.of("CorpNo_", corpNo));
            if (ds1.isFail()) {
                jspPage.setMessage(ds1.message());
                return jspPage;
            }
            // 应缴金额
            AbstractField fdEndAmount = new StringField(form, Lang.as("应缴金额"), "EndAmount_").setReadonly(true);
            // The balance is shown negated as the amount owed. For example, an EndAmount_ of -150
            // is displayed as 150, and a positive balance of 20 shows as -20.
            form.current().setValue(fdEndAmount.getField(), -ds1.getDouble("EndAmount_"));

            // 缴费日期
            DateField fdPayDate = new DateField(form, Lang.as("缴费日期"), "PayDate_");
            fdPayDate.setPlaceholder("yyyy-MM-dd");
            fdPayDate.setPattern("\\d{4}-\\d{2}-\\d{2}");
            // The payment date defaults to today, so the user only edits it for back-dated
            // payments.
            form.current().setValue(fdPayDate.getField(), new FastDate());

            // 缴费金额
            AbstractField fdPayMoney = new StringField(form, Lang.as("缴费金额"), "PayMoney_");
            fdPayMoney.setAutofocus(true);

            // 兑换藤币
            AbstractField fdPayTcoin = new StringField(form, Lang.as("兑换藤币"), "PayTcoin_");

            // 支付方式
            OptionField fdPayType = new OptionField(form, Lang.as("缴费方式"), "PayType_");
            // Keys of the pay-type map become the stored option values, and the map's values
            // become the visible labels.
            for (String key : TypeSet.getPayType().keySet()) {
                fdPayType.put(key, TypeSet.getPayType().get(key));
            }

            // 备注信息
            AbstractField fdRemark = new StringField(form, Lang.as("备注信息"), "Remark_");

            // 自动缴费时以藤币抵扣应缴金额
            if (Boolean.parseBoolean(getRequest().getParameter("autoPayment"))) {
                form.current().setValue(fdPayMoney.getField(), 0);
                // 判断金额
                if (-ds1.getDouble("EndAmount_") > 0) {
                    form.current().setValue(fdPayTcoin.getField(), -ds1.getDouble("EndAmount_"));
                } else {
                    form.current().setValue(fdPayTcoin.getField(), 0);
                }
            }

            // 工具栏
            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
            // 生成左侧提示信息
            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("尊敬的客户，请仔细填写缴费信息，一经审核后，不可修改与删除，请注意复核！"));

            // 点保存时才触发
            if (form.readAll() != null) {
                // The pattern allows an optional sign, digits and an optional fraction. "12.50",
                // "+3" and "-3" pass. An empty field, ".5" and "1,000" are rejected before any
                // service call.
                if (!fdPayMoney.getString().matches("^(\\-|\\+)?\\d+(\\.\\d+)?$")) {
                    jspPage.setMessage(Lang.as("缴费金额填写有误，请核对后在保存"));
                    return jspPage;
                }
                if (!fdPayTcoin.getString().matches("^(\\-|\\+)?\\d+(\\.\\d+)?$")) {
                    jspPage.setMessage(Lang.as("兑换藤币填写有误，请核对后在保存"));
                    return jspPage;
                }
                DataRow head = new DataRow();
                head.setValue("CorpNo_", corpNo);
                head.setValue("PayDate_", fdPayDate.getDate());
                head.setValue("PayProject_", 0);
                head.setValue("PayMoney_", fdPayMoney.getString());
                head.setValue("PayType_", fdPayType.getString());
                head.setValue("PayTcoin_", fdPayTcoin.getString());
                head.setValue("Remark_", fdRemark.getString());
                // The amounts are sent as the checked strings, not as parsed numbers.
                DataSet svr = api.Append(this, head);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.message());
                } else {
                    // On success the message is parked in the buffer and the browser is redirected
                    // to list, which shows it once. On failure the form stays filled in with the
                    // service's message.
                    buff.setValue("msg", Lang.as("缴费登记成功！"));
                    return new RedirectPage(this).setUrl("TFrmInsteadPay.list");
                }
            }
        }

        return jspPage;
    }


    /**
     * Edits one payment record identified by the uid and corpNo request parameters. Both are taken
     * straight from the request, not from the buffer.
     */
    public IPage modify() throws DataException {
        UICustomPage jspPage = new UICustomPage(this);
        // 顶部菜单
        UIHeader header = jspPage.getHeader();
        String uid = getRequest().getParameter("uid");
        String corpNo = getRequest().getParameter("corpNo");
        header.addLeftMenu("TFrmInsteadPay", Lang.as("缴费登记"));
        header.addLeftMenu(String.format("TFrmInsteadPay.list?corpNo=%s", corpNo), String.format(Lang.as("【%s】缴费登记明细"), ourInfoList.getShortName(corpNo)));
        header.setPageTitle(Lang.as("修改缴费记录"));
        //生成缴费信息表单
        UIFormVertical form = new UIFormVertical(jspPage.getContent());
        form.setId("search");
        // The form posts back to itself with uid and corpNo in the query string. Without them a
        // save would lose which record to update.
        form.setAction(String.format("TFrmInsteadPay.modify?uid=%s&corpNo=%s", uid, corpNo));
        // 调用后台服务后处理
        ApiCharge api = CspServer.target(ApiCharge.class);
        DataSet ds1 = api.QueryCharge(this, DataRow.of("CorpNo_", corpNo));
        if (ds1.isFail()) {
            jspPage.setMessage(ds1.message());
            return jspPage;
        }
        // Looks up the single record by UID_ and copies its current row into the form row before
        // the fields are created, so the fields open showing the stored values.
        DataSet svr3 = api.SearchPay(this, DataRow.of("UID_", uid));
        if (svr3.isFail()) {
            jspPage.setMessage(svr3.message());
            return jspPage;
        } else {
            form.current().copyValues(svr3.current());
        }
        // 应缴金额
        AbstractField fdEndAmount = new StringField(form, Lang.as("应缴金额"), "EndAmount_").setReadonly(true);
        // Same negation as in append: the balance is displayed as the amount owed.
        form.current().setValue(fdEndAmount.getField(), -ds1.getDouble("EndAmount_"));
        // 代缴日期
        DateField fdPayDate = new DateField(form, Lang.as("代缴日期"), "PayDate_");
        fdPayDate.setPlaceholder("yyyy-MM-dd");
        fdPayDate.setPattern("\\d{4}-\\d{2}-\\d{2}");
        // 付款金额
        AbstractField fdPayMoney = new StringField(form, Lang.as("缴费金额"), "PayMoney_");
        fdPayMoney.setAutofocus(true);
        // 兑换藤币
        AbstractField fdPayTcoin = new StringField(form, Lang.as("兑换藤币"), "PayTcoin_");
        // 支付方式
        OptionField fdPayMethod = new OptionField(form, Lang.as("缴费方式"), "PayType_");
        for (String key : TypeSet.getPayType().keySet()) {
            fdPayMethod.put(key, TypeSet.getPayType().get(key));
        }
        // 其它
        AbstractField fdRemark = new StringField(form, Lang.as("备注信息"), "Remark_");

        MyOss myOss = new MyOss(this);
        // Attachments are listed under the concatenation of corpNo and uid. This is the same key
        // that the upload link below sends as tbNo.
        DataSet partFile = myOss.getFileLinkList(corpNo + uid, true);
        TBFileShowUtils tbFileShowUtils = new TBFileShowUtils(this, jspPage, this.getClass().getSimpleName());
        tbFileShowUtils.fileShow(getClient().isPhone(), partFile);

        // 工具栏
        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
        // 生成左侧提示信息
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("尊敬的客户，请仔细填写缴费信息，一经审核后，不可修改与删除，请注意复核！"));
        UISheetUrl section2 = new UISheetUrl(jspPage.getToolBar());
        // The upload link passes corpNo + uid as tbNo. uploadFile later splits it back, taking the
        // first six characters as the account code.
        section2.addUrl().setName(Lang.as("上传附件"))
                .setSite("TFrmInsteadPay.uploadFile")
                .putParam("tbNo", corpNo + uid)
                .putParam("status", "0");
        // 点保存时才触发
        if (form.readAll() != null) {
            // The same amount checks as append. The record keeps its UID_, and no PayProject_ is
            // sent on update.
            if (!fdPayMoney.getString().matches("^(\\-|\\+)?\\d+(\\.\\d+)?$")) {
                jspPage.setMessage(Lang.as("缴费金额填写有误，请核对后在保存"));
                return jspPage;
            }
            if (!fdPayTcoin.getString().matches("^(\\-|\\+)?\\d+(\\.\\d+)?$")) {
                jspPage.setMessage(Lang.as("兑换藤币填写有误，请核对后在保存"));
                return jspPage;
            }
            DataRow head = new DataRow();
            head.setValue("UID_", uid);
            head.setValue("CorpNo_", corpNo);
            head.setValue("PayMoney_", fdPayMoney.getString());
            head.setValue("PayDate_", fdPayDate.getDate());
            head.setValue("PayType_", fdPayMethod.getString());
            head.setValue("PayTcoin_", fdPayTcoin.getString());
            head.setValue("Remark_", fdRemark.getString());
            DataSet svr = api.Modify(this, head);
            if (svr.isFail()) {
                // Unlike append, the page stays where it is after a save and shows the result
                // inline instead of redirecting.
                jspPage.setMessage(svr.message());
            } else {
                jspPage.setMessage(Lang.as("修改成功！"));
            }
        }
        return jspPage;
    }

    /**
     * Removes one payment record and always ends by redirecting to list, passing the outcome
     * through the shared buffer's "msg" entry.
     */
    public IPage delete() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmInsteadPay.list")) {
            String uid = getRequest().getParameter("uid");
            String corpNo = getRequest().getParameter("corpNo");
            // A missing or empty uid never reaches the service. The user is sent back to list with
            // an explanatory message.
            if (uid == null || "".equals(uid)) {
                buff.setValue("msg", Lang.as("uid不允许为空"));
                return new RedirectPage(this).setUrl("TFrmInsteadPay.list");
            }
            // 后台服务
            ApiCharge api = CspServer.target(ApiCharge.class);
            // The service gets both UID_ and CorpNo_, even though corpNo may be null when the
            // parameter is absent.
            DataSet svr = api.Delete(this, DataRow.of("UID_", uid, "CorpNo_", corpNo));
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("删除成功！"));
            }
            return new RedirectPage(this).setUrl("TFrmInsteadPay.list");
        }
    }

    /**
     * Opens the attachment page for one payment record, with a breadcrumb trail leading back to
     * that record's modify page.
     */
    public IPage uploadFile() throws DataException {
        // tbNo 由帐套（前6位）与 uid 拼接而成
        String tbNo = getRequest().getParameter("tbNo");
        // tbNo must be at least six characters long, or substring throws. For example, "123456789"
        // splits into corpNo "123456" and uid "789".
        String corpNo = tbNo.substring(0, 6);
        String uid = tbNo.substring(6);
        FrmUploadAnnex build = Application.getBean(this, FrmUploadAnnex.class);
        build.addMenuPath("admin", Lang.as("后台管理"));
        build.addMenuPath("TFrmInsteadPay", Lang.as("缴费登记"));
        build.addMenuPath(String.format("TFrmInsteadPay.list?corpNo=%s", corpNo), String.format(Lang.as("【%s】缴费登记明细"), ourInfoList.getShortName(corpNo)));
        build.addMenuPath(String.format("TFrmInsteadPay.modify?corpNo=%s&uid=%s", corpNo, uid), Lang.as("修改缴费记录"));
        // The form id ties attachments to this form. upload and deleteFile set the same id so all
        // three work on one set of files.
        build.setFormId("TFrmInsteadPay");
        build.setPhotograph(false);
        return build.execute();
    }

    /**
     * Accepts posted files through FrmUploadAnnex. This can throw IOException or
     * FileUploadException if the upload cannot be read.
     */
    public IPage upload() throws IOException, FileUploadException {
        FrmUploadAnnex build = Application.getBean(this, FrmUploadAnnex.class);
        build.setFormId("TFrmInsteadPay");
        return build.upload();
    }

    /**
     * Delegates file removal to FrmUploadAnnex under this form's id.
     */
    public IPage deleteFile() {
        FrmUploadAnnex build = Application.getBean(this, FrmUploadAnnex.class);
        build.setFormId("TFrmInsteadPay");
        return build.deleteFile();
    }

    /**
     * Hands every function id to the base class's default dispatch, which selects among the
     * request methods above.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}

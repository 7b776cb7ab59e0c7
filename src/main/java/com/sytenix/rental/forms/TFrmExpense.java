/*
 * Lets staff record consumption charges against company accounts, and lets them list, edit and
 * delete those charges. The execute method lists companies through ApiCharge.Standard and links
 * each one to list with its corpNo. The list method searches a company's charges by date range and
 * status through ExpenseSearch. The append and modify methods send form rows to ExpenseAppend and
 * ExpenseModify, and delete calls ExpenseDelete and redirects back to list. The delete and list
 * methods share the MemoryBuffer keyed "TFrmExpense.list": delete leaves a result message under
 * "msg", and list shows it once and then clears it.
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
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ButtonField;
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
import cn.cerc.ui.ssr.form.VuiForm;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.csp.api.ApiCharge;
import site.diteng.csp.api.CspServer;

/**
 * Spring prototype scope creates a new instance of this form each time the bean is requested.
 */
@Webform(module = "McPlatformRental", name = "帐套消费登记", group = MenuGroupEnum.日常操作)
@Permission("service.book.manage")
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2024-04-10")
public class TFrmExpense extends CustomForm {
    /**
     * Used only in list, to turn the company number into the short name shown in the search form.
     */
    @Autowired
    private OurInfoList ourInfoList;
    /**
     * Supplies the icon URLs drawn beside the effective and voided statuses in the list grid.
     */
    @Autowired
    private ImageConfig imageConfig;

    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        // The buffer is keyed by user code and form name, so each user's search text is kept
        // separately, and try-with-resources closes it before the page is returned.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmExpense")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action(getClass().getSimpleName());
            search.dataRow(new DataRow());
            search.strict(false);
            search.addBlock(search.defaultStyle().getSearchTextButton().field("SearchText_").autofocus(true));
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit", "search");

            // The search row, holding SearchText_, is the whole query, and a failed call shows
            // only the error message with no grid.
            DataSet dataOut = CspServer.target(ApiCharge.class).Standard(this, search.dataRow());
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            // Phone clients get a card layout and other clients get a grid, but both link each
            // company to TFrmExpense.list with its CorpNo_ as the corpNo parameter.
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();

                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(chunkStyle.getIt());
                block1.slot1(chunkStyle.getString(Lang.as("公司简称"), "ShortName_").hideTitle(true));
                // The URL is built from the CorpNo_ of dataOut's current row at the moment the
                // lambda runs.
                block1.slot2(chunkStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("TFrmExpense.list");
                    url.putParam("corpNo", dataOut.getString("CorpNo_"));
                    return url.getUrl();
                }).text(Lang.as("消费登记")));

                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                // The status texts are the values of TypeSet.getCorpNoStatus(), in that map's
                // iteration order.
                block2.slot0(chunkStyle.getRowNumber(Lang.as("帐套状态"), "Status_")
                        .toList(TypeSet.getCorpNoStatus().values().toArray(new String[0])));
            } else {
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("公司简称"), "ShortName_", 8).setShortName("");
                RadioField col3 = new RadioField(grid, Lang.as("帐套状态"), "Status_", 4);
                col3.add(TypeSet.getCorpNoStatus().values().toArray(new String[0]));

                OperaField opera = new OperaField(grid);
                opera.setWidth(3);
                opera.setShortName("");
                opera.setValue(Lang.as("消费登记"));
                opera.createUrl((record, url) -> {
                    url.setSite("TFrmExpense.list");
                    url.putParam("corpNo", record.getString("CorpNo_"));
                });
            }

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp sction = new UISheetHelp(toolbar);
            sction.addLine(Lang.as("消费登记"));

            return jspPage;
        }

    }


    /**
     * 帐套消费登记列表
     */
    public IPage list() throws DataException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmExpense", Lang.as("消费登记"));
        header.setPageTitle(Lang.as("消费登记列表"));
        UIFooter footer = jspPage.getFooter();

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmExpense.list")) {
            // The delete redirect carries no corpNo parameter, so on that path the company number
            // has to come from buff.
            String corpNo = jspPage.getValue(buff, "corpNo");
            // The corpNo goes through urlParam so that a null becomes empty and reserved
            // characters are percent-encoded in the append link.
            footer.addButton(Lang.as("新增消费"), String.format("TFrmExpense.append?corpNo=%s", urlParam(corpNo)));

            // 查询条件
            UIFormHorizontal search = jspPage.createSearch(buff);
            new StringField(search, Lang.as("企业简称"), "ShortName_").setReadonly(true);
            search.current().setValue("ShortName_", ourInfoList.getShortName(corpNo));

            DateField fdDateFrom = new DateField(search, Lang.as("消费起始"), "TBDate_From");
            fdDateFrom.setPlaceholder("yyyy-MM-dd");
            fdDateFrom.setPattern("\\d{4}-\\d{2}-\\d{2}");
            // Both dates default to today and are set before readAll, so values that were
            // submitted or buffered can replace these defaults.
            search.current().setValue(fdDateFrom.getField(), new FastDate());

            DateField fdDateTo = new DateField(search, Lang.as("消费截止"), "TBDate_To");
            fdDateTo.setPlaceholder("yyyy-MM-dd");
            fdDateTo.setPattern("\\d{4}-\\d{2}-\\d{2}");
            search.current().setValue(fdDateTo.getField(), new FastDate());

            OptionField fdStatus = new OptionField(search, Lang.as("当前状态"), "Status_");
            // An empty key is the "all statuses" choice, while 0, 1 and 2 filter on the pending,
            // effective and voided states.
            fdStatus.put("", Lang.as("所有状态"));
            fdStatus.put("0", Lang.as("待审核"));
            fdStatus.put("1", Lang.as("已生效"));
            fdStatus.put("2", Lang.as("已作废"));

            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();

            // 呼叫後台服務取資料
            DataRow dataIn = new DataRow();
            // Every search field is copied, read-only ShortName_ included, and CorpNo_ is then
            // added so the search covers only this company.
            dataIn.copyValues(search.current());
            dataIn.setValue("CorpNo_", corpNo);
            DataSet dataOut = CspServer.target(ApiCharge.class).ExpenseSearch(this, dataIn);
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            ItField it = new ItField(grid);
            AbstractField col1 = new DateField(grid, Lang.as("消费日期"), "ExpenseDate_");
            AbstractField col2 = new StringField(grid, Lang.as("公司简称"), "ShortName_", 8).setShortName("");
            RadioField col3 = new RadioField(grid, Lang.as("消费项目"), "ExpenseProject_", 6);
            col3.add(TypeSet.getExpenseProject().values().toArray(new String[0]));
            AbstractField col4 = new DoubleField(grid, Lang.as("消费金额"), "ExpenseTcoin_", 4).setFormat("0.##");
            RadioField col6 = new RadioField(grid, Lang.as("当前状态"), "Status_", 4);
            // The labels follow the same 0, 1, 2 order as the status filter options, and the last
            // two carry an icon.
            col6.add(
                    Lang.as("待审核"),
                    String.format("<img src='%s'> %s", imageConfig.SURE_STATUS(), Lang.as("已生效")),
                    String.format("<img src='%s'> %s", imageConfig.CANCLE_STATUS(), Lang.as("已作废"))
            );
            AbstractField col5 = new StringField(grid, Lang.as("备注"), "Remark_", 6);
            AbstractField col7 = new StringField(grid, Lang.as("登记人员"), "AppName_", 6);
            AbstractField col8 = new StringField(grid, Lang.as("修改人员"), "UpdateName_", 6);

            OperaField opera = new OperaField(grid);
            opera.setWidth(5);
            opera.setShortName("");
            // Only pending records with Status_ 0 get modify and delete links. The delete confirm
            // text is passed through jsText because it sits inside a single-quoted JavaScript
            // string within a double-quoted onclick attribute.
            opera.createText((record, html) -> {
                // The amount is formatted with "0.##", so 12.5 prints as "12.5" and 3.0 prints as
                // "3".
                String msg1 = String.format(Lang.as("%s登记【%s】在【%s】中消费了【%s藤币】"), record.getFastDate("ExpenseDate_"), record.getString("ShortName_"), col3.getText(), Utils.formatFloat("0.##", record.getDouble("ExpenseTcoin_")));
                if (record.getInt("Status_") == 0) {
                    html.print("<a href='TFrmExpense.modify?corpNo=%s&uid=%s'>%s</a> | ", urlParam(record.getString("CorpNo_")), record.getInt("UID_"), Lang.as("修改"));
                    html.print("<a href='TFrmExpense.delete?corpNo=%s&uid=%s' ", urlParam(record.getString("CorpNo_")), record.getInt("UID_"));
                    html.print("onclick=\"return confirm('%s,%s');\">%s</a>", jsText(msg1), jsText(Lang.as("是否删除该记录？")), Lang.as("删除"));
                }
            });

            // Only phones get these grouped lines, and the desktop grid keeps the order in which
            // the columns were created.
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col2, opera);
                grid.addLine().addItem(col1, col6).setTable(true);
                grid.addLine().addItem(col3, col4).setTable(true);
                grid.addLine().addItem(col7, col8).setTable(true);
                grid.addLine().addItem(col5).setTable(true);
            }

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("消费登记列表"));

            // This message is set by delete before its redirect, and clearing it stops a page
            // refresh from showing it again.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * 新增消费记录
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmExpense", Lang.as("消费登记"));
        header.addLeftMenu("TFrmExpense.list", Lang.as("消费登记列表"));
        header.setPageTitle(Lang.as("新增消费"));

        // The company number comes only from the request here, and it is shown read-only and sent
        // back with the form.
        String corpNo = getRequest().getParameter("corpNo");

        UIFormVertical form = jspPage.createForm();
        UIFooter footer = jspPage.getFooter();
        // A save is acted on below only when the request's opera parameter equals "append", the
        // same string that is passed here.
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));
        form.setAction("TFrmExpense.append");

        new StringField(form, Lang.as("公司别"), "CorpNo_").setReadonly(true);
        form.current().setValue("CorpNo_", corpNo);

        OptionField col1 = new OptionField(form, Lang.as("消费项目"), "ExpenseProject_");
        // One option is added for each entry of the expense project map, with the map key as the
        // submitted value.
        for (String key : TypeSet.getExpenseProject().keySet()) {
            col1.put(key, TypeSet.getExpenseProject().get(key));
        }

        AbstractField col2 = new StringField(form, Lang.as("消费金额"), "ExpenseTcoin_");
        col2.setRequired(true).setPlaceholder(Lang.as("不能为空（币种：藤币）"));

        new StringField(form, Lang.as("备注"), "Remark_");
        form.readAll();

        String submit = getRequest().getParameter("opera");
        if ((submit != null) && "append".equals(submit)) {
            // An amount that is empty after readAll stops the save before any service call.
            if ("".equals(col2.getString())) {
                jspPage.setMessage(Lang.as("消费金额不允许为空！"));
                return jspPage;
            }

            // The form row goes out as it is, holding CorpNo_, ExpenseProject_, ExpenseTcoin_ and
            // Remark_. After a successful save the entered values stay on the page.
            DataSet svr = CspServer.target(ApiCharge.class).ExpenseAppend(this, form.current());
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            jspPage.setMessage(Lang.as("保存成功！"));
        }

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp sction = new UISheetHelp(toolbar);
        sction.addLine(Lang.as("请按要求填写"));
        sction.addLine(Lang.as("消费金额币种为藤币"));
        return jspPage;
    }

    /**
     * 修改消费记录
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmExpense", Lang.as("消费登记"));
        header.addLeftMenu("TFrmExpense.list", Lang.as("消费登记列表"));
        header.setPageTitle(Lang.as("修改消费"));

        String corpNo = getRequest().getParameter("corpNo");
        // UID_ is taken as the raw request string and is used both to save the record and to
        // reload it.
        String uid = getRequest().getParameter("uid");

        UIFormVertical form = jspPage.createForm();
        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));

        new StringField(form, Lang.as("公司别"), "CorpNo_").setReadonly(true);
        form.current().setValue("CorpNo_", corpNo);

        OptionField col1 = new OptionField(form, Lang.as("消费项目"), "ExpenseProject_");
        for (String key : TypeSet.getExpenseProject().keySet()) {
            col1.put(key, TypeSet.getExpenseProject().get(key));
        }

        AbstractField col2 = new DoubleField(form, Lang.as("消费金额"), "ExpenseTcoin_").setFormat("0.##");
        col2.setRequired(true).setPlaceholder(Lang.as("不能为空（币种：藤币）"));

        new StringField(form, Lang.as("备注"), "Remark_");
        form.readAll();

        String submit = getRequest().getParameter("opera");
        // The save branch runs only when opera equals "modify", the value given to the footer's
        // submitForm call.
        if ((submit != null) && "modify".equals(submit)) {
            if ("".equals(col2.getString())) {
                jspPage.setMessage(Lang.as("消费金额不允许为空！"));
                return jspPage;
            }

            // A copy of the form row is sent with UID_ added, so the service knows which record to
            // change.
            DataRow dataIn = new DataRow();
            dataIn.copyValues(form.current());
            dataIn.setValue("UID_", uid);
            DataSet svr = CspServer.target(ApiCharge.class).ExpenseModify(this, dataIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            jspPage.setMessage(Lang.as("保存成功！"));
        }

        // 呼叫後台服務取資料
        DataSet svr = CspServer.target(ApiCharge.class).ExpenseSearch(this, DataRow.of("UID_", uid));
        if (svr.isFail()) {
            jspPage.setMessage(svr.message());
            return jspPage;
        }

        // The form is filled from the first returned row, and readAll then runs again over that
        // record.
        form.setRecord(svr.current());
        form.readAll();

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp sction = new UISheetHelp(toolbar);
        sction.addLine(Lang.as("请按要求填写"));
        sction.addLine(Lang.as("消费金额币种为藤币"));
        return jspPage;
    }

    public IPage delete() {
        // This uses the same buffer key as list, so the message written here is the one list shows
        // after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmExpense.list")) {
            String uid = getRequest().getParameter("uid");
            String corpNo = getRequest().getParameter("corpNo");

            // Both the record id and the company number are sent, and success or failure only
            // changes the message left for list.
            DataSet svr = CspServer.target(ApiCharge.class).ExpenseDelete(this, DataRow.of("UID_", uid, "CorpNo_", corpNo));
            if (svr.isFail())
                buff.setValue("msg", svr.message());
            else
                buff.setValue("msg", Lang.as("删除成功！"));
        }
        // The redirect has no corpNo, so list reads the company number from its buffer.
        return new RedirectPage(this, "TFrmExpense.list");
    }

    /**
     * Hands the function id to the base form's default dispatch.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    /**
     * Returns an empty string for null, and otherwise applies UTF-8 form encoding, so "A B&C"
     * becomes "A+B%26C".
     */
    private static String urlParam(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String jsText(String value) {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029')
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }

}

/*
 * Lists applications to delete a company's system data, lets the user filter them, and lets them
 * confirm or void a pending application. execute builds the search form over a per-user memory
 * buffer, sends the filter row to the remote data-delete service and renders the returned rows as
 * a grid of tick columns. delete and invalid each call the same service for one application
 * number, store the outcome text under "msg" in that same buffer and redirect to the list. execute
 * then shows that message once and clears it. Values placed into the delete link's JavaScript call
 * are escaped first by jsString.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.VuiForm;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.CorpDateDeleteEntity;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.csp.api.ApiSystemDataDelete;
import site.diteng.csp.api.CspServer;

@Webform(module = "admin", name = "系统数据删除申请", group = MenuGroupEnum.其它工具)
@Permission("service.data.manage")
@Component
@Scope("prototype")
@LastModified(name = "李明", date = "2024-01-30")
public class FrmCusDataDeleteApply extends CustomForm {
    /**
     * Supplies the image URL that every tick column prints when its deletion flag is true.
     */
    @Autowired
    private ImageConfig imageConfig;

    @Override
    public IPage execute() throws Exception {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        UIToolbar toolbar = page.getToolBar(this);
        header.setPageTitle(Lang.as("系统数据删除申请"));
        page.addScriptFile("js/FrmCusDataDeleteApply.js");

        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("删除所有单据：删除所有的单据记录，包括所有的采购单、订货单、入出库单据等"));
        section.addLine(Lang.as("删除所有商品：删除所有的商品基本资料，包括商品资料等相关资料"));
        section.addLine(Lang.as("删除所有财务：删除财务相关基本资料，主要是会计科目等资料"));
        section.addLine(Lang.as("删除所有供应商：删除所有的供应商基本资料，包括联系人等资料"));
        section.addLine(Lang.as("删除所有客户：删除所有的客户基本资料，包括联系人等资料"));
        section.addLine(Lang.as("删除所有其他：删除所有的其他资料，恢复到系统初始化状态"));
        
        // The buffer is keyed by user code and this form's name, so delete and invalid write to
        // the same storage that execute reads "msg" from. Try-with-resources closes it on every
        // exit path, including exceptions.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmCusDataDeleteApply")) {
            // 查询相关
            var search = new VuiForm(page.getContent());
            search.buffer(buff).dataRow(new DataRow()).strict(false);

            // Phones get one template id and default-hidden display for the status filter. Every
            // other client gets the "_pc" template and selectable display.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            var formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    formStyle.getString(Lang.as("公司别"), "CorpNo_").autofocus(true)));

            search.addBlock(formStyle.getDateRange(Lang.as("日期范围"), "Start_Date", "End_Date")
                    .placeholder("yyyy-MM-dd").pattern("\\d{4}-\\d{2}-\\d{2}"));
            // The defaults cover the first day of the current month through today. For example, on
            // the 20th the range runs from the 1st to the 20th.
            search.dataRow().setValue("Start_Date", new Datetime().toMonthBof().getDate());
            search.dataRow().setValue("End_Date", new FastDate());

            // Keys are enum ordinals written as strings, so the submitted Status_ value is an
            // ordinal that matches the default set below. The LinkedHashMap keeps the options in
            // enum declaration order.
            LinkedHashMap<String, String> deleteStatuMap = new LinkedHashMap<>();
            for (CorpDateDeleteEntity.DeleteStatusEnum item : CorpDateDeleteEntity.DeleteStatusEnum.values()) {
                deleteStatuMap.put(item.ordinal() + "", item.name());
            }
            Map<String, String> deleteMap = Lang.get(CorpDateDeleteEntity.DeleteStatusEnum.class, deleteStatuMap);
            search.addBlock(formStyle.getString(Lang.as("删除状态"), "Status_").toMap(deleteMap)).display(display);
            // This default makes a first visit list only pending (未删除) applications. It is set
            // before loadConfig and readAll, so buffered or submitted values can replace it.
            search.dataRow().setValue("Status_", CorpDateDeleteEntity.DeleteStatusEnum.未删除.ordinal());

            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            DataRow headIn = search.dataRow();
            ApiSystemDataDelete api = CspServer.target(ApiSystemDataDelete.class);
            // headIn carries CorpNo_, Start_Date, End_Date and Status_ to the remote search. The
            // DataSet it returns is bound to the grid without further filtering.
            DataSet dataOut = api.search(this, headIn);

            DataGrid grid = page.createGrid(page.getContent(), dataOut);
            ItField it = new ItField(grid);
            StringField col1 = new StringField(grid, Lang.as("公司别"), "CorpNo_", 4);
            StringField col2 = new StringField(grid, Lang.as("公司简称"), "ShortName_", 4);
            col2.setShortName("");
            // A column like this prints the tick image when the boolean field is true and prints
            // nothing otherwise. The same pattern repeats for the following flag columns.
            AbstractField col3 = new StringField(grid, Lang.as("删除所有单据"), "ChkTran_", 4).setAlign("center")
                    .createText((record, html) -> {
                        if (record.getBoolean("ChkTran_"))
                            html.print("<img src='%s' style='width:2rem;'/>", this.imageConfig.jayun_ScanSuc());
                        else
                            html.print("");
                    });
            StringField col4 = new StringField(grid, Lang.as("删除单据日期"), "TranDate_", 4);
            AbstractField col5 = new StringField(grid, Lang.as("删除所有商品"), "ChkPart_", 4).setAlign("center")
                    .createText((record, html) -> {
                        if (record.getBoolean("ChkPart_"))
                            html.print("<img src='%s' style='width:2rem;'/>", this.imageConfig.jayun_ScanSuc());
                        else
                            html.print("");
                    });
            AbstractField col6 = new StringField(grid, Lang.as("删除所有财务"), "ChkAC_", 4).setAlign("center")
                    .createText((record, html) -> {
                        if (record.getBoolean("ChkAC_"))
                            html.print("<img src='%s' style='width:2rem;'/>", this.imageConfig.jayun_ScanSuc());
                        else
                            html.print("");
                    });
            AbstractField col7 = new StringField(grid, Lang.as("删除所有供应商"), "ChkSup_", 4).setAlign("center")
                    .createText((record, html) -> {
                        if (record.getBoolean("ChkSup_"))
                            html.print("<img src='%s' style='width:2rem;'/>", this.imageConfig.jayun_ScanSuc());
                        else
                            html.print("");
                    });
            AbstractField col8 = new StringField(grid, Lang.as("删除所有客户"), "ChkCus_", 4).setAlign("center")
                    .createText((record, html) -> {
                        if (record.getBoolean("ChkCus_"))
                            html.print("<img src='%s' style='width:2rem;'/>", this.imageConfig.jayun_ScanSuc());
                        else
                            html.print("");
                    });
            AbstractField col9 = new StringField(grid, Lang.as("删除所有其他"), "ChkOther_", 4).setAlign("center")
                    .createText((record, html) -> {
                        if (record.getBoolean("ChkOther_"))
                            html.print("<img src='%s' style='width:2rem;'/>", this.imageConfig.jayun_ScanSuc());
                        else
                            html.print("");
                    });

            // These three columns read fields without the trailing underscore (ChkCaptain,
            // ChkDriver, ChkCar), unlike the columns above.
            AbstractField col16 = new StringField(grid, Lang.as("删除所有车队长"), "ChkCaptain", 4).setAlign("center")
                    .createText((record, html) -> {
                        if (record.getBoolean("ChkCaptain"))
                            html.print("<img src='%s' style='width:2rem;'/>", this.imageConfig.jayun_ScanSuc());
                        else
                            html.print("");
                    });

            AbstractField col17 = new StringField(grid, Lang.as("删除所有司机"), "ChkDriver", 4).setAlign("center")
                    .createText((record, html) -> {
                        if (record.getBoolean("ChkDriver"))
                            html.print("<img src='%s' style='width:2rem;'/>", this.imageConfig.jayun_ScanSuc());
                        else
                            html.print("");
                    });

            AbstractField col18 = new StringField(grid, Lang.as("删除所有车辆"), "ChkCar", 4).setAlign("center")
                    .createText((record, html) -> {
                        if (record.getBoolean("ChkCar"))
                            html.print("<img src='%s' style='width:2rem;'/>", this.imageConfig.jayun_ScanSuc());
                        else
                            html.print("");
                    });
            RadioField col10 = new RadioField(grid, Lang.as("删除状态"), "Status_", 4);
            col10.add(CorpDateDeleteEntity.DeleteStatusEnum.values());
            StringField col11 = new StringField(grid, Lang.as("申请删除帐号"), "AppUser_", 4);
            DateField col12 = new DateField(grid, Lang.as("申请删除时间"), "AppDate_");
            OperaField isDelete = null;
            OperaField isCancel = null;
            StringField col13 = null;
            DateField col14 = null;
            // The pending filter decides which columns exist. Pending rows get delete and void
            // links. Other statuses get executor account and time columns instead. The variables
            // for whichever branch does not run stay null.
            if (headIn.getEnum("Status_", CorpDateDeleteEntity.DeleteStatusEnum.class) == CorpDateDeleteEntity.DeleteStatusEnum.未删除) {
                isDelete = new OperaField(grid);
                // The link calls the page script deleteData with a "ShortName(CorpNo)" label and
                // the application number. Each value goes through jsString so quotes or other
                // punctuation in the data cannot end the single-quoted JavaScript literal early.
                isDelete.setValue(Lang.as("删除")).createUrl((record, url) -> url.setSite(String.format(
                        "javascript:deleteData('%s(%s)','%s')", jsString(record.getString("ShortName_")),
                        jsString(record.getString("CorpNo_")), jsString(record.getString("DeleteNo_")))));
                //作废
                isCancel = new OperaField(grid);
                // Voiding is a plain link to the invalid route, with the application number passed
                // as the deleteNo parameter.
                isCancel.setValue(Lang.as("作废")).createUrl((record, url) -> {
                    url.setSite("FrmCusDataDeleteApply.invalid");
                    url.putParam("deleteNo", record.getString("DeleteNo_"));
                });
            } else {
                col13 = new StringField(grid, Lang.as("执行帐号"), "UpdateUser_", 4);
                col14 = new DateField(grid, Lang.as("执行时间"), "UpdateDate_");
            }

            // A multi-line layout is built only for phones. Other clients receive no addLine calls
            // here and keep the grid's own arrangement of the created columns.
            if (this.getClient().isPhone()) {
                // 手机版
                grid.addLine().addItem(it,col2,isDelete,isCancel);
                grid.addLine().addItem(col1, col10).setTable(true);
                grid.addLine().addItem(col3, col4).setTable(true);
                grid.addLine().addItem(col5, col6).setTable(true);
                grid.addLine().addItem(col7, col8).setTable(true);
                grid.addLine().addItem(col9, col16).setTable(true);
                grid.addLine().addItem(col17, col18).setTable(true);
                grid.addLine().addItem(col11, col12).setTable(true);
                // col13 and col14 are only created when the status is not pending. This check
                // mirrors the earlier one so the line is added only when those columns exist.
                if (headIn.getEnum("Status_", CorpDateDeleteEntity.DeleteStatusEnum.class) != CorpDateDeleteEntity.DeleteStatusEnum.未删除) {
                    grid.addLine().addItem(col13, col14).setTable(true);
                }
            } 
            
            // The message left by delete or invalid is shown once and then cleared, so reloading
            // the list does not show it again.
            String msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
            return page;
        }
    }

    /**
     * Reads deleteNo from the request and asks the service to carry out that deletion. It stores
     * either the service's failure message or a success text, then redirects to the list so
     * execute displays the result.
     */
    public IPage delete() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmCusDataDeleteApply")) {
            String deleteNo = this.getRequest().getParameter("deleteNo");
            ApiSystemDataDelete api = CspServer.target(ApiSystemDataDelete.class);
            DataSet svrDelete = api.confirmDelete(this, DataRow.of("DeleteNo_", deleteNo));
            buff.setValue("msg", svrDelete.isFail() ? svrDelete.message() : Lang.as("删除成功！"));
            return new RedirectPage(this, "FrmCusDataDeleteApply");
        }
    }

    /**
     * Same flow as delete, except the service voids the application instead of carrying it out,
     * and the success text says the record was voided.
     */
    public IPage invalid() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmCusDataDeleteApply")) {
            String deleteNo = this.getRequest().getParameter("deleteNo");
            ApiSystemDataDelete api = CspServer.target(ApiSystemDataDelete.class);
            DataSet svrDelete = api.invalid(this, DataRow.of("DeleteNo_", deleteNo));
            buff.setValue("msg", svrDelete.isFail() ? svrDelete.message() : Lang.as("该申请记录已作废！"));
            return new RedirectPage(this, "FrmCusDataDeleteApply");
        }
    }

    private static String jsString(String value) {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (char ch : value.toCharArray()) {
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
                sb.append(ch);
            else
                sb.append(String.format("\\u%04x", (int) ch));
        }
        return sb.toString();
    }

    /**
     * Every function code is handed to the parent's default dispatch.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}

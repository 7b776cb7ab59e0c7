/*
 * Backs three web pages for managing system print reports, all through SvrReportListManage service
 * calls. execute builds a search form, runs the search service and shows the results as cards on
 * phones or as a grid elsewhere; each row links to modify with class, fileName and fileType, and
 * the grid's usage count links to detail with code. modify loads one report with the download
 * service, lets the user edit a few fields, saves through the modify service and redirects back to
 * itself. Each page opens a per-user MemoryBuffer, and the "msg" key in it carries a one-shot
 * message that is shown once and then cleared.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.AdminServices;

/**
 * Registers the form in the admin module menu, and the Permission annotation gates every page
 * behind the service.base.options permission.
 */
@Webform(module = "admin", name = "系统报表管理", group = MenuGroupEnum.基本设置)
@Permission(value = "service.base.options")
@Component
@Scope("prototype")
public class TFrmHWAReportList extends CustomForm {

    /**
     * Default page: the search filters feed the search service, and the returned DataSet drives
     * either a phone card layout or a desktop grid.
     */
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("维护系统的打印报表信息"));

        // The buffer is named after the form and is closed when the try block ends, including on
        // the early return after a failed search.
        try (MemoryBuffer buff=new MemoryBuffer(BufferType.getUserForm, getUserCode(),"TFrmHWAReportList")) {
            var search = new VuiForm(jspPage.getContent());
            search.strict(false);
            search.action("TFrmHWAReportList");
            search.buffer(buff);
            // The template id joins the simple class name with "_execute_search", e.g.
            // "TFrmHWAReportList_execute_search".
            search.templateId(this.getClass().getSimpleName() + "_execute_search");

            SsrFormStyleDefault style = search.defaultStyle();

            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    style.getString(Lang.as("报表编号"), "Code_")
                            .autofocus(true)));
            search.addBlock(style.getBoolean(Lang.as("只查询公开报表"), "Public_"));
            // Both filter blocks are added before loadConfig and readAll, so the request values
            // have fields to fill; readAll is given "submit" as its submit key.
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // The search form's row, holding Code_ and Public_, is passed as-is as the filter for
            // the search service.
            ServiceSign svr = AdminServices.SvrReportListManage.search.callLocal(this, search.dataRow());
            // On failure the message comes from the service's dataOut and the page returns without
            // any result list.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataSet = svr.dataOut();

            // Phone clients get stacked blocks bound to the DataSet; every other client gets the
            // DataGrid below.
            if (getClient().isPhone()) {
                var chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataSet);
                chunk.strict(false);
                var blockStyle = chunk.defaultStyle();
                {// row 1
                    var block = new VuiBlock310101(chunk);
                    block.slot0(blockStyle.getIt());
                    block.slot1(blockStyle.getRowString(Lang.as("帐套代码"), "CorpNo_"));
                    // The link reads dataSet's current record rather than a row argument, so each
                    // card's link is right only while the chunk has the DataSet on that card's row
                    // at render time.
                    block.slot2(blockStyle.getOpera(() -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite("TFrmHWAReportList.modify");
                        url.putParam("class", dataSet.getString("Class_"));
                        url.putParam("fileName", dataSet.getString("FileName_"));
                        url.putParam("fileType", dataSet.getString("FileType_"));
                        return url.getUrl();
                    }));
                }
                {// row 2
                    var block = new VuiBlock2101(chunk);
                    block.slot0(blockStyle.getRowString(Lang.as("公司名称"), "ShortName_"));
                    block.slot1(blockStyle.getRowString(Lang.as("报名编号"), "Code_"));
                }
                {// row 3
                    var block = new VuiBlock2101(chunk);
                    block.slot0(blockStyle.getRowString(Lang.as("报名类名"), "Class_"));
                    block.slot1(blockStyle.getRowString(Lang.as("报表文件"), "FileName_"));
                }
                {// row 4
                    var block = new VuiBlock2101(chunk);
                    block.slot0(blockStyle.getRowString(Lang.as("报表名称"), "ReportName_"));
                    block.slot1(blockStyle.getRowString(Lang.as("纸张名称"), "PageName_"));
                }

            } else {
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataSet);
                new ItField(grid);
                new StringField(grid, Lang.as("帐套代码"), "CorpNo_", 4).setAlign("center");
                new StringField(grid, Lang.as("公司名称"), "ShortName_", 8);
                new StringField(grid, Lang.as("报名编号"), "Code_", 6);
                // The usage count links to detail only when Code_ is non-empty; with an empty code
                // no site is set on the url.
                new StringField(grid, Lang.as("已使用"), "Total_", 3).createUrl((row, url) -> {
                    String code = row.getString("Code_");
                    if (!Utils.isEmpty(code)) {
                        url.setSite("TFrmHWAReportList.detail");
                        url.putParam("code", code);
                    }
                });
                new StringField(grid, Lang.as("报名类名"), "Class_", 8);
                new StringField(grid, Lang.as("报表文件"), "FileName_", 12);
                new StringField(grid, Lang.as("报表名称"), "ReportName_", 8);
                new StringField(grid, Lang.as("纸张名称"), "PageName_", 8);
                new BooleanField(grid, Lang.as("公用"), "Public_", 3).setBooleanText(Lang.as("是"), "").setAlign("center");
                new StringField(grid, Lang.as("纸宽(mm)"), "Width_", 4).setAlign("right");
                new StringField(grid, Lang.as("纸高(mm)"), "Height_", 4).setAlign("right");
                new StringField(grid, Lang.as("报表描述"), "Remark_", 8);
                // Output type is decoded from the integer FileType_: 0 shows remote, 1 shows local
                // PDF, and any other value, e.g. 2, prints the literal "Report".
                new StringField(grid, Lang.as("输出"), "FileType_", 3).createText((record, html) -> {
                    if (record.getInt("FileType_") == 0)
                        html.print(Lang.as("远程"));
                    else if (record.getInt("FileType_") == 1)
                        html.print(Lang.as("本地PDF"));
                    else
                        html.print("Report");
                });
                // These three parameter names must match the keys modify reads, or modify stops on
                // its empty-value check.
                new OperaField(grid).createUrl((row, url) -> {
                    url.setSite("TFrmHWAReportList.modify");
                    url.putParam("class", row.getString("Class_"));
                    url.putParam("fileName", row.getString("FileName_"));
                    url.putParam("fileType", row.getString("FileType_"));
                }).setAlign("center");
            }

            // Shows a pending message once, then blanks it so a later load of this page doesn't
            // repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Edit page for one report, identified by class, fileName and fileType; the same method
     * renders the form and handles its save.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("变更打印报表的基本信息"));

        // This buffer is separate from the list page's buffer, so messages stored here appear only
        // on the modify page.
        try (MemoryBuffer buff=new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmHWAReportList.modify")) {

            // All three keys are required; an empty value ends the page with a message before any
            // service call. Each of the three checks shows the same message text.
            String clazz = jspPage.getValue(buff, "class");
            if ("".equals(clazz)) {
                jspPage.setMessage(Lang.as("class 报表类名不允许为空"));
                return jspPage;
            }
            String fileName = jspPage.getValue(buff, "fileName");
            if ("".equals(fileName)) {
                jspPage.setMessage(Lang.as("class 报表类名不允许为空"));
                return jspPage;
            }
            String fileType = jspPage.getValue(buff, "fileType");
            if ("".equals(fileType)) {
                jspPage.setMessage(Lang.as("class 报表类名不允许为空"));
                return jspPage;
            }

            ServiceSign svr;
            // download returns the stored record for the three keys, and its current row becomes
            // the form's record.
            svr = AdminServices.SvrReportListManage.download.callLocal(
                    this,
                    DataRow.of("Class_", clazz,
                            "FileName_", fileName,
                            "FileType_", fileType)
            );
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            DataSet dataSet = svr.dataOut();
            UIFormVertical form = new UIFormVertical(jspPage.getContent());
            form.setAction("TFrmHWAReportList.modify");
            form.setId("modify");
            form.setRecord(dataSet.current());

            UIFooter footer = jspPage.getFooter();
            // The save button submits the form with id "modify" through the page's submitForm
            // script.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));

            // These nine fields are only displayed; PageName_, Public_ and Remark_ are the only
            // editable values.
            new StringField(form, Lang.as("帐套代码"), "CorpNo_", 4).setReadonly(true);
            new StringField(form, Lang.as("报名编号"), "Code_", 6).setReadonly(true);
            new StringField(form, Lang.as("报名类名"), "Class_", 8).setReadonly(true);
            new StringField(form, Lang.as("报表文件"), "FileName_", 12).setReadonly(true);
            new StringField(form, Lang.as("报表名称"), "ReportName_", 8).setReadonly(true);
            new StringField(form, Lang.as("纸宽(mm)"), "Width_", 4).setReadonly(true);
            new StringField(form, Lang.as("纸高(mm)"), "Height_", 4).setReadonly(true);
            new StringField(form, Lang.as("更新人员"), "UpdateUser_").setReadonly(true);
            new StringField(form, Lang.as("更新时间"), "UpdateDate_").setReadonly(true);
            new StringField(form, Lang.as("纸张名称"), "PageName_", 8);
            new BooleanField(form, Lang.as("公开"), "Public_", 3);
            new StringField(form, Lang.as("报表描述"), "Remark_", 8);

            // readAll runs after every field exists, so posted values for the editable fields are
            // merged into the form's current record.
            form.readAll();

            // A non-empty opera parameter marks a submit; a plain load skips the save and only
            // renders the form.
            String submit = getRequest().getParameter("opera");
            if (submit != null && !"".equals(submit)) {
                // The merged record, read-only fields included, goes to the modify service, and
                // its result is kept in the buffer instead of being shown at once.
                svr = AdminServices.SvrReportListManage.modify.callLocal(this, form.current());
                if (svr.isFail()) {
                    buff.setValue("msg", svr.message());
                } else {
                    buff.setValue("msg", Lang.as("修改成功！"));
                }
                // The redirect carries no parameters, so the reloaded page depends on getValue
                // finding class, fileName and fileType through this buffer, and the message block
                // below then shows the stored result.
                return new RedirectPage(this, "TFrmHWAReportList.modify");
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Lists the account sets that use one report code, reached from the grid's usage count link.
     */
    public IPage detail() {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("查询使用当前报表的帐套列表"));

        // Opens the same buffer name as execute, so a pending "msg" is shown and cleared by
        // whichever of the two pages loads first.
        try (MemoryBuffer buff=new MemoryBuffer(BufferType.getUserForm, getUserCode(),"TFrmHWAReportList")) {

            // The code is not checked for emptiness; whatever getValue returns goes straight into
            // the detail service's Code_.
            String code = jspPage.getValue(buff, "code");
            ServiceSign svr = AdminServices.SvrReportListManage.detail.callLocal(this, DataRow.of("Code_", code));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataSet = svr.dataOut();
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataSet);
            new ItField(grid);
            // The detail result uses RptCode_ for the report code, while the list result uses
            // Code_.
            new StringField(grid, Lang.as("报名编号"), "RptCode_", 6).setAlign("center");
            new StringField(grid, Lang.as("帐套代码"), "CorpNo_", 4).setAlign("center");
            new StringField(grid, Lang.as("公司名称"), "ShortName_", 8);

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Passes every function code to the parent's default dispatch without handling any of them
     * here.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}

/*
 * Maintains ERP plant records through three pages that call the local SvrPlantManage services: a
 * searchable list, an add form and an edit form. The list and add pages share a per-user memory
 * buffer named after the form. After a successful add, the add page uses that buffer to pass a
 * one-time success message to the list it redirects to. The list's edit link carries corpNo and
 * plantCode, which modify reads through its own buffer, loads via the download service and saves
 * back via the modify service. Status is coded as 0, 1 and 2 for not enabled, enabled and disabled
 * across the search, grid and edit fields.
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
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.sign.AdminServices;

@Webform(module = "admin", name = "ERP工厂信息", group = MenuGroupEnum.日常操作)
@Permission("service.run.view")
@Component
@Scope("prototype")
public class FrmPlantManage extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("登记所有REP的工厂"));

        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("增加"), "FrmPlantManage.append");

        // The buffer is keyed by user code and "FrmPlantManage", the same key append opens, and it
        // is closed when this block ends.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmPlantManage")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmPlantManage").buffer(buff).dataRow(new DataRow()).strict(false);
            // Phone clients start with the status filter hidden and use the plain template; other
            // clients switch to selectable display and the _pc template.
            int display = ViewDisplay.默认隐藏.ordinal();
            // 移动端隐藏查询
            search.templateId(getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                // 电脑端选择展开查询
                search.templateId(getClass().getSimpleName() + "_execute_search_pc");
            }
            // 快速搜索
            SsrFormStyleDefault formStyle = search.defaultStyle();
            // 搜索输入框
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_"));
            // 使用状态
            search.addBlock(formStyle.getString(Lang.as("使用状态"), "Status_")
                    .toMap("", Lang.as("所有状态"))
                    .toMap("0", Lang.as("未启用"))
                    .toMap("1", Lang.as("启用"))
                    .toMap("2", Lang.as("停用"))).display(display);

            // Config is loaded before the request is read into the buffered search row that feeds
            // the service call below.
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            ServiceSign svr = AdminServices.SvrPlantManage.search.callLocal(this, search.dataRow());
            // On failure the page shows only the service message and has no grid.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            //行数设置
            ItField it = new ItField(grid);
            StringField col1 = new StringField(grid, Lang.as("公司别"), "CorpNo_", 4);
            StringField col6 = new StringField(grid, Lang.as("公司名称"), "CorpName", 8);
            StringField col2 = new StringField(grid, Lang.as("工厂代码"), "PlantCode_", 4);
            StringField col3 = new StringField(grid, Lang.as("工厂名称"), "PlantName_", 6);
            RadioField col4 = new RadioField(grid, Lang.as("启用否"), "Status_", 4);
            // Labels are added in the same order as the status codes 0, 1 and 2 used by the search
            // and edit forms.
            col4.add(Lang.as("未启用"), Lang.as("启用"), Lang.as("停用"));
            StringField col5 = new StringField(grid, Lang.as("备注"), "Remark_", 8);
            OperaField opera1 = new OperaField(grid);
            opera1.setShortName("");
            // Each row's edit link passes its CorpNo_ and PlantCode_ as corpNo and plantCode, the
            // keys modify reads.
            opera1.createUrl((record, url) -> {
                url.setSite("FrmPlantManage.modify");
                url.putParam("corpNo", record.getString("CorpNo_"));
                url.putParam("plantCode", record.getString("PlantCode_"));
            });
            // On phones, the first line holds the row number, company code and edit link, and each
            // later line shows one field in table form; other clients get no explicit lines here.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col1, opera1);
                grid.addLine().addItem(col6).setTable(true);
                grid.addLine().addItem(col2).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
                grid.addLine().addItem(col4).setTable(true);
                grid.addLine().addItem(col5).setTable(true);
            }

            // A message left in the buffer is shown once and then blanked, so a reload does not
            // repeat it; append stores its success message here.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("添加ERP工厂"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("添加工厂信息"));

        UIFormVertical search = new UIFormVertical(jspPage.getContent());
        search.setAction("FrmPlantManage.append");
        // This id is what the Save button's submitForm call targets.
        search.setId("append");

        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", search.getId()));

        new StringField(search, Lang.as("公司别"), "CorpNo_");
        new StringField(search, Lang.as("工厂代码"), "PlantCode_");
        new StringField(search, Lang.as("工厂名称"), "PlantName_");
        OptionField col4 = new OptionField(search, Lang.as("启用否"), "Status_");
        col4.put("0", Lang.as("未启用"));
        col4.put("1", Lang.as("启用"));
        col4.put("2", Lang.as("停用"));
        new TextAreaField(search, Lang.as("备注"), "Remark_").setRows(2).setCols(30).setRole("textarea-row");

        search.readAll();
        // The opera parameter marks a submission; without it the empty form is just shown.
        String submit = getRequest().getParameter("opera");
        if (!Utils.isEmpty(submit)) {
            ServiceSign svr = AdminServices.SvrPlantManage.append.callLocal(this, search.current());
            // On failure the page is returned with the service message instead of redirecting.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            // On success the message goes into the list's buffer before the redirect, so execute
            // shows it once.
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmPlantManage")) {
                buff.setValue("msg", Lang.as("操作成功"));
                return new RedirectPage(this, "FrmPlantManage");
            }
        }
        return jspPage;
    }

    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改ERP工厂"));

        // Uses a buffer separate from the list page's, keyed by user code and
        // "FrmPlantManage.modify".
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmPlantManage.modify")) {
            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("修改工厂信息"));

            // These keys match the params set by the list's edit link; a missing company code or
            // plant code stops the page with a message before any service call.
            String corpNo = jspPage.getValue(buff, "corpNo");
            if (Utils.isEmpty(corpNo)) {
                jspPage.setMessage(Lang.as("公司别不允许为空"));
                return jspPage;
            }
            String plantCode = jspPage.getValue(buff, "plantCode");
            if (Utils.isEmpty(plantCode)) {
                jspPage.setMessage(Lang.as("工厂代码不允许为空"));
                return jspPage;
            }

            // Loads the existing plant by company code and plant code; a failed load shows the
            // message and no form.
            ServiceSign svr = AdminServices.SvrPlantManage.download.callLocal(this, DataRow.of("CorpNo_", corpNo, "PlantCode_", plantCode));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            UIFormVertical search = new UIFormVertical(jspPage.getContent());
            search.setAction("FrmPlantManage.modify");
            // The id stays "append", the name that submitForm in the Save button targets.
            search.setId("append");
            // The downloaded head is set as the record before the fields are added and readAll
            // runs, and search.current() later passes that record to the save call.
            search.setRecord(svr.dataOut().head());
            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", search.getId()));
            // Company code and company name are read-only, while plant code stays editable.
            new StringField(search, Lang.as("公司别"), "CorpNo_").setReadonly(true);
            new StringField(search, Lang.as("公司名称"), "CorpName").setReadonly(true);
            new StringField(search, Lang.as("工厂代码"), "PlantCode_");
            new StringField(search, Lang.as("工厂名称"), "PlantName_");
            OptionField col4 = new OptionField(search, Lang.as("启用否"), "Status_");
            col4.put("0", Lang.as("未启用"));
            col4.put("1", Lang.as("启用"));
            col4.put("2", Lang.as("停用"));
            new TextAreaField(search, Lang.as("备注"), "Remark_").setRows(2).setCols(30).setRole("textarea-row");
            search.readAll();
            String submit = getRequest().getParameter("opera");
            // Without opera, the loaded record is only shown for editing.
            if (Utils.isEmpty(submit)) {
                return jspPage;
            }
            ServiceSign svr2 = AdminServices.SvrPlantManage.mofidy.callLocal(this, search.current());
            // Unlike append, a successful save keeps the user on this page with a message instead
            // of redirecting to the list.
            if (!svr2.isFail()) {
                jspPage.setMessage(Lang.as("保存成功！"));
                return jspPage;
            }
            jspPage.setMessage(svr2.dataOut().message());
            return jspPage;
        }
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}

/*
 * Runs a web form for registering custom functions per company, storing nothing itself: every
 * list, add, edit and delete goes through the ApiCustomFunction service reached via CspServer. The
 * list page keeps its search values in a per-user MemoryBuffer, calls search, and draws either
 * phone cards or a PC grid. The add and edit pages only call the service when the request's
 * "opera" parameter matches the value their Save button submits. delete writes its outcome to the
 * buffer key "msg" and redirects, and the list and edit pages show that message once and then
 * clear it. The Excel import hooks add one sheet row per call through the same append service.
 */
package com.sytenix.menus.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.ImportFileEntity;
import site.diteng.common.admin.other.excel.IimportExcel;
import site.diteng.common.admin.other.excel.ImportExcelPage;
import site.diteng.common.admin.other.excel.ImportResult;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.csp.api.ApiCustomFunction;
import site.diteng.csp.api.CspServer;

@Webform(module = "McMenus", name = "客制化菜单登记", group = MenuGroupEnum.管理报表)
@Permission("service.data.manage")
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2024-04-10")
public class FrmCustomFunction extends CustomForm implements IimportExcel {

    /**
     * Builds the list page: a search form is filled from the buffer and the request, its row is
     * sent to search, and the result is laid out by device type.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        // 头部 
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("登记每个公司别客制化功能"));

        UISheetUrl section2 = new UISheetUrl(toolbar);
        section2.addUrl().setName(Lang.as("导入客制化菜单登记"))
                .setSite("FrmCustomFunction.importExcel");


        // 尾部 
        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("增加"), "FrmCustomFunction.append");

        // The buffer key is the user code plus "FrmCustomFunction", the same key modify and delete
        // open, so a message delete writes here is read on the next list or edit page;
        // try-with-resources closes it on every return path.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmCustomFunction")) {
            // 主页面
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.strict(false);
            search.action("FrmCustomFunction");
            DataRow row = new DataRow();
            search.dataRow(row);

            // On phones the company filter starts hidden under the plain template id; on PC it is
            // selectable under a "_pc" template id, so the two layouts keep separate saved search
            // settings.
            var display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("searchText_").maxRecord("MaxRecord_"));
            search.addBlock(formStyle.getString(Lang.as("公司别"), "CustomCorpNo_")).display(display);
            // Set before loadConfig and readAll, so 500 is the starting record limit before the
            // request is applied.
            row.setValue("MaxRecord_", 500);

            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // Uses the form's row after readAll, so the call carries searchText_, CustomCorpNo_
            // and MaxRecord_ as the request left them.
            DataSet dataOut = CspServer.target(ApiCustomFunction.class).search(this, search.dataRow());

            // On failure only the error is shown; no list is drawn and the buffered "msg" is left
            // in place for a later page.
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }
            // 客制化菜单单
            // 判断手机端还是pc端
            if (this.getClient().isPhone()) {
                // 手机端
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(chunkStyle.getIt());
                block1.slot1(chunkStyle.getRowString(Lang.as("企业简称"), "ShortName_").hideTitle(true));
                // This link is built from dataOut's current record at call time, using Code_.
                block1.slot2(chunkStyle.getOpera(() -> {
                    var url = new UrlRecord();
                    url.setSite("FrmCustomFunction.modify");
                    url.putParam("Code_", dataOut.getString("Code_"));
                    return url.getUrl();
                }));
                VuiBlock2101 block11 = new VuiBlock2101(chunk);
                block11.slot0(chunkStyle.getRowString(Lang.as("公司别"), "CustomCorpNo_"));
                block11.slot1(chunkStyle.getRowString(Lang.as("所属菜单"), "Menu_"));
                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                block2.slot0(chunkStyle.getRowString(Lang.as("功能描述"), "Content_"));

            } else {
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("公司别"), "CustomCorpNo_", 4);
                var col2 = new StringField(grid, Lang.as("企业简称"), "ShortName_", 4);
                col2.setShortName("");
                new StringField(grid, Lang.as("所属菜单"), "Menu_", 4);
                new StringField(grid, Lang.as("功能描述"), "Content_", 4);

                var opera2 = new OperaField(grid);
                opera2.setField("opera2").setValue(Lang.as("备注"));
                opera2.setName(Lang.as("备注")).setShortName("");
                // The link runs page script with the record number, e.g. the third record toggles
                // element 'tr3_1', which is that record's remark row.
                opera2.createUrl((record, url) ->
                {
                    url.setSite(String.format("javascript:displaySwitchID('tr%d_1')", record.dataSet().recNo()));
                });
                // An empty field fills the first cell of the remark row, so the remark sits in
                // cell 1.
                StringField field5 = new StringField(grid.getLine(1), "", "");
                field5.createText((record, html) -> {
                });
                StringField field6 = new StringField(grid.getLine(1), Lang.as("备注"), "Remark_", 2);
                field6.setReadonly(true);
                // Cell 1 spans as many columns as the master line has fields, so the remark
                // stretches across the row.
                grid.getLine(1).getCell(1).setColSpan(grid.getMasterLine().getFields().size());

                // Edit link per row, passing that record's Code_ to modify.
                var opera = new OperaField(grid);
                opera.setShortName("");
                opera.createUrl(((ds, url) -> {
                    url.setSite("FrmCustomFunction.modify");
                    url.putParam("Code_", ds.getString("Code_"));
                }));
            }
            // 提示信息 
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Serves both the empty form and its submission at the same address; the service is only
     * called when "opera" equals "append", the value the Save button's submitForm call sends.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        // 头部 
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmCustomFunction", Lang.as("客制化功能登记"));
        header.setPageTitle(Lang.as("新增客制化功能"));
        // 工具栏 
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("新增客制化功能"));
        // 主页面 
        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmCustomFunction.append");
        StringField field1 = new StringField(form, Lang.as("公司别"), "CustomCorpNo_");
        field1.setRequired(true).setShowStar(true);
        StringField field2 = new StringField(form, Lang.as("所属菜单"), "Menu_");
        field2.setRequired(true).setShowStar(true);
        TextAreaField field3 = new TextAreaField(form, Lang.as("功能描述"), "Content_");
        field3.setRequired(true).setShowStar(true);
        TextAreaField field4 = new TextAreaField(form, Lang.as("备注"), "Remark_");
        // Fills the form row from the request, so on submit it holds the entered values that are
        // then passed to append and stay shown after saving.
        form.readAll();
        // 脚部 
        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));
        // 接收表单信息并提交保存
        String submit = getRequest().getParameter("opera");
        if ("append".equals(submit)) {
            DataSet svr = CspServer.target(ApiCustomFunction.class).append(this, form.current());
            if (svr.isFail())
                jspPage.setMessage(svr.message());
            else
                jspPage.setMessage(Lang.as("保存成功！"));
        }
        return jspPage;
    }

    /**
     * Loads the record named by the Code_ parameter, shows who created and last updated it, and
     * saves changes when "opera" equals "modify".
     */
    public IPage modify() {

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmCustomFunction")) {
            UICustomPage jspPage = new UICustomPage(this);// 创建信息 
            // 头部 
            UIHeader header = jspPage.getHeader();// 创建头部 
            header.addLeftMenu("FrmCustomFunction", Lang.as("客制化功能登记"));
            header.setPageTitle(Lang.as("修改客制化功能"));
            // 主页面 
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmCustomFunction.modify");
            // 接收传过来的code_ 
            var code = getRequest().getParameter("Code_");
            // 接服务层数据
            DataSet dataOut = CspServer.target(ApiCustomFunction.class).search(this, DataRow.of("Code_", code));
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }
            // 工具栏 
            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolbar);// 第一页 
            section.addLine(Lang.as("更新人员：%s"), dataOut.getString("UpdateUser_"));
            section.addLine(Lang.as("更新时间：%s"), dataOut.getString("UpdateDate_"));
            section.addLine(Lang.as("建档人员：%s"), dataOut.getString("AppUser_"));
            section.addLine(Lang.as("建档时间：%s"), dataOut.getString("AppDate_"));

            UISheetUrl section2 = new UISheetUrl(toolbar);// 第二页 
            section2.addUrl().setName(Lang.as("删除记录"))
                    .setSite("FrmCustomFunction.delete")
                    .putParam("Code_", dataOut.getString("Code_"));
            // 接收服务层数据
            form.current().copyValues(dataOut.current());

            StringField field0 = new StringField(form, "Code_", "Code_");
            field0.setHidden(true);
            // Code_ is set from the request parameter and kept in a hidden field, so the submitted
            // form still names the record modify must update.
            form.current().setValue("Code_", code);

            StringField field1 = new StringField(form, Lang.as("公司别"), "CustomCorpNo_");
            field1.setRequired(true).setShowStar(true);
            StringField field2 = new StringField(form, Lang.as("所属菜单"), "Menu_");
            field2.setRequired(true).setShowStar(true);
            TextAreaField field3 = new TextAreaField(form, Lang.as("功能描述"), "Content_");
            field3.setRequired(true).setShowStar(true);
            TextAreaField field4 = new TextAreaField(form, Lang.as("备注"), "Remark_");
            form.readAll();

            // 脚部 
            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
            // 接收表单信息并提交保存
            String submit = getRequest().getParameter("opera");
            if ("modify".equals(submit)) {
                DataSet svr = CspServer.target(ApiCustomFunction.class).modify(this, form.current());
                if (svr.isFail())
                    jspPage.setMessage(svr.message());
                else
                    jspPage.setMessage(Lang.as("保存成功！"));
            }
            // 提示信息 
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }
    }

    // 删除记录
    public IPage delete() {
        // Opens the same user buffer as the list page so the result message can be handed across
        // the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmCustomFunction")) {
            var Code = getRequest().getParameter("Code_");
            DataSet svr = CspServer.target(ApiCustomFunction.class).delete(this, DataRow.of("Code_", Code));
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
                // On failure the user returns to the edit page of the same record to see the
                // error; on success the list page shows the success message.
                return new RedirectPage(this, "FrmCustomFunction.modify").put("Code_", Code);
            } else {
                buff.setValue("msg", Lang.as("删除成功！"));
                return new RedirectPage(this, "FrmCustomFunction");
            }
        }
    }

    // 交由默认的功能分派处理
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    // IimportExcel 接口实现方法
    @Override
    public IPage importExcel() throws Exception {
        ImportExcelPage page = new ImportExcelPage(this);
        page.setMenuCode(this.getId());
        page.setFuncCode("importExcel");

        // 添加列
        page.addColumn("CustomCorpNo_", Lang.as("客制化公司别"));
        page.addColumn("Menu_", Lang.as("所属菜单"));
        page.addColumn("Content_", Lang.as("客制化功能描述"));
        page.addColumn("Remark_", Lang.as("备注"));
        return page.show();
    }

    @Override
    public void importBefore(IHandle iHandle) throws Exception {
    }

    @Override
    public ImportResult importExecute(IHandle handle, DataRow dataRow) {
        try {
            // 实际执行入库逻辑
            DataSet dataSet = CspServer.target(ApiCustomFunction.class).append(handle, dataRow);
            if (dataSet.isFail()) {
                throw new WorkingException(dataSet.message());
            }
            // On success the new record's UID_ from the result head is reported with the success
            // text.
            return ImportResult.succeed(dataSet.head().getInt("UID_"), Lang.as("导入成功"));
        } catch (Exception e) {
            return ImportResult.fail(e.getMessage());
        }
    }

    @Override
    public void importAfter(IHandle handle, DataSet dataSet, ImportFileEntity importFileEntity, ResultMessage resultMessage) throws Exception {
    }
}

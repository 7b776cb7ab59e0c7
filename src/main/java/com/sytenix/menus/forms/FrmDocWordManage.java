/*
 * Serves a web form for maintaining system terms through the remote ApiDocWord service, reached
 * via CspServer. execute lists terms that match a search text, append creates a term, and modify
 * edits one term identified by its UID_. As in the document form, a success message is stored in a
 * per-user MemoryBuffer before a redirect and shown once by the target page. append stores its
 * message in the modify page's buffer and passes the new UID_ as the id parameter, and modify
 * passes the same id on its own redirect.
 */
package com.sytenix.menus.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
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
import site.diteng.csp.api.ApiDocWord;
import site.diteng.csp.api.CspServer;

@Component
@Webform(module = "McMenus", name = "系统名词维护", group = MenuGroupEnum.基本设置)
@Permission("platform.document.manage")
@Scope("prototype")
public class FrmDocWordManage extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        var page = new UICustomPage(this);

        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("系统名词维护"));

        try (var buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmDocWordManage")) {
            // 查询栏
            VuiForm search = new VuiForm(page.getContent());
            search.buffer(buff)
                    .dataRow(new DataRow())
                    .strict(false);
            // The template id is the simple class name plus a suffix, here
            // FrmDocWordManage_execute_search.
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").maxRecord("MaxRecord_"));
            // Defaults the row limit to 500 before the saved config and the request can override
            // it.
            search.dataRow().setValue("MaxRecord_", 500);
            search.loadConfig(this);
            // Reads the request into search.dataRow(), which is then sent unchanged to the search
            // service.
            search.readAll(getRequest(), "submit");

            DataSet dataOut = CspServer.target(ApiDocWord.class).search(this, search.dataRow());
            if (dataOut.isFail()) {
                page.setMessage(dataOut.message());
                return page;
            }

            DataGrid grid = page.createGrid(page.getContent(), dataOut);

            ItField it = new ItField(grid);
            it.setWidth(1);

            StringField col1 = new StringField(grid, Lang.as("名词ID"), "UID_", 1);
            StringField col2 = new StringField(grid, Lang.as("名称"), "name_", 4);
            // Cuts descriptions longer than 100 characters to their first 100. For example, a
            // 250-character text shows characters 0 to 99, while a text of 100 or fewer is printed
            // whole.
            AbstractField col3 = new StringField(grid, Lang.as("描述"), "desc_", 12).createText((record, html) -> {
                String str = record.getString("desc_");
                if (str != null && str.length() > 100)
                    str = str.substring(0, 100);
                html.print(str);
            });

            // 新增操作按钮
            OperaField opera = new OperaField(grid, Lang.as("操作"), 1);
            // Each row links to modify with its UID_ as the id parameter.
            opera.createUrl((record, url) -> {
                url.setSite(FrmDocWordManage.class.getSimpleName() + ".modify").putParam("id", record.getString("UID_"));
            });

            // On phones the grid is rebuilt as three lines per record: number, ID and action
            // first, then the name and the description.
            if (page.isPhone()) {
                opera.setShortName("");
                grid.addLine().addItem(it, col1, opera);
                grid.addLine().addItem(col2).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
            }

            // Shows a stored message once and then blanks it.
            String msg = page.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }

            // 底部按钮
            UIFooter footer = page.getFooter();
            footer.addButton(Lang.as("增加"), "FrmDocWordManage.append");
        }

        return page;
    }

    public IPage append() {
        var page = new UICustomPage(this);

        page.addCssFile("css/FrmJournalism_append.css");

        // 加入工具条
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("新增文档名词"));

        // 表头
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("增加"));

        // 内容区
        try (var buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmDocWordManage")) {
            UIFormVertical form = page.createForm();
            new StringField(form, Lang.as("名词名称"), "name_");
            new TextAreaField(form, Lang.as("名词描述"), "desc_").setWordId(2);

            // 底部按钮
            UIFooter footer = page.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s', 'append')", form.getId()));

            // An empty result means nothing was posted, so the form is shown empty.
            if (Utils.isEmpty(form.readAll()))
                return page;

            // On success the result carries the UID_ of the new term, which is used for the
            // redirect below.
            DataSet svr = CspServer.target(ApiDocWord.class).append(this, form.current());
            if (svr.isFail()) {
                page.setMessage(svr.message());
                return page;
            }
            // Puts the message in the modify page's buffer, since the redirect lands there.
            try (var buff2 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmDocWordManage.modify")) {
                buff2.setValue("msg", Lang.as("保存成功"));
            }
            return new RedirectPage(this, "FrmDocWordManage.modify")
                    .put("id", svr.getString("UID_"));
        }
    }

    public IPage modify() {
        var page = new UICustomPage(this);

        page.addCssFile("css/FrmJournalism_append.css");

        // 加入工具条
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("修改文档名词"));

        // 表头
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("修改"));

        try (var buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmDocWordManage.modify")) {
            // The id comes from the request or from this page's buffer, and it is used both to
            // download the term and to save it.
            String id = page.getValue(buff, "id");

            DataSet dataOut = CspServer.target(ApiDocWord.class).download(this, DataRow.of("UID_", id));
            if (dataOut.isFail()) {
                page.setMessage(dataOut.message());
                return page;
            }

            // 内容区
            UIFormVertical form = page.createForm();
            // Binds the form to the downloaded row so the fields open with its values.
            form.setRecord(dataOut.current());
            new StringField(form, Lang.as("名词ID"), "UID_").setReadonly(true);
            new StringField(form, Lang.as("名词名称"), "name_").setRequired(true);
            new TextAreaField(form, Lang.as("名词描述"), "desc_").setRequired(true).setWordId(2);

            // 底部按钮
            UIFooter footer = page.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s', 'modify')", form.getId()));

            String opera = form.readAll();
            if (!Utils.isEmpty(opera)) {
                // Forces UID_ to the id read above, so the update targets the downloaded term
                // whatever the form posted.
                form.current().setValue("UID_", id);
                var svr = CspServer.target(ApiDocWord.class).modify(this, form.current());
                if (svr.isFail()) {
                    page.setMessage(svr.message());
                    return page;
                }
                buff.setValue("msg", Lang.as("保存成功"));
                // Keeps the id on the redirect so the reloaded page downloads the same term and
                // shows the stored message.
                return new RedirectPage(this, "FrmDocWordManage.modify")
                        .put("id", id);
            }

            String msg = page.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return page;
    }

    /**
     * Hands the function code to the base class's default dispatch, which is how append and modify
     * are reached.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }

}

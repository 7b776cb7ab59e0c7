/*
 * Serves a web form for maintaining menu and module documents through the SvrDocMenu service, with
 * three entry points. execute shows a search bar and loads the matching documents into a grid
 * whose sort and title columns can be edited, then saves the edited rows in one batch. append
 * creates a document, and modify edits one document identified by its corp number, code and it.
 * Each entry point opens a per-user MemoryBuffer named after a page. A success message written
 * into that buffer before a redirect is shown once by the target page and then cleared; append
 * writes its message into the modify buffer because it redirects there.
 */
package com.sytenix.menus.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.UIDataStyle;
import cn.cerc.ui.grid.UIGridView;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIUrl;

import com.sytenix.menus.services.SvrDocMenu;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.menus.entity.DocMenuEntity;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;

@Description("维护平台中菜单与模组文档")
@Component
@Webform(module = "McMenus", name = "系统文档维护", group = MenuGroupEnum.日常操作)
@Permission("platform.document.manage")
@Scope("prototype")
public class FrmDocMenuManage extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        var page = new UICustomPage(this);

        // 加入工具条
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("查询条件可同时根据帐套、标题、内容进行查询"));

        // The buffer is keyed by user code and page name, so the message stored after a batch save
        // is still there when the redirect reloads this page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmDocMenuManage")) {
            String code = getRequest().getParameter("code");

            // 查询栏
            UIFormHorizontal form = page.createSearch(buff);

            new StringField(form, Lang.as("查询条件"), "SearchText_");
            new StringField(form, Lang.as("代码"), "code_");
            // Pre-fills the code filter with the request's code parameter before readAll runs, so
            // a link carrying a code opens already filtered by it.
            form.current().setValue("code_", code);
            new StringField(form, Lang.as("名称"), "name_");
            // Besides the document statuses copied from the enum, the list offers "all" and "-1"
            // (valid data) as extra filter keys.
            new OptionField(form, Lang.as("状态"), "status_", 2)
                    .put("all", Lang.as("全部"))
                    .put("-1", Lang.as("有效数据"))
                    .copyValues(DocMenuEntity.DocMenuStatus.values());
            // Defaults the status filter to valid data only.
            form.current().setValue("status_", "-1");

            new StringField(form, Lang.as("载入笔数"), "MaxRecord_");
            // Caps the search at 500 rows unless the user enters another number.
            form.current().setValue("MaxRecord_", 500);

            // The option labelled all submits an empty value, while true and false filter on the
            // flag; the public_ filter below works the same way.
            new OptionField(form, Lang.as("是否允许公开"), "allow_public_", 2)
                    .put("", Lang.as("全部"))
                    .put("true", "√")
                    .put("false", "×");

            new OptionField(form, Lang.as("公开文档"), "public_", 2)
                    .put("", Lang.as("全部"))
                    .put("true", "√")
                    .put("false", "×");

            new ButtonField(form.getButtons(), Lang.as("查询"), "opera", "search");

            // Reads the submitted search values into form.current(), which must happen before that
            // row is passed to the search service.
            form.readAll();

            var dataOut = SpringBean.get(SvrDocMenu.class).search(this, form.current());
            if (dataOut.isFail())
                return page.setMessage(dataOut.message());

            // 加入内容区
            UIDataStyle dataStyle = new UIDataStyle().setDataSet(dataOut);

            // 自动增加字段
            dataStyle.addFieldIt();

            // 加入字段
            dataStyle.addField("sort_").setName(Lang.as("目录排序")).setReadonly(false);
            dataStyle.addField("name_").setName(Lang.as("菜单名称"));
            // Shows the stored status code as its enum text rather than the raw value.
            dataStyle.addField("status_").setName(Lang.as("文档状态")).onGetText(dataStyle.getEnum(DocMenuEntity.DocMenuStatus.class));
            dataStyle.addField("title_").setName(Lang.as("文档标题")).setReadonly(false);
            // Renders the boolean flag as a tick or a cross.
            dataStyle.addField("allow_public_").setName(Lang.as("是否允许公开")).onGetText(data -> data.getBoolean() ? "√" : "×");
            dataStyle.addField("public_").setName(Lang.as("公开文档")).onGetText(data -> data.getBoolean() ? "√" : "×");
            dataStyle.addField("update_time_").setName(Lang.as("更新时间"));
            // 加入按钮
            dataStyle.addField("opera").setName(Lang.as("操作")).onGetText(data -> {
                // The link carries corp_no_, code_ and it_ from the row, which are the three keys
                // modify needs to download the same document.
                String url = UrlRecord.builder("FrmDocMenuManage.modify")//
                        .put("corpNo", data.source().getString("corp_no_"))//
                        .put("code", data.source().getString("code_"))//
                        .put("it", data.source().getString("it_"))//
                        .build().getUrl();
                return UIUrl.html(url, Lang.as("内容"));
            });

            UIForm uiForm = new UIForm(page.getContent());
            new UIGridView(uiForm).setDataStyle(dataStyle);
            // 加入提交按钮
            uiForm.addSubmit(Lang.as("保存")).setId("form2");
            // A positive result means the save form was posted. The gathered edits land in
            // dataStyle.dataSet(), which is why this check comes after the grid is bound to the
            // search result.
            if (uiForm.gatherRequest("form2") > 0) {
                var svr = SpringBean.get(SvrDocMenu.class).batchSave(this, dataStyle.dataSet());
                if (svr.isFail())
                    return page.setMessage(svr.message());
                buff.setValue("msg", Lang.as("保存成功"));
                // Redirects after a successful save so the list is loaded again and the stored
                // message is shown on that load.
                return new RedirectPage(this, "FrmDocMenuManage");
            }

            String msg = page.getValue(buff, "msg");
            // Shows the message once and then blanks it, so a later refresh does not repeat it.
            if (!Utils.isEmpty(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
            // 底部按钮
            UIFooter footer = page.getFooter();
            footer.addButton(Lang.as("增加"), "FrmDocMenuManage.append");
        }

        return page;
    }

    public IPage append() {
        var page = new UICustomPage(this);

        page.addCssFile("css/FrmJournalism_append.css");

        // Lays out the wrapper of each checkbox as a centred row so the box sits beside its label.
        page.addScriptCode(html -> html.print("""
                $(function () {
                    let arr = $('input[type=checkbox]').parent();
                    Array.from(arr).forEach(item=>{$(item).css('flex-direction', 'row').css('align-items', 'center')});
                });"""));

        // 加入工具条
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("新增文档"));

        // 表头
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("增加"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmDocMenuManage")) {
            // 内容区
            UIFormVertical form = page.createForm();
            new StringField(form, Lang.as("代码"), "code_");
            new StringField(form, Lang.as("文档标题"), "title_");
            new TextAreaField(form, Lang.as("文档内容"), "content_").setRows(10);
            new StringField(form, Lang.as("排序"), "sort_");
            // New documents default to sort 5 and, below, to allowing public access.
            form.current().setValue("sort_", 5);

            new OptionField(form, Lang.as("当前状态"), "status_").copyValues(DocMenuEntity.DocMenuStatus.values());
            new BooleanField(form, Lang.as("是否允许公开"), "allow_public_");
            form.current().setValue("allow_public_", true);

            new BooleanField(form, Lang.as("公开文档"), "public_");

            // 底部按钮
            UIFooter footer = page.getFooter();
            // Submits the form through script with the function name append, which routes the post
            // back to this method.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s', 'append')", form.getId()));

            // An empty result means nothing was posted, so the first visit just shows the empty
            // form.
            if (Utils.isEmpty(form.readAll()))
                return page;

            // On success the result carries the new record's it_ and corp_no_, which the redirect
            // below needs.
            var svr = SpringBean.get(SvrDocMenu.class).append(this, form.current());
            if (svr.isFail())
                return page.setMessage(svr.message());
            // Writes the message into the modify page's buffer, because that is the page the user
            // lands on next.
            try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmDocMenuManage.modify")) {
                buff2.setValue("msg", Lang.as("保存成功"));
            }
            return new RedirectPage(this, "FrmDocMenuManage.modify")
                    .put("code", form.current().getString("code_"))
                    .put("it", svr.getString("it_"))
                    .put("corpNo", svr.getString("corp_no_"));
        }
    }

    public IPage modify() {
        var page = new UICustomPage(this);

        page.addCssFile("css/FrmJournalism_append.css");

        page.addScriptCode(html -> html.print("""
                $(function () {
                    // 解决复选框样式问题
                    let arr = $('input[type=checkbox]').parent();
                    Array.from(arr).forEach(item=>{$(item).css('flex-direction', 'row').css('align-items', 'center')});
                });"""));

        // 加入工具条
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("修改文档"));

        // 表头
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("修改"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmDocMenuManage.modify")) {
            // Reads the record key through page.getValue with this buffer. The save redirect below
            // carries no parameters, so the key has to be recovered this way on that load.
            String corpNo = page.getValue(buff, "corpNo");
            String code = page.getValue(buff, "code");
            String it = page.getValue(buff, "it");
            DataSet dataOut = SpringBean.get(SvrDocMenu.class).download(this, DataRow.of(
                    "corp_no_", corpNo,
                    "code_", code,
                    "it_", it));
            if (dataOut.isFail())
                return page.setMessage(dataOut.message());
            // 内容区
            UIFormVertical form = page.createForm();
            // Binds the form to the downloaded row before the fields are added, so the fields show
            // its current values.
            form.setRecord(dataOut.current());
            new StringField(form, Lang.as("代码"), "code_").setReadonly(true);
            new StringField(form, Lang.as("文档标题"), "title_");
            new TextAreaField(form, Lang.as("文档内容"), "content_").setRows(10);
            new StringField(form, Lang.as("排序"), "sort_");
            new OptionField(form, Lang.as("当前状态"), "status_").copyValues(DocMenuEntity.DocMenuStatus.values());
            // Allowing public access cannot be switched off while the document is public. The
            // public flag can only be changed once public access is allowed. For example, a row
            // with allow_public_ true and public_ false leaves both boxes editable.
            new BooleanField(form, Lang.as("是否允许公开"), "allow_public_").setReadonly(dataOut.getBoolean("public_"));
            new BooleanField(form, Lang.as("公开文档"), "public_").setReadonly(!dataOut.getBoolean("allow_public_"));

            // 底部按钮
            UIFooter footer = page.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s', 'modify')", form.getId()));
            String opera = form.readAll();
            // A non-empty result means the save button posted the form; otherwise the page just
            // shows the record.
            if (!Utils.isEmpty(opera)) {
                var svr = SpringBean.get(SvrDocMenu.class).modify(this, form.current());
                if (svr.isFail())
                    return page.setMessage(svr.message());
                buff.setValue("msg", Lang.as("保存成功"));
                // Redirects after saving so the stored message is shown on the next load and then
                // cleared.
                return new RedirectPage(this, "FrmDocMenuManage.modify");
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

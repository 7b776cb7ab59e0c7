/*
 * Provides list, add, edit and delete pages for links between a parent menu and a related menu,
 * with every read and write going through SvrModuleLink. execute filters by parent menu and shows
 * the results as mobile blocks or a desktop grid, whose operation links open modify with
 * moduleCode and menuCode. modify shows a delete link carrying the same two keys. append and
 * modify post back to themselves with an opera parameter; on success they store a message in a
 * per-user MemoryBuffer and redirect, so the next load shows the message once. delete writes its
 * result into the buffer that execute reads, then redirects to the list.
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
import cn.cerc.mis.security.Submenu;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;

import com.sytenix.menus.services.SvrModuleLink;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.ModuleList;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;

@Webform(module = "McMenus", name = "菜单关连设置", group = MenuGroupEnum.基本设置)
@Submenu(order = 10, parent = "FrmMenuManage", subname = "关连设置")
@Permission("service.run.view")
@Component
@Scope("prototype")
public class FrmModuleLink extends CustomForm {

    @Autowired
    private SvrModuleLink svrModuleLink;

    @Override
    public IPage execute() {
        var jspPage = new UICustomPage(this);
        // The buffer name "FrmModuleLink" is the same one delete() writes its result message into,
        // which is how that message reaches this list page.
        var buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmModuleLink");
        try {
            var footer = jspPage.getFooter();
            footer.addButton().setCaption(Lang.as("添加")).setUrl("FrmModuleLink.append");

            var search = new VuiForm(jspPage.getContent());
            search.action("FrmModuleLink").buffer(buff).dataRow(new DataRow()).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");

            var formStyle = search.defaultStyle();

            // Module codes mapped to display names; this map supplies both the dropdown options
            // and the default filter, which is the first key or an empty string when the map is
            // empty.
            Map<String, String> map = ModuleList.getMap(this);
            search.addBlock(new SsrFormStyleExtends()
                    .getCustomSearchButton(
                            formStyle.getString(Lang.as("父级菜单"), "ModuleCode_")
                                    .toMap(map)
                    ));
            // 参数赋默认值
            search.dataRow()
                    .setValue("ModuleCode_", map.keySet().stream().findFirst().orElse(""));
            // 获取选择值
            search.loadConfig(this);
            // Runs after the default is set, so a submitted ModuleCode_ replaces the default
            // rather than being overwritten by it.
            search.readAll(getRequest(), "submit");

            // The filter row goes to the service as is; on failure only the message is shown and
            // no list is built.
            DataSet dataOut = svrModuleLink.search(this, search.dataRow());
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            if (this.getClient().isPhone()) {
                // 手机显示
                var chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut).strict(false);

                var blockStyle = chunk.defaultStyle();
                {
                    var block = new VuiBlock310101(chunk);
                    block.slot0(blockStyle.getIt());
                    block.slot1(blockStyle.getRowString(Lang.as("相关菜单名称"), "MenuName_").hideTitle(true));
                    // The URL reads dataOut's current row rather than a record argument, so it
                    // depends on being evaluated while the chunk is positioned on the row being
                    // drawn.
                    block.slot2(blockStyle.getOpera(() -> {
                        var url = new UrlRecord();
                        url.setSite("FrmModuleLink.modify");
                        url.putParam("moduleCode", dataOut.getString("ModuleCode_"));
                        url.putParam("menuCode", dataOut.getString("MenuCode_"));
                        return url.getUrl();
                    }));
                }

                {
                    var block = new VuiBlock1101(chunk);
                    block.slot0(blockStyle.getRowString(Lang.as("相关菜单链接"), "MenuCode_"));
                }

                // 第三行
                {
                    var block = new VuiBlock2101(chunk);
                    block.slot0(blockStyle.getRowString(Lang.as("父级菜单"), "ModuleName_"));
                    block.slot1(blockStyle.getRowString(Lang.as("排序"), "It_"));
                    // Gives the parent-menu slot two thirds of the row and the sort order one
                    // third.
                    block.ratio(2, 1);
                }

                // 第四行
                {
                    var block = new VuiBlock1101(chunk);
                    block.slot0(blockStyle.getRowString(Lang.as("备注"), "Remark_"));
                }
            } else {
                // Desktop layout puts the same fields in one grid row per record; the trailing
                // numbers are the column widths.
                var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                // IT
                new ItField(grid);
                // 父级菜单
                new StringField(grid, Lang.as("父级菜单"), "ModuleName_", 6);
                // 排序
                new StringField(grid, Lang.as("排序"), "It_", 2);
                // 相关菜单名称
                new StringField(grid, Lang.as("相关菜单名称"), "MenuName_", 6);
                // 相关菜单链接
                new StringField(grid, Lang.as("相关菜单链接"), "MenuCode_", 6);
                // 备注
                new StringField(grid, Lang.as("备注"), "Remark_", 6);
                // 按钮
                new OperaField(grid).createUrl((record, url) -> {
                    // Both keys are needed, because modify refuses to load when either moduleCode
                    // or menuCode is empty.
                    url.setSite("FrmModuleLink.modify");
                    url.putParam("moduleCode", record.getString("ModuleCode_"));
                    url.putParam("menuCode", record.getString("MenuCode_"));
                });
            }

            // Shows a message left by a redirect, such as delete's result, then blanks it so a
            // refresh does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        } finally {
            // Closes the buffer on every exit, including the early return after a failed search.
            buff.close();
        }
    }

    /**
     * Shows an empty entry form; the same method also handles the save when the request carries
     * opera=append.
     */
    public IPage append() {
        var jspPage = new UICustomPage(this);
        var header = jspPage.getHeader();
        header.setPageTitle(Lang.as("新增菜单"));

        var footer = jspPage.getFooter();
        var toolbar = jspPage.getToolBar(this);

        // 说明部分
        var helpSection = new UISheetHelp(toolbar);
        helpSection.addLine(Lang.as("链接地址要与formId保持一致"));

        // Try-with-resources closes the buffer on both the redirect and the error return.
        try (var buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmModuleLink.append")) {
            var form = jspPage.createForm();
            form.setAction("FrmModuleLink.append");
            new OptionField(form, Lang.as("父级菜单"), "ModuleCode_").copyValues(ModuleList.getMap(this));
            new StringField(form, Lang.as("相关菜单名称"), "MenuName_");
            new StringField(form, Lang.as("相关菜单链接"), "MenuCode_");
            new StringField(form, Lang.as("排序"), "It_").setHtmType("number").setRequired(true);
            new TextAreaField(form, Lang.as("备注"), "Remark_").setRows(5).setCols(30);

            // Reads the posted values into the form's current row, which is the row passed to the
            // service on save.
            form.readAll();
            // The 'append' passed to submitForm matches the opera value checked below; changing
            // one without the other stops saves from happening.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

            // On a first visit opera is absent, so the comparison fails and the blank form is
            // simply rendered.
            String submit = getRequest().getParameter("opera");
            if ("append".equals(submit)) {
                var svr = svrModuleLink.append(this, form.current());
                if (svr.isFail()) {
                    jspPage.setMessage(svr.message());
                    return jspPage;
                }

                // Clears everything stored for this form before leaving the success message, then
                // redirects to a fresh form so a browser refresh cannot post the same record
                // twice.
                buff.clear();
                buff.setValue("msg", Lang.as("添加成功"));
                return new RedirectPage(this, "FrmModuleLink.append");
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Loads one link by moduleCode and menuCode, fills the form from it and saves the edits when
     * opera=modify.
     */
    public IPage modify() {
        var jspPage = new UICustomPage(this);
        var header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改菜单"));

        var footer = jspPage.getFooter();
        var toolbar = jspPage.getToolBar(this);

        // 说明部分
        var helpSection = new UISheetHelp(toolbar);
        helpSection.addLine(Lang.as("链接地址要与formId保持一致"));

        try (var buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmModuleLink.modify")) {
            // 模组代码
            String moduleCode = jspPage.getValue(buff, "moduleCode");
            if (Utils.isEmpty(moduleCode)) {
                jspPage.setMessage(Lang.as("模组代码不允许为空"));
                return jspPage;
            }

            // 菜单代码
            String menuCode = jspPage.getValue(buff, "menuCode");
            if (Utils.isEmpty(menuCode)) {
                jspPage.setMessage(Lang.as("菜单代码不允许为空"));
                return jspPage;
            }

            // 删除按钮
            var urlSection = new UISheetUrl(toolbar);
            // Delete is a plain link carrying both keys; delete() reads them from the request.
            urlSection.addUrl().setName(Lang.as("删除"))
                    .setSite("FrmModuleLink.delete")
                    .putParam("moduleCode", moduleCode)
                    .putParam("menuCode", menuCode);

            DataRow headIn = DataRow.of("ModuleCode_", moduleCode, "MenuCode_", menuCode);
            var svr = svrModuleLink.download(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            DataRow headOut = svr.head();

            var form = jspPage.createForm();
            form.setAction("FrmModuleLink.modify");
            // The stored values are copied in before the fields are added and readAll runs, so
            // they act as defaults that posted values then override.
            form.current().copyValues(headOut);
            new OptionField(form, Lang.as("父级菜单"), "ModuleCode_").copyValues(ModuleList.getMap(this));
            new StringField(form, Lang.as("相关菜单名称"), "MenuName_");
            new StringField(form, Lang.as("相关菜单链接"), "MenuCode_");
            new StringField(form, Lang.as("排序"), "It_").setHtmType("number").setRequired(true);
            new TextAreaField(form, Lang.as("备注"), "Remark_").setRows(5).setCols(30);

            form.readAll();
            // The 'modify' argument must match the opera check below.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));

            String submit = getRequest().getParameter("opera");
            if ("modify".equals(submit)) {
                var modifyOut = svrModuleLink.modify(this, form.current());
                if (modifyOut.isFail()) {
                    jspPage.setMessage(modifyOut.message());
                    return jspPage;
                }

                // Redirecting back to modify makes the next load show this message once through
                // the check at the end of the method.
                buff.setValue("msg", Lang.as("修改成功"));
                return new RedirectPage(this, "FrmModuleLink.modify");
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Deletes one link by moduleCode and menuCode taken straight from the request, reporting every
     * outcome through the list page's buffer instead of rendering its own page.
     */
    public IPage delete() {
        try (var buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmModuleLink")) {
            // 模组代码
            String moduleCode = getRequest().getParameter("moduleCode");
            if (Utils.isEmpty(moduleCode)) {
                buff.setValue("msg", Lang.as("模组代码不允许为空"));
                return new RedirectPage(this, "FrmModuleLink.modify");
            }

            // 菜单代码
            String menuCode = getRequest().getParameter("menuCode");
            if (Utils.isEmpty(menuCode)) {
                buff.setValue("msg", Lang.as("菜单代码不允许为空"));
                return new RedirectPage(this, "FrmModuleLink.modify");
            }

            // The same two-key row shape that modify sends to download.
            DataRow headIn = DataRow.of("ModuleCode_", moduleCode, "MenuCode_", menuCode);
            var svr = svrModuleLink.delete(this, headIn);
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("删除成功"));
            }
            // Failure and success both land on the list, where execute shows the stored message
            // once.
            return new RedirectPage(this, "FrmModuleLink");
        }
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}

/*
 * Serves the admin pages for maintaining indicator templates and the fields under each template.
 * The pages are the template list, add and edit forms, a field list, add and edit field forms, a
 * field delete action and a data preview. Every page builds a UICustomPage, calls a
 * SvrKpiInfoManage service and renders the result. Each method opens a MemoryBuffer keyed by user
 * and a page name, and uses its "msg" entry to carry a one-shot message across the RedirectPage
 * returned after a save. deleteField and preview open the listField buffer, so they share its
 * stored keys with the field list page.
 */
package com.sytenix.books.forms;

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
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.RemoteToken;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.sign.AdminServices;

/**
 * Registers the form under the admin module with a menu group and requires the service.run.view
 * permission; prototype scope makes Spring create a fresh instance on each lookup, so per-request
 * page state is not shared.
 */
@Webform(module = "admin", name = "指标模板管理", group = MenuGroupEnum.管理报表)
@Permission("service.run.view")
@Component
@Scope("prototype")
public class FrmKpiInfoManage extends CustomForm {

    /**
     * Choices offered for fieldCode_ in appendField, with each key equal to its label.
     * LinkedHashMap keeps insertion order, so the dropdown lists the 17 codes as S01_ to S10_,
     * then N1_ to N5_, then D1_ and D2_.
     */
    private static final Map<String, String> sourceFields = new LinkedHashMap<>();

    static {
        sourceFields.put("S01_", "S01_");
        sourceFields.put("S02_", "S02_");
        sourceFields.put("S03_", "S03_");
        sourceFields.put("S04_", "S04_");
        sourceFields.put("S05_", "S05_");
        sourceFields.put("S06_", "S06_");
        sourceFields.put("S07_", "S07_");
        sourceFields.put("S08_", "S08_");
        sourceFields.put("S09_", "S09_");
        sourceFields.put("S10_", "S10_");
        sourceFields.put("N1_", "N1_");
        sourceFields.put("N2_", "N2_");
        sourceFields.put("N3_", "N3_");
        sourceFields.put("N4_", "N4_");
        sourceFields.put("N5_", "N5_");
        sourceFields.put("D1_", "D1_");
        sourceFields.put("D2_", "D2_");
    }

    /**
     * Entry page: shows a search box, queries templates locally and renders them as a card chunk
     * on phones or as a grid elsewhere, with links into listField and modify.
     */
    public IPage execute() {

        setName(Lang.as("指标模板管理"));
        // 构建页面
        var jspPage = new UICustomPage(this);
        var header = jspPage.getHeader();
        header.setPageTitle(Lang.as("指标模板管理"));
        // 页面工具栏
        var toolbar = jspPage.getToolBar(this);
        var section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("1、设计各项指标的显示规格和参数字段"));
        var section2 = new UISheetUrl(toolbar);
        section2.addUrl().setName(Lang.as("每日慢服务监控")).setSite("#");
        section2.addUrl().setName(Lang.as("导出任务监听器")).setSite("#");
        section2.addUrl().setName(Lang.as("js页面性能监测")).setSite("#");

        var footer = jspPage.getFooter();
        // The footer button targets append, where a new template is entered.
        footer.addButton(Lang.as("新增指标"), "FrmKpiInfoManage.append");


        // The buffer keeps this page's search inputs and any message stored under "msg" for the
        // current user between requests.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmKpiInfoManage")) {
            // 业务处理
            var search = new VuiForm(jspPage.getContent());
            // strict(false) lets the search row hold keys beyond those defined by blocks, and the
            // buffer ties the form to the stored search values.
            search.action("FrmKpiInfoManage").buffer(buff).dataRow(new DataRow()).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // 定义文本搜索框
            var formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").autofocus(true) );

            // 加载配置，并接收赋值
            search.loadConfig(this);
            // Fills the search row from request parameters; "submit" is passed as the submit
            // marker, and the filled row is what the search service receives.
            search.readAll(getRequest(), "submit");

            // 查询数据
            var svr = AdminServices.SvrKpiInfoManage.search.callLocal(this, search.dataRow());
            // On a service failure the page shows only the error message, and no list is rendered.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();

            // 数据展示
            if (this.getClient().isPhone()) {
                var chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut).strict(false);

                var blockStyle = chunk.defaultStyle();
                var block1 = new VuiBlock310101(chunk);
                block1.slot0(blockStyle.getIt());
                // The URL supplier reads dataOut's current record rather than a passed record, so
                // each card links to its own template only if the chunk invokes it while
                // positioned on that row.
                block1.slot1(blockStyle.getRowString(Lang.as("指标名称"), "kpiName_").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmKpiInfoManage.listField");
                    url.putParam("corpNo", dataOut.getString("CorpNo_"));
                    url.putParam("kpiId", dataOut.getString("kpiId_"));
                    return url.getUrl();
                }).hideTitle(true));
                block1.slot2(blockStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmKpiInfoManage.modify");
                    url.putParam("corpNo", dataOut.getString("CorpNo_"));
                    url.putParam("kpiId", dataOut.getString("kpiId_"));
                    return url.getUrl();
                }));

                // Second row of each card shows account code, id and version side by side.
                var block2 = new VuiBlock3201(chunk);
                block2.slot0(blockStyle.getString(Lang.as("帐套代码"), "CorpNo_"));
                block2.slot1(blockStyle.getString(Lang.as("指标id"), "kpiId_"));
                block2.slot2(blockStyle.getString(Lang.as("版本号"), "version_"));

                var block3 = new VuiBlock1101(chunk);
                block3.slot0(blockStyle.getRowString(Lang.as("备注"), "remark_"));
            } else {
                var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("帐套代码"), "CorpNo_", 4);
                new StringField(grid, Lang.as("指标id"), "kpiId_", 4);
                // The grid version receives the row being drawn, so the link parameters come from
                // that record. The corpNo and kpiId pair identifies the template on the field list
                // page.
                new StringField(grid, Lang.as("指标名称"), "kpiName_", 4).createUrl((record, url) -> {
                    url.setSite("FrmKpiInfoManage.listField");
                    url.putParam("corpNo", record.getString("CorpNo_"));
                    url.putParam("kpiId", record.getString("kpiId_"));
                });
                new StringField(grid, Lang.as("备注"), "remark_", 4);
                new StringField(grid, Lang.as("版本号"), "version_", 4);
                // The operation column links each row to modify, carrying the same corpNo and
                // kpiId pair.
                new OperaField(grid).createUrl((record, url) -> {
                    url.setSite("FrmKpiInfoManage.modify");
                    url.putParam("corpNo", record.getString("CorpNo_"));
                    url.putParam("kpiId", record.getString("kpiId_"));
                });
            }

            // Shows a stored message once, then blanks it so a later refresh does not repeat it.
            var msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Add-template form. A GET renders empty fields. A post with opera=append sends the row to the
     * remote append service and then redirects back here with a success message.
     */
    public IPage append() {
        // 构建页面
        var jspPage = new UICustomPage(this);
        // 标题栏
        var header = jspPage.getHeader();
        header.addLeftMenu("FrmKpiInfoManage", Lang.as("指标模板管理"));
        header.setPageTitle(Lang.as("新增指标"));
        // 页面底部
        var footer = jspPage.getFooter();
        var toolbar = jspPage.getToolBar(this);
        var section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("增加新的指标信息"));

        // This buffer is keyed separately from the list page, so the "新增成功" message set below is
        // shown on this form after the redirect, not on the list.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmKpiInfoManage.append")) {
            // 业务处理

            var form = jspPage.createForm();
            form.setAction("FrmKpiInfoManage.append");
            new StringField(form, Lang.as("帐套代码"), "CorpNo_");
            new StringField(form, Lang.as("指标id"), "kpiId_");
            new StringField(form, Lang.as("指标名称"), "kpiName_");
            new StringField(form, Lang.as("备注"), "remark_");
            // readAll runs before the submit check so form.current() holds the posted values when
            // opera is append.
            form.readAll();
            // The save button posts the form with opera set to append, which is the value tested
            // below.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

            var submit = this.getRequest().getParameter("opera");
            if ("append".equals(submit)) {
                var corpNo = form.current().getString("CorpNo_");
                // The account code typed into the form picks the remote target through
                // RemoteToken, so the template is created under the account the user entered.
                var svr = AdminServices.SvrKpiInfoManage.append.callRemote(new RemoteToken(this, corpNo), form.current());                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                    return jspPage;
                }
                buff.setValue("msg", Lang.as("新增成功"));
                // Redirecting after a successful post keeps a browser refresh from resubmitting
                // the form. The message survives because it sits in the buffer, not in the
                // response.
                return new RedirectPage(this, "FrmKpiInfoManage.append");
            }

            var msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Edit-template form: loads the template identified by corpNo and kpiId, lets the name and
     * remark change, and saves through the remote modify service when opera=modify.
     */
    public IPage modify() {

        // 构建页面
        var jspPage = new UICustomPage(this);
        // 标题栏
        var header = jspPage.getHeader();
        header.addLeftMenu("FrmKpiInfoManage", Lang.as("指标模板管理"));
        header.setPageTitle(Lang.as("修改指标"));
        // 页面底部
        var footer = jspPage.getFooter();
        var toolbar = jspPage.getToolBar(this);
        var section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("修改指标信息"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmKpiInfoManage.modify")) {
            // 业务处理
            // 下载数据
            var corpNo = jspPage.getValue(buff, "corpNo");
            var kpiId = jspPage.getValue(buff, "kpiId");
            // The record is downloaded on every request, including the save post, because the form
            // is seeded from it before submitted values are read.
            var svr1 = AdminServices.SvrKpiInfoManage.download.callRemote(new RemoteToken(this, corpNo), DataRow.of("kpiId_", kpiId));
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.dataOut().message());
                return jspPage;
            }

            var form = jspPage.createForm();
            form.setAction("FrmKpiInfoManage.modify");
            // The downloaded values are copied in before readAll, so posted fields override them
            // while fields absent from the post keep the stored values.
            form.current().copyValues(svr1.dataOut().current());
            // Account code and id identify the record and are shown read-only; the save is routed
            // by the buffered corpNo, not by the form value.
            new StringField(form, Lang.as("帐套代码"), "CorpNo_").setReadonly(true);
            new StringField(form, Lang.as("指标id"), "kpiId_").setReadonly(true);
            new StringField(form, Lang.as("指标名称"), "kpiName_");
            new StringField(form, Lang.as("备注"), "remark_");
            form.readAll();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));

            // 修改数据
            var submit = this.getRequest().getParameter("opera");
            if (Objects.equals("modify", submit)) {
                // Sends the merged row, which still includes any downloaded columns without a
                // visible field, such as version_ if the service returns it.
                var svr2 = AdminServices.SvrKpiInfoManage.modify.callRemote(new RemoteToken(this, corpNo), form.current());
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.dataOut().message());
                    return jspPage;
                }
                buff.setValue("msg", Lang.as("修改成功"));
                return new RedirectPage(this, "FrmKpiInfoManage.modify");
            }

            var msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Field list for one template: requires corpNo and kpiId, offers preview and add-field links,
     * and lists the fields with edit links.
     */
    public IPage listField() {
        setName(Lang.as("指标字段列表"));
        // 构建页面
        var jspPage = new UICustomPage(this);
        // 标题栏
        var header = jspPage.getHeader();
        header.addLeftMenu("FrmKpiInfoManage", Lang.as("指标模板管理"));
        header.setPageTitle(Lang.as("指标字段列表"));
        var toolbar = jspPage.getToolBar(this);
        var section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("1、设计各项指标的显示规格和参数字段"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmKpiInfoManage.listField")) {
            // 业务处理
            var corpNo = jspPage.getValue(buff, "corpNo");
            // Both keys are checked before any service call, because the links and the remote
            // query below need them; an empty value stops with a message.
            if (Utils.isEmpty(corpNo)) {
                jspPage.setMessage(Lang.as("corpNo 不允许为空"));
                return jspPage;
            }

            var kpiId = jspPage.getValue(buff, "kpiId");
            if (Utils.isEmpty(kpiId)) {
                jspPage.setMessage(Lang.as("kpiId 不允许为空"));
                return jspPage;
            }

            // 字段动作
            var section2 = new UISheetUrl(toolbar);
            // The preview link carries the same corpNo and kpiId so preview can query the same
            // template.
            section2.addUrl().setSite("FrmKpiInfoManage.preview").setName(Lang.as("数据预览"))
                    .putParam("corpNo", corpNo).putParam("kpiId", kpiId);

            var addUrl = new UrlRecord();
            addUrl.setSite("FrmKpiInfoManage.appendField");
            addUrl.putParam("corpNo", corpNo);
            addUrl.putParam("kpiId", kpiId);
            // 底部栏
            var footer = jspPage.getFooter();
            footer.addButton(Lang.as("新增字段"), addUrl.getUrl());

            // 查询数据
            var svr = AdminServices.SvrKpiInfoManage.listField.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("CorpNo_", corpNo)
                            .setValue("kpiId_", kpiId)
            );
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            var dataOut = svr.dataOut();
            var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            new ItField(grid);
            new StringField(grid, Lang.as("帐套代码"), "CorpNo_", 4);
            new StringField(grid, Lang.as("指标id"), "kpiId_", 4);
            new StringField(grid, Lang.as("字段代码"), "fieldCode_", 4);
            new StringField(grid, Lang.as("字段名称"), "fieldName_", 4);
            new StringField(grid, Lang.as("字段次序"), "it_", 4);
            new StringField(grid, Lang.as("备注"), "remark_", 4);
            new StringField(grid, Lang.as("版本号"), "version_", 4);
            // Each row's edit link adds fieldCode to the template keys, since a field is
            // identified by all three.
            new OperaField(grid).createUrl((record, url) -> {
                url.setSite("FrmKpiInfoManage.modifyField");
                url.putParam("corpNo", record.getString("CorpNo_"));
                url.putParam("kpiId", record.getString("kpiId_"));
                url.putParam("fieldCode", record.getString("fieldCode_"));
            });
            // Messages reach this page from deleteField as well as its own flow, because
            // deleteField writes into this same buffer.
            var msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Add-field form: pre-fills the account, template id and a suggested order value, then posts
     * to the remote appendField service when opera=append.
     */
    public IPage appendField() {
        // 构建页面
        var jspPage = new UICustomPage(this);
        // 标题栏
        var header = jspPage.getHeader();
        header.addLeftMenu("FrmKpiInfoManage", Lang.as("指标模板管理"));
        header.addLeftMenu("FrmKpiInfoManage.listField", Lang.as("指标字段列表"));
        header.setPageTitle(Lang.as("增加字段信息"));
        // 页面底部
        var footer = jspPage.getFooter();
        var toolbar = jspPage.getToolBar(this);
        var section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("增加指标字段信息"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmKpiInfoManage.appendField")) {
            // 业务处理
            var corpNo = jspPage.getValue(buff, "corpNo");
            if (Utils.isEmpty(corpNo)) {
                jspPage.setMessage(Lang.as("corpNo 不允许为空"));
                return jspPage;
            }

            var kpiId = jspPage.getValue(buff, "kpiId");
            if (Utils.isEmpty(kpiId)) {
                jspPage.setMessage(Lang.as("kpiId 不允许为空"));
                return jspPage;
            }

            // 查询最大次序
            var svr1 = AdminServices.SvrKpiInfoManage.getFieldMaxIt.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("kpiId_", kpiId)
            );
            if (svr1.isFail()) {
                jspPage.setMessage(Lang.as("kpiId 不允许为空"));
                return jspPage;
            }

            int it = svr1.dataOut().getInt("it_");
            var form = jspPage.createForm();
            form.setAction("FrmKpiInfoManage.appendField");
            // These values are set before readAll, so posted values replace them on a save while a
            // first GET shows them as defaults.
            form.current().setValue("CorpNo_", corpNo); // 初始化数据
            form.current().setValue("kpiId_", kpiId); // 初始化数据
            form.current().setValue("it_", it); // 初始化数据

            new StringField(form, Lang.as("帐套代码"), "CorpNo_").setReadonly(true);
            new StringField(form, Lang.as("指标id"), "kpiId_").setReadonly(true);
            // fieldCode_ is picked from the fixed sourceFields list instead of typed free-form.
            new OptionField(form, Lang.as("字段代码"), "fieldCode_").copyValues(sourceFields);
            new StringField(form, Lang.as("字段次序"), "it_");

            new StringField(form, Lang.as("字段名称"), "fieldName_");
            new StringField(form, Lang.as("备注"), "remark_");
            form.readAll();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

            var submit = this.getRequest().getParameter("opera");
            if ("append".equals(submit)) {
                // The posted row carries CorpNo_, kpiId_, fieldCode_, it_, fieldName_ and remark_
                // to the remote service for the buffered account.
                var svr2 = AdminServices.SvrKpiInfoManage.appendField.callRemote(new RemoteToken(this, corpNo), form.current());
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.dataOut().message());
                    return jspPage;
                }
                buff.setValue("msg", Lang.as("新增成功"));
                // Returns to this form, not the list, so several fields can be added in a row. The
                // success message waits in this method's buffer.
                return new RedirectPage(this, "FrmKpiInfoManage.appendField");
            }

            var msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Edit-field form: loads one field by corpNo, kpiId and fieldCode, offers a delete link, and
     * saves name, order and remark through modifyField when opera=modify.
     */
    public IPage modifyField() {

        // 构建页面
        var jspPage = new UICustomPage(this);
        // 标题栏
        var header = jspPage.getHeader();
        header.addLeftMenu("FrmKpiInfoManage", Lang.as("指标模板管理"));
        header.addLeftMenu("FrmKpiInfoManage.listField", Lang.as("指标字段列表"));
        header.setPageTitle(Lang.as("修改字段信息"));
        // 页面底部
        var footer = jspPage.getFooter();
        var toolbar = jspPage.getToolBar(this);
        var section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("修复指标字段信息"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmKpiInfoManage.modifyField")) {
            // 表头参数
            var corpNo = jspPage.getValue(buff, "corpNo");
            var kpiId = jspPage.getValue(buff, "kpiId");
            var fieldCode = jspPage.getValue(buff, "fieldCode");

            // 字段操作
            var section2 = new UISheetUrl(toolbar);
            section2.addUrl().setSite("FrmKpiInfoManage.deleteField").setName(Lang.as("删除字段"))
                    .putParam("corpNo", corpNo)
                    .putParam("kpiId", kpiId)
                    .putParam("fieldCode", fieldCode);

            // 下载数据
            var svr1 = AdminServices.SvrKpiInfoManage.downloadField.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("kpiId_", kpiId)
                            .setValue("fieldCode_", fieldCode)
            );
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.dataOut().message());
                return jspPage;
            }

            // 编辑字段
            var form = jspPage.createForm();
            form.setAction("FrmKpiInfoManage.modifyField");
            // Seeds the form with the stored field before readAll so unposted columns keep their
            // loaded values.
            form.current().copyValues(svr1.dataOut().current());
            new StringField(form, Lang.as("帐套代码"), "CorpNo_").setReadonly(true);
            new StringField(form, Lang.as("指标id"), "kpiId_").setReadonly(true);
            // The key columns and version_ are read-only. Only fieldName_, it_ and remark_ are
            // meant to change, and the version still travels in the row sent to the service.
            new StringField(form, Lang.as("字段代码"), "fieldCode_").setReadonly(true);
            new StringField(form, Lang.as("字段名称"), "fieldName_");
            new StringField(form, Lang.as("字段次序"), "it_");
            new StringField(form, Lang.as("备注"), "remark_");
            new StringField(form, Lang.as("版本号"), "version_").setReadonly(true);
            form.readAll();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));

            var submit = this.getRequest().getParameter("opera");
            if (Objects.equals("modify", submit)) {
                // The remote call is routed by the buffered corpNo, the same account the field was
                // downloaded from.
                var svr2 = AdminServices.SvrKpiInfoManage.modifyField.callRemote(new RemoteToken(this, corpNo), form.current());
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.dataOut().message());
                    return jspPage;
                }
                buff.setValue("msg", Lang.as("修改成功"));
                return new RedirectPage(this, "FrmKpiInfoManage.modifyField");
            }

            var msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Deletes one field and always redirects to the field list, on success or failure, with the
     * outcome left as a message for that page.
     */
    public IPage deleteField() {

        // 构建页面
        var jspPage = new UICustomPage(this);

        // Opens the listField buffer, not a buffer of its own, so the message set here is the one
        // listField displays and clears after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmKpiInfoManage.listField")) {
            // 表头参数
            var corpNo = jspPage.getValue(buff, "corpNo");
            var kpiId = jspPage.getValue(buff, "kpiId");
            var fieldCode = jspPage.getValue(buff, "fieldCode");

            var svr = AdminServices.SvrKpiInfoManage.deleteField.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("kpiId_", kpiId)
                            .setValue("fieldCode_", fieldCode));
            // A failure is not shown here. The service error text is stored as the message, so the
            // list page shows either the error or "删除成功".
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
            } else {
                buff.setValue("msg", Lang.as("删除成功"));
            }
        }
        return new RedirectPage(this, "FrmKpiInfoManage.listField");
    }

    /**
     * Shows sample data for a template as a grid whose columns are built from the returned
     * dataset's header.
     */
    public IPage preview() {
        // 构建页面
        var jspPage = new UICustomPage(this);
        // 标题栏
        var header = jspPage.getHeader();
        header.addLeftMenu("FrmKpiInfoManage", Lang.as("指标模板管理"));
        header.addLeftMenu("FrmKpiInfoManage.listField", Lang.as("指标字段列表"));
        header.setPageTitle(Lang.as("预览字段数据"));
        var toolbar = jspPage.getToolBar(this);
        var section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("预览字段数据"));

        // Shares the listField buffer, so getValue reads corpNo and kpiId with the keys the field
        // list page stored there.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmKpiInfoManage.listField")) {

            // 表头参数
            var corpNo = jspPage.getValue(buff, "corpNo");
            var kpiId = jspPage.getValue(buff, "kpiId");

            var svr1 = AdminServices.SvrKpiInfoManage.preview.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("kpiId_", kpiId)
            );
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr1.dataOut();

            // 数据展示，表头中的值作为各列标题
            var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            new ItField(grid);
            // The head row supplies both the columns and their titles. Each head field code
            // becomes a column, titled with the head's value for that code. For example, a head
            // with S01_ = "Amount" gives a column "Amount" showing S01_ from every data row.
            var record = dataOut.head();
            record.fields().forEach(field ->
                    new StringField(grid, record.getString(field.code()), field.code(), 4));

            // Reads a pending message from the shared listField buffer; showing it here also
            // clears it, so listField will not show it again.
            var msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Hands every function id to the base class's default dispatch, which is how requests reach
     * methods such as append and listField.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}

/*
 * Serves the list, add and edit pages for ERP warning report templates, calling
 * AdminServices.SvrERPWarnManage for every data read and write. execute shows a searchable grid
 * whose rows link to modifyWarnh for editing and to FrmERPWarnbManage for detail lines, and whose
 * footer button opens appendWarnh. appendWarnh and modifyWarnh each render the form on a plain
 * request and submit it when the request carries an "opera" parameter. After a successful add, the
 * success text goes into the user's "FrmERPWarnManage" buffer under "msg", and execute shows it
 * and then clears it.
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
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIText;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.warn.ErpWarnConfig;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.sign.AdminServices;

/**
 * Registered as a web form in the admin module that needs the service.run.view permission; the
 * prototype scope gives each lookup its own Spring instance, so page state is not shared between
 * requests.
 */
@Webform(module = "admin", name = "ERP预警管理", group = MenuGroupEnum.日常操作)
@Permission("service.run.view")
@Component
@Scope("prototype")
public class FrmERPWarnManage extends CustomForm {

    /**
     * Builds the list page: header, help text, a link to FrmPlantManage, an add button, a search
     * form, then the grid of templates returned by the search service.
     */
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("ERP预警管理"));
        UIToolbar toolbar = jspPage.getToolBar(this);

        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("显示报表执行模板"));
        UISheetUrl meum = new UISheetUrl(toolbar);
        UrlRecord plant = meum.addUrl();
        plant.setSite("FrmPlantManage");
        plant.setName(Lang.as("ERP工厂登记"));
        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("增加"), "FrmERPWarnManage.appendWarnh");

        // The buffer is keyed by the user code and "FrmERPWarnManage", the same key appendWarnh
        // writes its success text to, so search values and the one-shot message are kept per user.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmERPWarnManage")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmERPWarnManage").buffer(buff).dataRow(new DataRow()).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton()
                    .field("SearchText_"));
            search.addBlock(formStyle.getString(Lang.as("使用状态"), "Enabled_")
                    .toMap("-2", Lang.as("所有状态"))
                    .toMap("0", Lang.as("停用"))
                    .toMap("1", Lang.as("启用")));
            // "-2" is the "all states" option, set as the default before loadConfig and readAll
            // run, so a filter read afterwards can take its place.
            search.dataRow().setValue("Enabled_", "-2");
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // The whole search row, holding SearchText_ and Enabled_, is passed to the service; if
            // the call fails the page shows only its message and no grid.
            var svr = AdminServices.SvrERPWarnManage.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            DataGrid dg = jspPage.createGrid(jspPage.getContent(), dataOut);
            ItField it = new ItField(dg);

            StringField col1 = new StringField(dg, Lang.as("模板代码"), "Code_", 4);
            col1.setShortName("");

            StringField col2 = new StringField(dg, Lang.as("模板名称"), "Name_", 6);

            // Three labels are given for Enabled_, while the search and edit forms offer only the
            // values 0 and 1.
            RadioField col3 = new RadioField(dg, Lang.as("启用否"), "Enabled_", 4);
            col3.add(Lang.as("未启用"), Lang.as("已启用"), Lang.as("已停用"));

            RadioField col5 = new RadioField(dg, Lang.as("类别"), "Type_", 4);
            // Type_, Level_ and Source_ take their labels from the ErpWarnConfig maps, the same
            // maps the add form uses for its options, so list and form agree.
            col5.add(ErpWarnConfig.WarnType.getMap().values());

            RadioField col6 = new RadioField(dg, Lang.as("报表等级"), "Level_", 4);
            col6.add(ErpWarnConfig.WarnLevel.getMap().values());

            RadioField col7 = new RadioField(dg, Lang.as("来源"), "Source_", 4);
            col7.add(ErpWarnConfig.WarnSource.getMap().values());

            StringField col4 = new StringField(dg, Lang.as("备注"), "Remark_", 8);

            OperaField opera1 = new OperaField(dg);
            opera1.setShortName("");
            // The edit link carries the row's Code_ as "code", which modifyWarnh reads to choose
            // the record it loads.
            opera1.createUrl((record, url) -> {
                url.setSite("FrmERPWarnManage.modifyWarnh");
                url.putParam("code", record.getString("Code_"));
            });

            OperaField opera2 = new OperaField(dg);
            opera2.setShortName("");
            // The link text is set inside the URL builder, so it is applied as each row's URL is
            // built, and the link passes Code_ as warnhCode to the detail form.
            opera2.createUrl((record, url) -> {
                opera2.setValue(Lang.as("查看明细"));
                url.setSite("FrmERPWarnbManage");
                url.putParam("warnhCode", record.getString("Code_"));
            });

            // On a phone the grid is laid out as explicit lines: code with both links, then name,
            // state and remark; type, level and source get no line there.
            if (getClient().isPhone()) {
                dg.addLine().addItem(it, col1, opera1, opera2);
                dg.addLine().addItem(col2).setTable(true);
                dg.addLine().addItem(col3).setTable(true);
                dg.addLine().addItem(col4).setTable(true);
            }

            // Reads the message appendWarnh stores after a save and blanks it right after showing,
            // so a later visit to the list does not show it again.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Handles both showing the add form and saving it: without an "opera" request parameter it
     * only renders the empty form; with one it sends the form row to the append service.
     */
    public IPage appendWarnh() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmERPWarnManage", Lang.as("ERP预警管理"));
        header.setPageTitle(Lang.as("添加报表执行模板"));
        UIToolbar toolbar = jspPage.getToolBar(this);

        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("添加报表执行模板"));
        section.addLine(Lang.as("1.模板名称不允许为空！"));
        section.addLine(Lang.as("2.SQL语句不允许为空！"));
        section.addLine(Lang.as("3.栏位对照不允许为空！"));
        section.addLine(Lang.as("4.SQL语句如果有“") + "{DataBase}" + Lang.as("”,会被替换成对应数据库名称。例如：") + "select Code_,Name_ from {DataBase}..Account");

        UIFormVertical formVertical = new UIFormVertical(jspPage.getContent());
        formVertical.setAction("FrmERPWarnManage.appendWarnh");
        formVertical.setId("append");
        // Level_ is set to the ordinal of the user level before readAll, so a new template starts
        // at that level unless the request supplies another.
        formVertical.current().setValue("Level_", ErpWarnConfig.WarnLevel.用户级.ordinal());

        // Footer
        UIFooter footer = jspPage.getFooter();
        // The save button submits the form by its id "append" set just above; changing either id
        // alone would break the button.
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", formVertical.getId()));

        // 模板名称
        StringField col1 = new StringField(formVertical, Lang.as("模板名称"), "Name_");
        col1.setShowStar(true);
        col1.setPlaceholder(Lang.as("模板名称不允许为空！"));

        // 使用状态
        OptionField col2 = new OptionField(formVertical, Lang.as("使用状态"), "Enabled_");
        col2.put("1", Lang.as("启用"));
        col2.put("0", Lang.as("停用"));
        col2.setShowStar(true);

        // 类别
        OptionField col5 = new OptionField(formVertical, Lang.as("类别"), "Type_");
        col5.copyValues(ErpWarnConfig.WarnType.getMap());
        col5.setShowStar(true);

        // 等级
        OptionField col6 = new OptionField(formVertical, Lang.as("报表等级"), "Level_");
        col6.copyValues(ErpWarnConfig.WarnLevel.getMap());
        col6.setShowStar(true);

        // 来源
        OptionField col7 = new OptionField(formVertical, Lang.as("来源"), "Source_");
        col7.copyValues(ErpWarnConfig.WarnSource.getMap());
        col7.setShowStar(true);

        // SQL语句
        TextAreaField col3 = new TextAreaField(formVertical, Lang.as("SQL语句"), "Sql_");
        col3.setRows(8);
        col3.setCols(30);
        col3.setRole("textarea-row");
        col3.setShowStar(true);
        String text1 = Lang.as("请填写ERPWorkflow需要执行的SQL语句。SQL语句如果有“")
                + "{DataBase}"
                + Lang.as("”,会被替换成对应数据库名称。例如：")
                + "select Code_,Name_ from {DataBase}..Account";
        col3.setPlaceholder(text1);
        col3.setMark(new UIText().setText(text1));

        // 栏位对照
        TextAreaField col4 = new TextAreaField(formVertical, Lang.as("栏位对照"), "FieldContrast_");
        col4.setRows(4);
        col4.setCols(30);
        col4.setRole("textarea-row");
        col4.setShowStar(true);
        String text2 = Lang.as("请填写SQL语句查询的字段对应的名称。格式为: 字段 = 名称，例如：UserName_=用户名。如有多个请用逗号隔开");
        col4.setPlaceholder(text2);
        col4.setMark(new UIText().setText(text2));

        // 备注
        new TextAreaField(formVertical, Lang.as("备注"), "Remark_")
                .setRows(2)
                .setCols(30)
                .setRole("textarea-row");

        // 读取请求数据
        formVertical.readAll();

        // Any non-empty "opera" value counts as a submit; on a first visit it is absent and only
        // the form is returned.
        String submit = getRequest().getParameter("opera");
        if (!Utils.isEmpty(submit)) {
            // On failure the same page is returned with the service message, and the values just
            // read from the request stay in the form, so the user can correct them.
            var svr = AdminServices.SvrERPWarnManage.appendWarnh.callLocal(this, formVertical.current());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            } else {
                // The success text is written to the list page's buffer before redirecting; the
                // buffer is closed as the return leaves the try block, and execute later picks up
                // "msg" from it.
                try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmERPWarnManage")) {
                    buff.setValue("msg", String.format(Lang.as("报表执行模板【%s】保存成功！"), col1.getString()));
                    return new RedirectPage(this, "FrmERPWarnManage");
                }
            }
        }
        return jspPage;
    }

    /**
     * Loads one template by code and edits it, covering display and save in one method; unlike
     * appendWarnh it has no type, level or source fields and stays on the page after saving.
     */
    public IPage modifyWarnh() {
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmERPWarnManage", Lang.as("ERP预警管理"));
        header.setPageTitle(Lang.as("修改报表执行模板"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("修改报表执行模板"));
        section.addLine(Lang.as("1.模板名称不允许为空！"));
        section.addLine(Lang.as("2.SQL语句不允许为空！"));
        section.addLine(Lang.as("3.栏位对照不允许为空！"));
        section.addLine(Lang.as("4.使用状态被修改为“停用”时，与其相关的预警身也会被修改为“停用”。"));
        section.addLine(Lang.as("5.SQL语句如果有“") + "{DataBase}" + Lang.as("”,会被替换成对应数据库名称。例如：") + "select Code_,Name_ from {DataBase}..Account");

        // This buffer uses its own key, separate from the list page, and the template code is
        // fetched through it under "code"; an empty code ends with an error message before any
        // service call.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmERPWarnManage.modifyWarnh")) {
            String warnh = jspPage.getValue(buff, "code");
            if (Utils.isEmpty(warnh)) {
                jspPage.setMessage(Lang.as("模板代码不允许为空！"));
                return jspPage;
            }
            // A failed download, such as a code with no record, shows the service message and no
            // form.
            var svr1 = AdminServices.SvrERPWarnManage.downloadWarnh.callLocal(this, DataRow.of("Code_", warnh));
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr1.dataOut();

            UIFormVertical form = new UIFormVertical(jspPage.getContent());
            form.setAction("FrmERPWarnManage.modifyWarnh");
            form.setId("modify");
            // The downloaded row becomes the form record first, so readAll below can overlay
            // posted values on it; on a plain visit the stored values are shown.
            form.setRecord(dataOut.current());

            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));

            // 模板代码
            StringField col1 = new StringField(form, Lang.as("模板代码"), "Code_");
            col1.setReadonly(true);

            // 模板名称
            StringField col2 = new StringField(form, Lang.as("模板名称"), "Name_");
            col2.setShowStar(true);
            col2.setPlaceholder(Lang.as("模板名称不允许为空！"));

            // 使用状态
            OptionField col3 = new OptionField(form, Lang.as("使用状态"), "Enabled_");
            col3.put("1", Lang.as("启用"));
            col3.put("0", Lang.as("停用"));
            col3.setShowStar(true);

            // SQL语句
            TextAreaField col4 = new TextAreaField(form, Lang.as("SQL语句"), "Sql_");
            col4.setRows(8);
            col4.setCols(30);
            col4.setRole("textarea-row");
            col4.setShowStar(true);

            String text1 = Lang.as("请填写ERPWorkflow需要执行的SQL语句。SQL语句如果有“")
                    + "{DataBase}"
                    + Lang.as("”,会被替换成对应数据库名称。例如：")
                    + "select Code_,Name_ from {DataBase}..Account";
            col4.setPlaceholder(text1);
            col4.setPlaceholder(text1);
            col4.setMark(new UIText().setText(text1));

            // 栏位对照
            TextAreaField col5 = new TextAreaField(form, Lang.as("栏位对照"), "FieldContrast_");
            col5.setRows(4);
            col5.setCols(30);
            col5.setRole("textarea-row");
            col5.setShowStar(true);

            String text2 = Lang.as("请填写SQL语句查询的字段对应的名称。格式为: 字段 = 名称，例如：UserName_=用户名。如有多个请用逗号隔开");
            col5.setPlaceholder(text2);
            col5.setMark(new UIText().setText(text2));

            // 备注
            new TextAreaField(form, Lang.as("备注"), "Remark_")
                    .setRows(2)
                    .setCols(30)
                    .setRole("textarea-row");

            // 读取请求数据
            form.readAll();
            // Without "opera" the request is just a view of the loaded record and nothing is
            // saved.
            String submit = getRequest().getParameter("opera");
            if (Utils.isEmpty(submit)) {
                return jspPage;
            }
            // The form row, including the read-only Code_ from the loaded record, is sent to the
            // modify service; both outcomes keep the user on this page with a message rather than
            // redirecting.
            var svr2 = AdminServices.SvrERPWarnManage.mofidyWarnh.callLocal(this, form.current());
            if (!svr2.isFail()) {
                jspPage.setMessage(Lang.as("保存成功！"));
                return jspPage;
            } else {
                jspPage.setMessage(svr2.dataOut().message());
                return jspPage;
            }
        }
    }

    /**
     * Delegates routing of the requested function code to the base form's default handling, which
     * is how paths such as "FrmERPWarnManage.appendWarnh" reach the methods above.
     */
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}

/*
 * Maintains product major categories, grouped by industry, through the ApiPartClass service.
 * execute offers an industry choice filled from GetIndustryList, plus name and code filters, then
 * queries SearchClass1 and lists the matches with an edit action per row, as blocks on phones or a
 * grid elsewhere. upIndustry and addIndustry render a form and submit it to Modify or Append only
 * when the request carries an opera parameter. On success they store a message under "msg" in the
 * per-user MemoryBuffer and redirect to execute, which shows it once and clears it.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DateTimeField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.FormStringField;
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
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.csp.api.ApiPartClass;
import site.diteng.csp.api.CspServer;

@Webform(module = "admin", name = "系统参数管理", group = MenuGroupEnum.基本设置)
@Permission(value = "service.base.options")
@Component
@Scope("prototype")
public class TFrmHWAOptions extends CustomForm {

    /**
     * Builds the search page and its result list; both service failures return the page with only
     * the error message, before any pending "msg" is read.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        UIFooter footer = jspPage.getFooter();
        header.setPageTitle(Lang.as("系统参数管理"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("系统参数管理，用于维护各行业的商品大类"));
        footer.addButton(Lang.as("增加"), "TFrmHWAOptions.addIndustry");

        // The same buffer key is opened by upIndustry and addIndustry, which is how their success
        // messages reach this page after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmHWAOptions")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.strict(false);
            search.buffer(buff);
            search.action("TFrmHWAOptions");
            DataRow dataIn = new DataRow();
            // Code_ defaults to "*" and MaxRecord_ to 500 before the request is read, so even an
            // empty submission sends a code value and a row cap to SearchClass1.
            dataIn.setValue("Code_", "*");
            dataIn.setValue("MaxRecord_", 500);
            search.dataRow(dataIn);

            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // On phones the code filter starts hidden; elsewhere the user may choose to show it,
            // and each device type gets its own template id.
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle.getString(Lang.as("大类名称"), "Name_"), "MaxRecord_"));
            // 获取行业列表
            DataSet ds = CspServer.target(ApiPartClass.class).GetIndustryList(this);
            // Without the industry list the industry choice cannot be built, so a failure ends the
            // page here.
            if (ds.isFail()) {
                jspPage.setMessage(ds.message());
                return jspPage;
            }
            FormStringField fdIndustry = formStyle.getString(Lang.as("行业"), "Industry_");
            // The first industry becomes the default selection, and the rows visited by fetch are
            // added as options whose key and label are both the industry name; readAll later
            // replaces the default with a submitted value.
            ds.first();
            search.dataRow().setValue("Industry_", ds.getString("Industry_"));
            while (ds.fetch()) {
                fdIndustry.toMap(ds.getString("Industry_"), ds.getString("Industry_"));
            }
            // The industry filter is forced visible on every device, unlike the code filter, which
            // follows the device-dependent display setting.
            search.addBlock(fdIndustry).display(ViewDisplay.强制显示.ordinal());
            search.addBlock(formStyle.getString(Lang.as("大区代码"), "Code_")).display(display);

            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // 请求服务
            DataSet dataOut = CspServer.target(ApiPartClass.class)
                    .SearchClass1(this, search.dataRow());
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.strict(false);
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault blockStyle = chunk.defaultStyle();
                // 處理在第一行顯示的資料
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(blockStyle.getIt());
                block1.slot1(blockStyle.getRowString(Lang.as("行业"), "Industry_"));
                // The URL is built from dataOut's current row and carries code, name and industry,
                // so upIndustry can prefill its form from request parameters alone, without
                // another lookup.
                block1.slot2(blockStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("TFrmHWAOptions.upIndustry");
                    url.putParam("Code_", dataOut.getString("Code_"));
                    url.putParam("Name_", dataOut.getString("Name_"));
                    url.putParam("Industry_", dataOut.getString("Industry_"));
                    return url.getUrl();
                }).text(Lang.as("修改")));
                // 第二行顯示的資料
                VuiBlock2101 block11 = new VuiBlock2101(chunk);
                block11.slot0(blockStyle.getRowString(Lang.as("大类代码"), "Code_"));
                block11.slot1(blockStyle.getRowString(Lang.as("大类名称"), "Name_"));
                // 第三行顯示的資料
                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                block2.slot0(blockStyle.getRowString(Lang.as("更新人员"), "UpdateName_"));
                block2.slot1(blockStyle.getRowString(Lang.as("建档人员"), "AppName_"));
                // 第四行顯示的資料
                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(blockStyle.getRowString(Lang.as("更新日期"), "UpdateDate_"));
                // 第五行顯示的資料
                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                block4.slot0(blockStyle.getRowString(Lang.as("建档日期"), "AppDate_"));
            } else {
                // 创建表格
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new StringField(grid, Lang.as("行业"), "Industry_", 4);
                new StringField(grid, Lang.as("大类代码"), "Code_", 2);
                new StringField(grid, Lang.as("大类名称"), "Name_", 4);
                new StringField(grid, Lang.as("更新人员"), "UpdateName_", 4);
                new DateTimeField(grid, Lang.as("更新日期"), "UpdateDate_", 6);
                new StringField(grid, Lang.as("建档人员"), "AppName_", 4);
                new DateTimeField(grid, Lang.as("建档日期"), "AppDate_", 6);
                OperaField fd = new OperaField(grid);
                fd.setValue(Lang.as("修改"));
                // Every row gets the same edit label; the URL parameters mirror the phone version
                // so both lead to the same prefilled form.
                fd.createUrl((record, url) -> {
                    url.setSite("TFrmHWAOptions.upIndustry");
                    url.putParam("Code_", record.getString("Code_"));
                    url.putParam("Name_", record.getString("Name_"));
                    url.putParam("Industry_", record.getString("Industry_"));
                });
            }

            // A message left by upIndustry or addIndustry is shown once and then blanked, so a
            // reload does not repeat it.
            String msg = buff.getString("msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }
    }

    /**
     * Serves both the edit form and its submission. Request parameters prefill the three fields,
     * and Code_ is read-only, so it identifies the category being changed. A request without
     * opera, such as the list's edit link, only shows the form. With opera, the current row goes
     * to Modify: an error keeps the user on this form, and success redirects to the list.
     */
    public IPage upIndustry() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        UIFooter footer = jspPage.getFooter();
        header.addLeftMenu("TFrmHWAOptions", Lang.as("系统参数管理"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("系统参数管理修改"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmHWAOptions")) {
            String code = getRequest().getParameter("Code_");
            String name = getRequest().getParameter("Name_");
            String industry = getRequest().getParameter("Industry_");
            UIFormVertical form = jspPage.createForm();
            form.setAction("TFrmHWAOptions.upIndustry");
            form.setId("upIndustry");

            StringField fdIndustry = new StringField(form, Lang.as("行业"), "Industry_");
            form.current().setValue(fdIndustry.getField(), industry);
            StringField fdCode = new StringField(form, Lang.as("大类代码"), "Code_");
            fdCode.setReadonly(true);
            form.current().setValue(fdCode.getField(), code);
            StringField fdName = new StringField(form, Lang.as("大类名称"), "Name_");
            form.current().setValue(fdName.getField(), name);
            // Runs after the prefills, so values in the request replace them in form.current(),
            // which is the row later sent to Modify.
            form.readAll();

            // The save button submits the form by its id, which is why setId above must match.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));

            if (getRequest().getParameter("opera") == null)
                return jspPage;

            // form.current() now holds Industry_, Code_ and Name_, so Modify receives the complete
            // edited row.
            DataSet svr = CspServer.target(ApiPartClass.class).Modify(this, form.current());
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            // The message goes into the buffer because the redirect means this page is never
            // rendered; execute picks it up and clears it.
            buff.setValue("msg", Lang.as("修改成功!"));
            return new RedirectPage(this, "TFrmHWAOptions");
        }
    }

    /**
     * Same show-or-submit flow as upIndustry, but all three fields start editable, only the
     * industry is prefilled, and a submission carrying opera goes to Append.
     */
    public IPage addIndustry() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        UIFooter footer = jspPage.getFooter();
        header.addLeftMenu("TFrmHWAOptions", Lang.as("系统参数管理"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("系统参数管理增加"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmHWAOptions")) {
            UIFormVertical form = jspPage.createForm();
            form.setAction("TFrmHWAOptions.addIndustry");
            form.setId("addIndustry");

            StringField fdIndustry = new StringField(form, Lang.as("行业"), "Industry_");
            // Industry starts with a fixed localized default that readAll replaces when the
            // request carries an Industry_ value.
            form.current().setValue(fdIndustry.getField(), Lang.as("渔具用品"));
            new StringField(form, Lang.as("大类代码"), "Code_");
            new StringField(form, Lang.as("大类名称"), "Name_");
            form.readAll();

            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));

            if (getRequest().getParameter("opera") == null)
                return jspPage;

            // A failed Append re-renders this form with the service message, so the user's entered
            // values stay available for correction.
            DataSet svr = CspServer.target(ApiPartClass.class).Append(this, form.current());
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            buff.setValue("msg", Lang.as("添加成功!"));
            return new RedirectPage(this, "TFrmHWAOptions");
        }
    }

    /**
     * Hands the function code to the base class's default dispatch, which reaches execute,
     * upIndustry and addIndustry.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}

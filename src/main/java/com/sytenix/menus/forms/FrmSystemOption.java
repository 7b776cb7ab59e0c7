/*
 * Pages for listing, adding and editing system options and for choosing the industries each option
 * belongs to; all reads and writes go through the ApiSystemOption service obtained from CspServer.
 * execute filters by code and status and shows the results as cards on a phone or as a grid
 * otherwise, with each row linking to modify and setOptionIndustry. append and modify show a
 * vertical form and call the service only when the request parameter opera equals append.
 * setOptionIndustry lists industries with checkboxes that post to modifyOptionIndustry. That
 * method writes its result message into a per-user memory buffer shared with setOptionIndustry,
 * then redirects back, where the message is shown once and cleared.
 */
package com.sytenix.menus.forms;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.DataQueryException;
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
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.SystemOptionEntity;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.csp.api.ApiSystemOption;
import site.diteng.csp.api.CspServer;

@LastModified(name = "王小明", date = "2024-01-03")
@Webform(module = "McMenus", name = "设置系统参数", group = MenuGroupEnum.基本设置)
@Permission("service.run.view")
@Component
@Scope("prototype")
public class FrmSystemOption extends CustomForm {

    /**
     * Supplies the image URL drawn in both list layouts for options whose category is 系统通用.
     */
    @Autowired
    private ImageConfig imageConfig;

    /**
     * Builds the search form, queries the service and renders the result in a layout chosen by
     * client type; returns early with the service message if the query fails.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp sheetHelp = new UISheetHelp(toolBar);
        sheetHelp.addLine(Lang.as("设置系统参数"));
        // Buffer keyed by the user code and "FrmSystemOption" is given to the search form and
        // carries the one-shot message; try-with-resources closes it before the page is returned.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSystemOption")) {
            jspPage.addScriptCode(html -> html.print("blockCheck();"));

            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmSystemOption").buffer(buff).dataRow(new DataRow()).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_" + "search");

            var searchStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(searchStyle.getString(Lang.as("代码"), "code_")));
            search.addBlock(searchStyle.getNumber(Lang.as("状态"), "status_")
                    .toList(SystemOptionEntity.OptionStatus.values()));
            // Set before loadConfig and readAll so that values read afterwards can replace it;
            // with nothing else supplied, the query filters on status 0.
            search.dataRow().setValue("status_", "0");

            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // The search row is wrapped as a one-row DataSet; the returned rows feed whichever
            // layout is built below, so a failure must stop here before any layout is created.
            DataSet dataOut = CspServer.target(ApiSystemOption.class).search(this, search.dataRow().toDataSet());
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            // Phone clients get stacked card blocks per row; every other client gets the grid
            // built in the else branch.
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut).strict(false);
                var blockStyle = chunk.defaultStyle();
                var cStyle = new SsrChunkStyleCommon();
                VuiBlock310101 block2 = new VuiBlock310101(chunk);
                block2.slot0(blockStyle.getIt());
                block2.slot1(blockStyle.getRowString(Lang.as("名称"), "name_").hideTitle(true));
                // The operation link reads code_ from dataOut at render time, so it points to
                // modify for the row being drawn.
                block2.slot2(blockStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmSystemOption.modify").putParam("code", dataOut.getString("code_"));
                    return url.getUrl();
                }));

                //分组
                new VuiBlock1101(chunk).slot0(blockStyle.getRowString(Lang.as("分组"), "group_"));

                //代码          
                new VuiBlock1101(chunk).slot0(blockStyle.getRowString(Lang.as("代码"), "code_"));

                //底部
                VuiBlock3201 block = new VuiBlock3201(chunk);
                block.slot0(blockStyle.getNumber(Lang.as("状态"), "status_").toList(SystemOptionEntity.OptionStatus.values()));
                // Shows the image only when category_ parses to 系统通用; any other category yields an
                // empty string, leaving the slot blank.
                block.slot1(cStyle.getCustomString(Lang.as("系统通用"), "category_", () -> {
                    if (dataOut.getEnum("category_", SystemOptionEntity.OptionCategory.class) == SystemOptionEntity.OptionCategory.系统通用) {
                        return String.format("<img src='%s' style='width:2rem;height:2rem;'/>", imageConfig.jayun_ScanSuc());
                    }
                    return "";
                }));
                // Same industry link as the grid column, built from the current row's code_ as the
                // code query parameter.
                block.slot2(cStyle.getCustomString(Lang.as("所属行业"), "IsCommonIndustry_",
                        () -> String.format("<a href='%s'>%s</a>",
                                "FrmSystemOption.setOptionIndustry?code=" + dataOut.getString("code_"), Lang.as("设置"))));
            } else {
                // Grid column widths are 4, 6, 10, 2, 3 and 3 for group, code, name, status,
                // category and industry.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("分组"), "group_", 4).setAlign("center");
                new StringField(grid, Lang.as("代码"), "code_", 6);
                new StringField(grid, Lang.as("名称"), "name_", 10);
                new RadioField(grid, Lang.as("状态"), "status_", 2).add(SystemOptionEntity.OptionStatus.values()).setAlign("center");
                // Prints the image only for 系统通用 rows; for other categories nothing is written
                // into the cell.
                new StringField(grid, Lang.as("系统通用"), "category_", 3).setAlign("center").createText((record, html) -> {
                    if (record.getEnum("category_", SystemOptionEntity.OptionCategory.class) == SystemOptionEntity.OptionCategory.系统通用) {
                        html.print("<img src='%s' style='width:2rem;'/>", imageConfig.jayun_ScanSuc());
                    }
                });

                new StringField(grid, Lang.as("所属行业"), "IsCommonIndustry_", 3).setAlign("center")
                        .createText((record, html) ->
                                html.print("<a href='%s'>%s</a>", "FrmSystemOption.setOptionIndustry?code=" + record.getString("code_"),
                                        Lang.as("设置")));

                // Empty short name keeps the header blank; each row's URL targets modify with that
                // row's code_.
                new OperaField(grid).setShortName("")
                        .createUrl((ds, url) -> url.setSite("FrmSystemOption.modify").putParam("code", ds.getString("code_")));

                AbstractGridLine line = grid.getLine(1);
                new StringField(line, "", " ").setReadonly(true);
                new StringField(line, Lang.as("备注"), "remark_", 2).setReadonly(true);
                if (!getClient().isPhone()) {
                    // Hides the remark line for any record whose remark_ is empty, so only records
                    // with a remark get the extra row.
                    grid.setBeforeOutput(line1 -> line1.setVisible(!Utils.isEmpty(line1.dataSet().getString("remark_"))));
                    // Makes the remark cell span the whole row: master field count plus one, for
                    // example 8 master fields give a span of 9.
                    line.getCell(1).setColSpan(grid.getMasterLine().getFields().size() + 1);
                }
            }

            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("增加"), "FrmSystemOption.append");

            // The message is cleared after display so it appears on one page load only.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Shows the new-option form; on a plain visit it returns the empty form, and on submit it
     * sends the current form row to the service's append call.
     */
    public IPage append() throws DataException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("新增系统参数"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("新增系统参数，需要有对应的Java类"));

        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmSystemOption.append");
        new StringField(form, Lang.as("编号"), "no_").setRequired(true).setShowStar(true);
        new StringField(form, Lang.as("代码"), "code_").setRequired(true).setShowStar(true).setPlaceholder(Lang.as("请填入Java配置类"));
        new StringField(form, Lang.as("分组"), "group_").setRequired(true).setShowStar(true);
        new StringField(form, Lang.as("排序"), "index_").setRequired(true).setShowStar(true);
        new OptionField(form, Lang.as("类别"), "category_").copyValues(SystemOptionEntity.OptionCategory.values()).setShowStar(true);
        new StringField(form, Lang.as("备注"), "remark_");
        // Copies submitted request values into the form row, so after a failed save the entered
        // values stay on the page.
        form.readAll();

        UIFooter footer = jspPage.getFooter();
        // The Save button passes the tag append to submitForm, and only a request whose opera
        // parameter equals append reaches the service below.
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));
        String submit;
        // Any other opera value, or none, ends here without calling the service.
        if (!"append".equals(submit = getRequest().getParameter("opera"))) {
            return jspPage;
        }
        // Result is reported as a message on the same page; on success the form still shows the
        // submitted values.
        DataSet svr = CspServer.target(ApiSystemOption.class).append(this, form.current().toDataSet());
        if (!svr.isOk()) {
            jspPage.setMessage(svr.message());
        } else {
            jspPage.setMessage((Lang.as("保存成功！")));
        }
        return jspPage;
    }

    /**
     * Loads the option named by the code request parameter, shows it in an editable form and, when
     * opera equals append, sends the edited row to the service's modify call.
     */
    public IPage modify() throws DataQueryException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改系统参数"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("修改控制台相关栏位"));

        UIFormVertical form = jspPage.createForm();
        String code = getRequest().getParameter("code");
        // The code is wrapped as a one-row DataSet with field code_; the returned current record
        // becomes the form record.
        DataSet svr = CspServer.target(ApiSystemOption.class)
                .download(this, DataRow.of("code_", code).toDataSet());

        if (svr.isFail()) {
            jspPage.setMessage(svr.message());
            return jspPage;
        }

        // The record is set before readAll so that submitted values can overlay the loaded ones;
        // number, code and name stay read-only.
        form.setRecord(svr.current());
        new StringField(form, Lang.as("编号"), "no_").setRequired(true).setReadonly(true);
        new StringField(form, Lang.as("代码"), "code_").setRequired(true).setReadonly(true);
        new StringField(form, Lang.as("名称"), "name_").setRequired(true).setShowStar(true).setReadonly(true);
        new StringField(form, Lang.as("分组"), "group_").setRequired(true).setShowStar(true);
        new StringField(form, Lang.as("排序"), "index_").setRequired(true).setShowStar(true);
        new OptionField(form, Lang.as("类别"), "category_").copyValues(SystemOptionEntity.OptionCategory.values()).setShowStar(true);
        new OptionField(form, Lang.as("状态"), "status_").copyValues(SystemOptionEntity.OptionStatus.values()).setShowStar(true);
        new StringField(form, Lang.as("备注"), "remark_");
        form.readAll();

        UIFooter footer = jspPage.getFooter();
        // Reuses the append tag, which is the value the check below expects for a save in this
        // method too.
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));
        String submit;
        if (!"append".equals(submit = getRequest().getParameter("opera"))) {
            return jspPage;
        }
        // A failure message from the service is shown while the form keeps the submitted values.
        DataSet svr2 = CspServer.target(ApiSystemOption.class).modify(this, form.current().toDataSet());
        if (!svr2.isOk()) {
            jspPage.setMessage(svr2.message());
        } else {
            jspPage.setMessage((Lang.as("保存成功！")));
        }
        return jspPage;
    }

    /**
     * Shows the option's code and name read-only above a grid of industries with checkboxes,
     * inside a form that posts to modifyOptionIndustry.
     */
    public IPage setOptionIndustry() throws DataQueryException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("设置所属行业"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("设置系统参数所归属的行业"));

        // Same buffer key as modifyOptionIndustry, which is how the save result written there
        // reaches this page after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSystemOption.setOptionIndustry")) {
            // The option code is resolved through jspPage.getValue with this buffer; it is used
            // both for the query and for the hidden form field.
            String code = jspPage.getValue(buff, "code");
            jspPage.addScriptCode(html -> html.print("blockCheck();"));

            // The returned head carries the option's code_ and name_, and each row is an industry
            // with Code_, Name_ and Checked_.
            DataSet dataOut = CspServer.target(ApiSystemOption.class)
                    .searchOptionIndustry(this, DataRow.of("code_", code).toDataSet());

            if (dataOut.isFail()) {
                return jspPage.setMessage(dataOut.message());
            }

            DataRow headOut = dataOut.head();
            // Option code and name from the head are kept in the buffer alongside the message.
            buff.setValue("code_", headOut.getString("code_"));
            buff.setValue("name_", headOut.getString("name_"));

            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setRecord(headOut);
            new StringField(search, Lang.as("系统参数代码"), "code_").setReadonly(true);
            new StringField(search, Lang.as("系统参数名称"), "name_").setReadonly(true);

            UIForm form = new UIForm(jspPage.getContent());
            // Hidden code_ tells modifyOptionIndustry which option the posted checkboxes belong
            // to.
            form.addHidden("code_", code);
            form.setAction("FrmSystemOption.modifyOptionIndustry");
            form.setId("form");

            DataGrid grid = jspPage.createGrid(form, dataOut);
            ItField it = new ItField(grid);
            StringField fdSelect = new StringField(grid, Lang.as("选择"), "checkbox", 2);
            // Each checkbox posts the industry Code_ under checkBoxName and starts checked when
            // Checked_ is true, so the existing assignment is shown.
            fdSelect.setAlign("center").setShortName("").createText((record, html) -> {
                html.print("<input type=\"checkbox\" id=\"checkBoxName\" name=\"checkBoxName\" value=\"%s\" %s/>",
                        record.getString("Code_"), record.getBoolean("Checked_") ? "checked" : "");
            });

            StringField col1 = new StringField(grid, Lang.as("行业代码"), "Code_", 6);
            StringField col2 = new StringField(grid, Lang.as("行业名称"), "Name_", 4);
            col2.setShortName("");

            // On a phone the grid is redrawn as two lines per record: index, checkbox and name,
            // then the industry code.
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, fdSelect, col2);
                grid.addLine().addItem(col1).setTable(true);
            }

            UIFooter footer = jspPage.getFooter();
            // Lets the footer check or clear every checkBoxName box at once.
            footer.setCheckAllTargetId("checkBoxName");
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));
            // Shows the save result left by modifyOptionIndustry once, then clears it.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Turns the checked industry codes into rows of a DataSet whose head holds the option code,
     * sends it to the service, stores the result message in the shared buffer and redirects back
     * to the industry page.
     */
    public IPage modifyOptionIndustry() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmSystemOption.setOptionIndustry")) {
            // Null when no box is checked; then only the head is sent, so the service receives no
            // industry rows.
            String[] items = getRequest().getParameterValues("checkBoxName");

            DataSet dataIn = new DataSet();
            dataIn.head().setValue("code_", getRequest().getParameter("code_"));
            if (items != null) {
                // One row per checked box, for example checking A01 and B02 appends two rows with
                // industry_code_ A01 and B02.
                for (String item : items)
                    dataIn.append().setValue("industry_code_", item);
            }

            DataSet svr = CspServer.target(ApiSystemOption.class).modifyOptionIndustry(this, dataIn);
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("保存成功"));
            }
        }
        // Redirecting instead of rendering means the industry page reloads and displays the
        // message stored above.
        return new RedirectPage(this, "FrmSystemOption.setOptionIndustry");
    }

    /**
     * Dispatches a function id through the base class's default call handling.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}

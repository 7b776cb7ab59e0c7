/*
 * Maintains a nationwide table of area records with up to four levels (province, city, county,
 * street) through list, append, modify, delete and Excel import pages on one web form. The list
 * page fills cascading drop-downs level by level from BaseArea, then queries download_BaseArea
 * with the chosen levels. Append and modify send rows to SvrSalesArea.update_BaseArea, delete goes
 * to SvrSalesArea.delete, and import goes to SvrSalesArea.importArea. Status messages pass between
 * requests through a per-user MemoryBuffer under "msg": an action writes the message and
 * redirects, and the next page shows it once and clears it. The list page shares buffer key
 * "TFrmBaseArea" with delete, while append and modify share "TFrmBaseArea.modify".
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.db.redis.RedisRecord;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.excel.input.ColumnValidateException;
import cn.cerc.mis.excel.input.ImportExcel;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIText;
import cn.cerc.ui.vcl.ext.UITextBox;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.crm.forms.BaseArea;
import site.diteng.common.link.services.SvrSalesArea;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.UserField;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.pdm.forms.CustomGridPage;
import site.diteng.common.pdm.forms.GridColumnsManager;
import site.diteng.common.sign.CrmServices;

/**
 * Registered as an admin web form behind the service.base.options permission; prototype scope
 * makes Spring create a new instance on each lookup, so instances are not shared between requests.
 */
@LastModified(name = "李明", date = "2024-01-04")
@Webform(module = "admin", name = "全国地市区域维护", group = MenuGroupEnum.基本设置)
@Permission("service.base.options")
@Component
@Scope("prototype")
public class TFrmBaseArea extends CustomForm {
    /**
     * Used only to look up the current corporation's short name for the search row.
     */
    @Autowired
    private OurInfoList ourInfoList;

    /**
     * Renders the list page: builds the search form, strips placeholder selections, calls
     * download_BaseArea and lays out the result grid; if the service call fails, the page is
     * returned with only its error message.
     */
    @Override
    public IPage execute() throws DataException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("全国地市区域维护"));
        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("增加"), "TFrmBaseArea.append");
        footer.addButton(Lang.as("导入"), "TFrmBaseArea.importExcel");
        // Buffer keyed by user and "TFrmBaseArea" remembers earlier level selections and carries
        // the message written by delete; try-with-resources closes it once the page is built.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmBaseArea")) {
            jspPage.addScriptFile("js/area/BaseArea.js");
            // Runs on page load; both functions come from BaseArea.js, added just above.
            jspPage.addScriptCode(html -> {
                html.print("clearNearHidden();");
                html.print("page_main();");
            });

            BaseArea base = Application.getBean(this, BaseArea.class);
            VuiForm search = new VuiForm(jspPage.getContent());
            DataRow dataIn = new DataRow();
            search.action("TFrmBaseArea").buffer(buff).dataRow(dataIn).strict(false);
            search.templateId(getClass().getSimpleName() + "_execute_search");
            // 默认搜索栏样式
            SsrFormStyleDefault formStyle = search.defaultStyle();
            // 显示时间选项与最大行数的搜索按钮
            search.addBlock(//
                    new SsrFormStyleExtends() //
                            .getCustomSearchButton(
                                    formStyle
                                            .getString(Lang.as("显示时间"), "ShowDate") //
                                            .toMap("false", Lang.as("不显示")) //
                                            .toMap("true", Lang.as("显示")),
                                    "MaxRecord_"));
            // Search defaults: dates hidden, the corporation short name under "sup", and at most
            // 500 result rows through MaxRecord_.
            dataIn.setValue("ShowDate", "false");
            dataIn.setValue("sup", ourInfoList.getShortName(getCorpNo()));
            // 最大显示行数
            dataIn.setValue("MaxRecord_", 500);

            // One option map per level; LinkedHashMap keeps the order getBaseArea returns, and
            // each option uses the area name as both key and label.
            LinkedHashMap<String, String> area1Map = new LinkedHashMap<>();
            LinkedHashMap<String, String> area2Map = new LinkedHashMap<>();
            LinkedHashMap<String, String> area3Map = new LinkedHashMap<>();
            LinkedHashMap<String, String> area4Map = new LinkedHashMap<>();

            //省份
            List<String> area1 = base.getBaseArea("Area1_");
            if (area1.size() > 0) {
                for (String area : area1) {
                    area1Map.put(area, area);
                }
            }
            // The selected province comes from the request first and otherwise from the buffer, so
            // a level chosen on an earlier visit still drives the child lists; Area2_ and Area3_
            // follow the same rule.
            String area1Name = "";
            if (Utils.isNotEmpty(getRequest().getParameter("Area1_"))) {
                area1Name = getRequest().getParameter("Area1_");
            } else if (Utils.isNotEmpty(buff.getString("Area1_"))) {
                area1Name = buff.getString("Area1_");
            }

            //城市
            if (!("").equals(area1Name)) {
                List<String> area2 = base.getBaseArea(area1Name);
                for (String area : area2) {
                    area2Map.put(area, area);
                }
            } else {
                area2Map.put(Lang.as("(无)"), Lang.as("(无)"));
            }

            //县区
            String area2Name = "";
            if (Utils.isNotEmpty(getRequest().getParameter("Area2_"))) {
                area2Name = getRequest().getParameter("Area2_");
            } else if (Utils.isNotEmpty(buff.getString("Area2_"))) {
                area2Name = buff.getString("Area2_");
            }
            if (!("").equals(area2Name)) {
                // Child lookups use the parent names joined by a backquote as the key: province
                // "A" and city "B" give "A`B", and county "C" added to them gives "A`B`C" for the
                // street list.
                List<String> area3 = base.getBaseArea(String.format("%s`%s", area1Name, area2Name));
                for (String area : area3) {
                    area3Map.put(area, area);
                }
            } else {
                area3Map.put(Lang.as("(无)"), Lang.as("(无)"));
            }

            String area3Name = "";
            if (Utils.isNotEmpty(getRequest().getParameter("Area3_"))) {
                area3Name = getRequest().getParameter("Area3_");
            } else if (Utils.isNotEmpty(buff.getString("Area3_"))) {
                area3Name = buff.getString("Area3_");
            }
            //街道
            if (!("").equals(area3Name)) {
                List<String> area4 = base.getBaseArea(
                        String.format("%s`%s`%s", area1Name, area2Name, area3Name));
                for (String area : area4) {
                    area4Map.put(area, area);
                }
            } else {
                area4Map.put(Lang.as("(无)"), Lang.as("(无)"));
            }

            // The four selectors are added only after every option map is built, because each
            // child list depends on the parent values read above.
            search.addBlock( //
                    formStyle.getString(Lang.as("省份"), "Area1_").toMap(area1Map)).display(0);
            search.addBlock( //
                    formStyle.getString(Lang.as("城市"), "Area2_").toMap(area2Map)).display(0);
            search.addBlock( //
                    formStyle.getString(Lang.as("县区"), "Area3_").toMap(area3Map)).display(0);
            search.addBlock( //
                    formStyle.getString(Lang.as("街道"), "Area4_").toMap(area4Map)).display(0);

            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // The service gets a copy, so the placeholder clean-up below does not change the row
            // the search form holds.
            DataRow headIn = new DataRow();
            headIn.copyValues(search.dataRow());
            // "请选择" and "(无)" are option labels, not real areas, so a level holding either one is
            // sent as an empty string instead.
            if (Lang.as("请选择").equals(headIn.getString("Area1_"))
                    || Lang.as("(无)").equals(headIn.getString("Area1_"))) {
                headIn.setValue("Area1_", "");
            }
            if (Lang.as("请选择").equals(headIn.getString("Area2_"))
                    || Lang.as("(无)").equals(headIn.getString("Area2_"))) {
                headIn.setValue("Area2_", "");
            }
            if (Lang.as("请选择").equals(headIn.getString("Area3_"))
                    || Lang.as("(无)").equals(headIn.getString("Area3_"))) {
                headIn.setValue("Area3_", "");
            }
            if (Lang.as("请选择").equals(headIn.getString("Area4_"))
                    || Lang.as("(无)").equals(headIn.getString("Area4_"))) {
                headIn.setValue("Area4_", "");
            }
            // headIn carries every value copied from the search row, including ShowDate, sup and
            // MaxRecord_, not only the four levels.
            ServiceSign svr = CrmServices.TAppCusInfo.download_BaseArea.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            grid.setId("grid");
            // A page size of 10000 is far above the 500-row MaxRecord_ default, so results
            // normally fit on one grid page.
            grid.getPages().setPageSize(10000);
            ItField it = new ItField(grid);
            StringField col1 = new StringField(grid, Lang.as("省份"), "Area1_", 6);
            StringField col2 = new StringField(grid, Lang.as("城市"), "Area2_", 6);
            StringField col3 = new StringField(grid, Lang.as("县区"), "Area3_", 6);
            StringField col4 = new StringField(grid, Lang.as("街道"), "Area4_", 6);
            BooleanField col5 = new BooleanField(grid, Lang.as("低阶"), "IsBottom_", 2);
            StringField col6 = new StringField(grid, Lang.as("备注"), "Remark_", 6);
            UserField col7 = new UserField(grid, Lang.as("更新人员"), "UpdateUser_", "UpdateName");
            StringField col8 = new StringField(grid, Lang.as("更新日期"), "UpdateDate_", 6);
            UserField col9 = new UserField(grid, Lang.as("建档人员"), "AppUser_", "AppName");
            StringField col10 = new StringField(grid, Lang.as("建档日期"), "AppDate_", 6);

            OperaField opera = new OperaField(grid);
            opera.setName(Lang.as("查看"));
            opera.createUrl((row, url) -> {
                url.setSite("TFrmBaseArea.modify");
                url.putParam("uid", row.getString("UID_"));
            });
            // 删除
            OperaField delete = new OperaField(null);
            delete.setWidth(3);
            delete.setField("fdDelete");
            delete.setValue(Lang.as("删除"));
            delete.setShortName("");
            delete.createUrl((row, url) -> {
                url.setSite("TFrmBaseArea.delete");
                url.putParam("uid", row.getString("UID_"));
            });


            grid.addComponent(delete);
            // Phones get a fixed four-line layout without the update date, creator and creation
            // date columns. Desktops load their column layout through GridColumnsManager, and the
            // setCustomGrid toolbar link is also offered only there.
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col3, opera, delete);
                grid.addLine().addItem(col1, col2).setTable(true);
                grid.addLine().addItem(col4, col5).setTable(true);
                grid.addLine().addItem(col6, col7).setTable(true);
            } else {
                GridColumnsManager gcm = new GridColumnsManager(this, grid);
                gcm.loadFromMongo(TFrmBaseArea.class.getSimpleName(), null, true);
            }

            // Any value other than the string "true" hides the four audit columns by setting their
            // width to zero, so the default "false" hides them.
            if (!("true").equals(headIn.getString("ShowDate"))) {
                col7.setWidth(0);
                col8.setWidth(0);
                col9.setWidth(0);
                col10.setWidth(0);
            }

            UIToolbar toolbar = jspPage.getToolBar(this);
            // 操作说明
            UISheetHelp section0 = new UISheetHelp(toolbar);
            section0.addLine(Lang.as("全国地市区域维护"));
            UISheetUrl section1 = new UISheetUrl(toolbar);
            if (!getClient().isPhone()) {
                section1.addUrl().setName(Lang.as("表格自定义"))
                        .setSite("TFrmBaseArea.setCustomGrid");
            }

            // Shows a message left in this buffer, such as the one from delete, once and then
            // blanks it so a reload does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!("").equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Shows the blank add form; when the request carries a non-empty "opera" parameter it saves
     * the fields instead and redirects to modify for the new record.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmBaseArea", Lang.as("全国地市区域维护"));
        header.setPageTitle(Lang.as("增加"));

        // Same buffer key as modify, so the success message written here is shown by the modify
        // page after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmBaseArea.modify")) {
            UIFormVertical search = new UIFormVertical(jspPage.getContent());
            search.setAction("TFrmBaseArea.append");
            search.setId("modify");

            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"),
                    String.format("javascript:submitForm('%s')", search.getId()));

            new StringField(search, Lang.as("省份"), "Area1_");
            new StringField(search, Lang.as("城市"), "Area2_");
            new StringField(search, Lang.as("县区"), "Area3_");
            new StringField(search, Lang.as("街道"), "Area4_");
            new StringField(search, Lang.as("备注"), "Remark_");

            search.readAll();

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("全国地市区域维护！"));

            // "opera" tells a save submit from the first display; if it is missing or empty, only
            // the form is rendered.
            String submit = getRequest().getParameter("opera");
            if (submit != null && !("").equals(submit)) {
                DataRow headIn = new DataRow();
                headIn.copyValues(search.current());
                // Status_ is 1 here and 2 in modify; both pages make the same update_BaseArea
                // call, so this value and UID_ are what set the two requests apart.
                headIn.setValue("Status_", 1);
                DataSet updateOut = SpringBean.get(SvrSalesArea.class).update_BaseArea(this,
                        headIn.toDataSet());
                if (updateOut.isFail()) {
                    jspPage.setMessage(updateOut.message());
                    return jspPage;
                }
                buff.setValue("msg", Lang.as("新增成功！"));
                // The UID_ that the service returns in its head becomes the uid of the modify
                // page.
                return new RedirectPage(this,
                        "TFrmBaseArea.modify?uid=" + updateOut.head().getInt("UID_"));
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!("").equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Loads one record by uid into the edit form and, on a save submit, sends the edited fields
     * back with the same uid; province and the low-level flag are read-only here.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmBaseArea", Lang.as("全国地市区域维护"));
        header.setPageTitle(Lang.as("修改"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmBaseArea.modify")) {
            // The save redirect below has no uid in its URL, so on that request uid has to come
            // from buff under the same key.
            String uid = jspPage.getValue(buff, "uid");

            UIFormVertical search = new UIFormVertical(jspPage.getContent());
            search.setAction("TFrmBaseArea.modify");
            search.setId("modify");

            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"),
                    String.format("javascript:submitForm('%s')", search.getId()));

            ServiceSign svr = CrmServices.TAppCusInfo.download_BaseArea.callLocal(this,
                    DataRow.of("UID_", uid));
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            // The fields below show and edit the current row of download_BaseArea's result.
            search.setRecord(dataOut.current());
            new StringField(search, Lang.as("省份"), "Area1_").setReadonly(true);
            new StringField(search, Lang.as("城市"), "Area2_");
            new StringField(search, Lang.as("县区"), "Area3_");
            new StringField(search, Lang.as("街道"), "Area4_");
            // Displays the boolean IsBottom_ as yes/no text instead of the raw value.
            new StringField(search, Lang.as("低阶"), "IsBottom_").setReadonly(true)
                    .createText((row, html) -> {
                        html.print(row.getBoolean("IsBottom_") ? Lang.as("是") : Lang.as("否"));
                    });
            new StringField(search, Lang.as("备注"), "Remark_");

            new StringField(search, Lang.as("更新人员"), "UpdateName").setReadonly(true);
            new StringField(search, Lang.as("建档人员"), "AppName").setReadonly(true);

            search.readAll();

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("全国地市区域维护！"));

            String submit = getRequest().getParameter("opera");
            if (submit != null && !("").equals(submit)) {
                DataRow headIn = new DataRow();
                headIn.copyValues(search.current());
                headIn.setValue("Status_", 2);
                headIn.setValue("UID_", uid);
                DataSet updateOut = SpringBean.get(SvrSalesArea.class).update_BaseArea(this,
                        headIn.toDataSet());
                if (updateOut.isFail()) {
                    jspPage.setMessage(updateOut.message());
                    return jspPage;
                }
                buff.setValue("msg", Lang.as("保存成功！"));
                // Redirects without a uid; see the note on reading uid above.
                return new RedirectPage(this, "TFrmBaseArea.modify");
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!("").equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Deletes the record named by the "uid" request parameter and always redirects to the list,
     * leaving either a success note or the service's message in the list page's buffer.
     */
    public IPage delete() throws BeansException, DataValidateException {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmBaseArea")) {
            String uid = getRequest().getParameter("uid");

            DataSet svr = SpringBean.get(SvrSalesArea.class).delete(this,
                    DataRow.of("UID_", uid).toDataSet());
            if (svr.isOk()) {
                buff.setValue("msg", Lang.as("删除成功！"));
            } else {
                buff.setValue("msg", svr.message());
            }
            return new RedirectPage(this, "TFrmBaseArea");
        }
    }

    /**
     * Renders the upload form and, depending on which button was pressed, streams the template,
     * imports each uploaded file, or only shows the form; errors appear as paragraphs inside the
     * form, not as a page message.
     */
    public IPage importExcel() throws InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
            SecurityException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmBaseArea", Lang.as("全国地市区域维护"));
        header.setPageTitle(Lang.as("导入资料"));

        UIForm form = new UIForm(jspPage.getDocument().getContent());
        form.setCssClass("importExeclForm");
        // Multipart encoding is required to upload the file input file1.
        form.setEnctype("multipart/form-data");
        form.addHidden("target1", "import template");
        form.addHidden("target2", "import template");
        new UIText(form).setText(String.format("<p>%s</p>", Lang.as("请选择要上传的excel文件：")));
        new UIText(form).setText(
                String.format("<p>%s</p>", Lang.as("注：若excel文件数据较多，建议您分多次进行导入！")));
        UITextBox input = new UITextBox(form);
        input.setType("file");
        input.setId("file1");
        input.setName("file1");
        // The checks below look for "true" under exportTemplate and importFile in the import head,
        // matching these buttons' ids and data.
        ButtonField btn1 = new ButtonField(null, null, null);
        btn1.setOwner(form);
        btn1.setData("true").setName(Lang.as("下载模版")).setId("exportTemplate");
        ButtonField btn2 = new ButtonField(null, null, null);
        btn2.setOwner(form);
        btn2.setData("true").setName(Lang.as("导入")).setId("importFile");

        try {
            ImportExcel imp = new ImportExcel(getRequest(), getResponse());
            imp.setTemplateId("TFrmBaseArea.importExcel");
            imp.init(this);

            // ImportExcel was given the response at construction; null is returned here so no page
            // is rendered after the template.
            if ("true".equals(imp.dataSet().head().getString("exportTemplate"))) {
                imp.exportTemplate();
                return null;
            }

            if ("true".equals(imp.dataSet().head().getString("importFile"))) {
                DataSet dset = imp.dataSet();
                // An empty import data set means no file was chosen.
                if (dset.eof()) {
                    jspPage.setMessage(Lang.as("请先选择需要导入的文件！"));
                } else {
                    // Each record of dset is read into rows and imported by a separate excelAppend
                    // call, so a failure ends the loop after earlier files have already been sent.
                    while (dset.fetch()) {
                        DataSet data = imp.readFileData(dset.current());
                        excelAppend(data, form);
                    }
                }
            }
        } catch (ColumnValidateException err) {
            // getCol is shifted by one for display, so column index 0 is reported as column 1; the
            // row number is shown as given.
            new UIText(form)
                    .setText(String.format("<p>%s</p>",
                            String.format(Lang.as("第%d行第%d列：%s"), err.getRow(),
                                    err.getCol() + 1, err.getMessage())));
        } catch (Exception e) {
            // Any other failure, including the WorkingException from excelAppend, is shown by its
            // message alone.
            new UIText(form).setText(String.format("<p>%s</p>", e.getMessage()));
        }
        return jspPage;
    }

    /**
     * Sends one file's rows to importArea in a single call; on success it adds a success line to
     * the form and clears a cached Redis record for this corporation.
     */
    private void excelAppend(DataSet data, UIForm form)
            throws InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException, SecurityException, WorkingException,
            BeansException, DataValidateException {
        // Copies every row, starting from the first, into a new DataSet that becomes the service
        // input.
        DataSet dataIn = new DataSet();
        data.first();
        while (data.fetch()) {
            dataIn.append().copyRecord(data.current());
        }

        DataSet svr = SpringBean.get(SvrSalesArea.class).importArea(this, dataIn);
        if (svr.isFail()) {
            // Throwing ends the caller's loop over files and reports the service message through
            // importExcel's generic catch.
            throw new WorkingException(svr.message());
        }
        new UIText(form).setText(String.format("<p>%s</p>", Lang.as("导入成功！")));
        // Clears the Redis record kept for this corporation under the key "BaseArea.getBaseArea",
        // and only after the import succeeds.
        new RedisRecord(BufferType.getUserForm, getCorpNo(), "BaseArea.getBaseArea").clear();
    }

    /**
     * Column layout page for the desktop grid, reached from the list toolbar, with a menu path
     * back to the list and posting back to setCustomGrid.
     */
    public IPage setCustomGrid() {
        CustomGridPage page = new CustomGridPage(this);
        page.addMenuPath("admin", Lang.as("后台管理"));
        page.addMenuPath("TFrmBaseArea", Lang.as("全国地市区域维护"));
        page.setOwnerPage("TFrmBaseArea");
        page.setAction("TFrmBaseArea.setCustomGrid");
        page.call();
        return page;
    }

    /**
     * Hands each function id, such as "append" or "delete", to the parent's default dispatch.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}

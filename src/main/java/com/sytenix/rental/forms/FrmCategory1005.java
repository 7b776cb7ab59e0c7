/*
 * Serves maintenance pages for one category type, held in the categoryType field. execute lists
 * and filters entries, append adds one, modify edits one, and sort swaps an entry's order with a
 * neighbour. Every page reads and writes through the ApiCategoryCommon service reached via
 * CspServer. Each call sends a DataSet built from a DataRow, and the page shows the service
 * message when the result fails. Routes are built as FrmCategory plus the category code plus an
 * action suffix, so the pages link to one another within this form. execute, modify and sort open
 * a per-user MemoryBuffer that can carry a one-time msg to the next render, and each closes it in
 * a finally block.
 */
package com.sytenix.rental.forms;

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
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;
import cn.cerc.ui.vcl.UIForm;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.fileupload2.core.FileUploadException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.CategoryEntity;
import site.diteng.common.admin.forms.ui.SsrGridStyleCommon;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.csp.api.ApiCategoryCommon;
import site.diteng.csp.api.CspServer;

/**
 * Prototype scope makes the Spring container hand out a new instance on each lookup, so the field
 * below is never shared between lookups.
 */
@Webform(module = "McPlatformRental", name = "车辆能源类型维护", group = MenuGroupEnum.基本设置)
@Permission("logistics.data.car")
@Component
@Scope("prototype")
public class FrmCategory1005 extends CustomForm {

    /**
     * Fixed category for this form. Its name feeds page titles and left-menu labels. Its getCode()
     * value tags records as parent_code_ and builds every route string: a code C yields
     * FrmCategoryC, FrmCategoryC.append, FrmCategoryC.modify and FrmCategoryC.sort.
     */
    private CategoryEntity.CategoryType categoryType = CategoryEntity.CategoryType.车辆能源类型;

    /**
     * Entry page that builds a filter form and queries the service with the filter row. It renders
     * the result as cards on phones or as a grid elsewhere, then shows any message waiting in the
     * buffer.
     */
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(categoryType.name() + Lang.as("维护"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp sheetHelp = new UISheetHelp(toolbar);
        sheetHelp.addLine(Lang.as("在此进行能源类型维护"));

        UISheetUrl sheetUrl = new UISheetUrl(toolbar);
        // Links to sort() of this same form, where entries are reordered one swap at a time.
        sheetUrl.addUrl().setSite("FrmCategory%s.sort", categoryType.getCode()).setName(Lang.as("调整排序"));

        // 自动记录缓存
        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                String.format("FrmCategory%s.append", categoryType.getCode()));

        // The buffer is opened before this try so the finally block can close it on every return
        // path, including the early return on a failed search.
        try {
            UIFooter footer = jspPage.getFooter();
            // The Add button leads to append(), which posts back to itself rather than returning
            // here.
            footer.addButton(Lang.as("增加"), String.format("FrmCategory%s.append", categoryType.getCode()));
            VuiForm search = new VuiForm(jspPage.getContent());

            DataRow current = new DataRow();
            // Pre-setting parent_code_ keeps the query inside this category, because this same row
            // is later sent to the service as the search condition.
            current.setValue("parent_code_", categoryType.getCode());

            // 设置form样式
            SsrFormStyleDefault style = search.defaultStyle();
            // The form shares the buffer opened above, keyed by this user and the append route
            // string, which is the same key sort() opens.
            search.buffer(buff);
            search.action(String.format("FrmCategory%s", categoryType.getCode()));

            // strict(false) is set on the form together with the preset row, so the row is passed
            // in with fields of its own.
            search.dataRow(current);
            search.strict(false);

            // On phones the filter fields start hidden, and elsewhere they are selectable. Each
            // layout also gets its own template id suffix.
            int display;
            if (isPhone()) {
                display = ViewDisplay.默认隐藏.ordinal();
                search.templateId(getClass().getSimpleName() + "_execute_search");
            } else {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(getClass().getSimpleName() + "_execute_search_pc");
            }

            // 注册查询窗口栏位
            search.addBlock(style.getString(Lang.as("能源类型"), "name_").autofocus(true)).display(display);
            search.addBlock(style.getBoolean(Lang.as("停用否"), "disable_")).display(display);

            // 添加提交按钮
            search.addBlock(style.getSearchTextButton().field("SearchText_"));

            // 加载查询窗口配置
            search.loadConfig(this);
            // 调用设置
            search.readAll(getRequest(), "submit");

            UIForm form = new UIForm(jspPage.getContent());
            form.setId("form");

            // search.dataRow() now holds the preset parent_code_ plus whatever readAll took from
            // the request. It is sent as a one-row DataSet, and a failed search returns the page
            // with only the service message.
            DataSet svr = CspServer.target(ApiCategoryCommon.class).search(this, search.dataRow().toDataSet());
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            } else {
                DataSet dataOut = svr;
                // Phone branch: each record becomes a card built from three blocks instead of a
                // grid row.
                if (getClient().isPhone()) {
                    VuiChunk chunk = new VuiChunk(form);
                    chunk.dataSet(dataOut);

                    // 设置Block样式
                    SsrBlockStyleDefault style2 = chunk.defaultStyle();

                    // Card header with the row number in slot0, the name in slot1 and the edit
                    // link in slot2.
                    VuiBlock310101 itemBlock = new VuiBlock310101(chunk);
                    itemBlock.slot0(style2.getIt());
                    itemBlock.slot1(style2.getRowString(Lang.as("能源类型"), "name_"));

                    // The supplier reads code_ from dataOut's current record when it is invoked,
                    // so each card's link names the record current at that moment.
                    itemBlock.slot2(style2.getOpera(() -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite(String.format("FrmCategory%s.modify", categoryType.getCode()));
                        url.putParam("code", dataOut.getString("code_"));
                        return url.getUrl();

                    }));

                    // The disabled flag and the remark each get a single-slot row under the
                    // header.
                    VuiBlock1101 disableBlock = new VuiBlock1101(chunk);
                    disableBlock.slot0(style2.getRowBoolean(Lang.as("停用否"), "disable_"));

                    VuiBlock1101 remarkBlock = new VuiBlock1101(chunk);
                    remarkBlock.slot0(style2.getRowString(Lang.as("备注"), "remark_"));
                } else {
                    // Grid branch, whose template id is built from the category code.
                    VuiGrid grid = new VuiGrid(form);
                    grid.templateId(String.format("FrmCategory%s_execute_grid", categoryType.getCode()));
                    grid.dataSet(dataOut);

                    // 设置Grid样式
                    SsrGridStyleDefault style2 = grid.defaultStyle();
                    SsrGridStyleCommon commonStyle = new SsrGridStyleCommon();

                    grid.addBlock(style2.getIt());
                    grid.addBlock(style2.getString(Lang.as("能源类型"), "name_", 8));
                    // disable_ is shown as yes or no text computed from the boolean of the current
                    // record, not as a checkbox.
                    grid.addBlock(commonStyle.getCustomString(Lang.as("停用否"), "disable_",
                            () -> dataOut.getBoolean("disable_") ? Lang.as("是") : Lang.as("否"), 4));
                    grid.addBlock(style2.getString(Lang.as("备注"), "remark_", 6));

                    // The operation column's url callback builds the modify link in the same way
                    // as the phone card, from the current record's code_.
                    grid.addBlock(style2.getOpera(6)).onCallback("url", () -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite(String.format("FrmCategory%s.modify", categoryType.getCode()));
                        url.putParam("code", dataOut.getString("code_"));
                        return url.getUrl();
                    });
                    grid.loadConfig(this);
                }
            }

            // Shows a message left in the buffer once, then blanks it so a reload does not repeat
            // it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        } finally {
            buff.close();
        }
    }


    /**
     * Add page that always declares the form fields. When the request carries values, it checks
     * it_, tags the row with this category's parent code and sends it to the service's append. On
     * success it stays on this page with a success message rather than redirecting.
     */
    public IPage append() throws FileUploadException, IOException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu(getClass().getSimpleName(), categoryType.name() + Lang.as("维护"));
        header.setPageTitle(Lang.as("能源类型新增"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("能源类型新增"));

        UIFormVertical form = jspPage.createForm();
        form.setCssClass("modify");
        // The form id and action are both the append route, so Save posts back into this same
        // method.
        form.setId(String.format("FrmCategory%s.append", categoryType.getCode()));
        form.setAction(String.format("FrmCategory%s.append", categoryType.getCode()));
        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("返回"), String.format("FrmCategory%s", categoryType.getCode()));
        // The Save link runs the page's submitForm script with the form id and the word append.
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

        new StringField(form, Lang.as("能源类型"), "name_", 8)
                .setRequired(true)
                .setAutofocus(true);

        TextAreaField remarkField = new TextAreaField(form, Lang.as("备注"), "remark_", 6);

        BooleanField disableField = new BooleanField(form, Lang.as("停用否"), "disable_", 3);
        disableField.setAlign("center");

        // 获取提交的表单数据
        if (!Utils.isEmpty(form.readAll())) {
            // headIn holds the submitted field values read just above.
            DataRow headIn = form.current();
            // 正则校验参数
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
            // The pattern accepts an optional plus or minus sign followed by any number of digits,
            // so 12, -3 and +0 pass while 1.5 or 3a fail. The check applies only when the row has
            // a value for it_.
            if (headIn.hasValue("it_") && !pattern.matcher(headIn.getString("it_")).matches()) {
                jspPage.setMessage(Lang.as("只允许输入数字"));
                return jspPage;
            }
            // No form field carries parent_code_, so it is set here after validation to place the
            // new record under this category.
            headIn.setValue("parent_code_", categoryType.getCode());
            DataSet svr = CspServer.target(ApiCategoryCommon.class).append(this, headIn.toDataSet());
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            jspPage.setMessage(Lang.as("新增成功"));
        }
        return jspPage;
    }

    /**
     * Edit page that loads the entry named by code and fills the form from it. On submit it sends
     * the edited row to the service's modify. It then stores a success message and redirects back
     * to itself with the same code, so the following render shows the message.
     */
    public IPage modify() throws FileUploadException, IOException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu(getClass().getSimpleName(), categoryType.name() + Lang.as("维护"));
        header.setPageTitle(Lang.as("能源类型修改"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("能源类型修改"));

        // 记录缓存
        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                String.format("FrmCategory%s.modify", categoryType.getCode()));
        try {
            // The code comes through the page's getValue with the modify buffer. An empty code
            // stops here, before any service call.
            String code = jspPage.getValue(buff, "code");
            if (Utils.isEmpty(code)) {
                jspPage.setMessage(Lang.as("能源类型代码不允许为空"));
                return jspPage;
            }
            // 先查询数据
            DataSet queryResult = CspServer.target(ApiCategoryCommon.class).search(this, DataRow.of("code_", code).toDataSet());
            if (queryResult.isFail()) {
                jspPage.setMessage(queryResult.message());
                return jspPage;
            }

            if (queryResult.eof()) {
                return jspPage.setMessage(Lang.as("未查询到数据"));
            }

            UIFormVertical form = jspPage.createForm();
            form.setId(String.format("FrmCategory%s.modify", categoryType.getCode()));

            UrlRecord urlRecord = new UrlRecord();
            urlRecord.setSite(String.format("FrmCategory%s.modify", categoryType.getCode()));
            urlRecord.putParam("code", code);
            // The action URL carries the code, so the post lands back here with the same entry
            // identified.
            form.setAction(urlRecord.getUrl());
            // Filling the form from the loaded record shows current values before any post.
            form.setRecord(queryResult.current());
            form.setCssClass("modify");
            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("返回"), String.format("FrmCategory%s", categoryType.getCode()));
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));

            // 能源类型code
            StringField _code_Field = new StringField(form, Lang.as("能源类型编号"), "code_", 8);
            // Hidden code_ travels with the post as the key, while the read-only field below
            // displays that same column.
            _code_Field.setHidden(true);
            // 原类型名称
            StringField oldName_Field = new StringField(form, Lang.as("原始类别名称"), "old_name_", 8);
            oldName_Field.setHidden(true);
            // 隐藏类别代码
            StringField parentCodeField = new StringField(form, Lang.as("隐藏类别代码"), "parent_code_", 8);
            // Hidden parent_code_ carries the loaded record's parent code back in the posted row,
            // whereas append sets it explicitly.
            parentCodeField.setHidden(true);
            // 类别代码
            StringField code_Field = new StringField(form, Lang.as("能源类型代码"), "code_", 8);
            // Read-only, so the key is visible but not editable.
            code_Field.setReadonly(true);
            // 类别名称
            StringField nameField = new StringField(form, Lang.as("能源类型"), "name_", 8);
            // 备注
            TextAreaField remarkField = new TextAreaField(form, Lang.as("备注"), "remark_", 6);

            BooleanField disableField = new BooleanField(form, Lang.as("停用否"), "disable_", 3);
            // The disabled flag is drawn as a centred checkbox, the same as on the add page.
            disableField.setAlign("center");
            // 获取提交的表单数据
            if (!Utils.isEmpty(form.readAll())) {
                DataRow headIn = form.current();
                // 正则校验参数
                Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                // Same sign-and-digits rule as in append, applied only when it_ has a value.
                if (headIn.hasValue("it_") && !pattern.matcher(headIn.getString("it_")).matches()) {
                    jspPage.setMessage(Lang.as("只允许输入数字"));
                    return jspPage;
                }

                DataSet svr = CspServer.target(ApiCategoryCommon.class).modify(this, headIn.toDataSet());
                if (svr.isFail()) {
                    jspPage.setMessage(svr.message());
                    return jspPage;
                }
                // The message is stored in the modify buffer because the redirect starts a fresh
                // render, which reads and clears it below.
                buff.setValue("msg", Lang.as("修改成功"));
                // Redirecting after a successful save makes a reload request the page rather than
                // resend the form, and the code parameter reopens the same entry.
                RedirectPage redirectPage = new RedirectPage(this, String.format("FrmCategory%s.modify", categoryType.getCode()));
                redirectPage.put("code", code);
                return redirectPage;
            }

            // Shown once after the redirect, then blanked.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        } finally {
            buff.close();

        }
    }

    /**
     * Order page. When both code and exchangeCode arrive as request parameters, it asks the
     * service to swap those two entries and redirects to a plain sort URL. It then lists this
     * category's entries, asking for enabled ones only, with up and down links on each row.
     */
    public IPage sort() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu(getClass().getSimpleName(), categoryType.name() + Lang.as("维护"));
        header.setPageTitle(Lang.as("调整排序"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        // 标题集
        UISheetHelp sheetHelp = new UISheetHelp(toolbar);
        sheetHelp.addLine(Lang.as("在此进行能源类型排序"));

        // 自动记录缓存
        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                String.format("FrmCategory%s.append", categoryType.getCode()));

        try {

            String code = getRequest().getParameter("code");
            String exchangeCode = getRequest().getParameter("exchangeCode");
            // The swap runs only when both parameters are present. A failed swap falls through and
            // shows the list with the error message.
            if (!Utils.isEmpty(code) && !Utils.isEmpty(exchangeCode)) {
                DataRow dataRow = new DataRow();
                dataRow.setValue("code", code);
                dataRow.setValue("exchangeCode", exchangeCode);
                DataSet svr = CspServer.target(ApiCategoryCommon.class).sort(this, dataRow.toDataSet());
                if (svr.isFail()) {
                    jspPage.setMessage(svr.message());
                } else {
                    // Redirecting to the parameter-free sort URL means a reload does not repeat
                    // the swap.
                    return new RedirectPage(this, UrlRecord.builder(String.format("FrmCategory%s.sort", categoryType.getCode())).build().getUrl());
                }
            }

            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("返回"), String.format("FrmCategory%s", categoryType.getCode()));

            UIForm form = new UIForm(jspPage.getContent());
            form.setId("form");

            DataRow dataRow = new DataRow();
            // disable_ is set to false in the search row, so the listing asks for enabled entries
            // of this category only.
            dataRow.setValue("disable_", false);
            dataRow.setValue("parent_code_", categoryType.getCode());
            DataSet svr = CspServer.target(ApiCategoryCommon.class).search(this, dataRow.toDataSet());
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            DataGrid grid = jspPage.createGrid(form, svr);
            ItField itField = new ItField(grid);

            StringField nameField = new StringField(grid, Lang.as("能源类型"), "name_", 8);

            BooleanField disableField = new BooleanField(grid, Lang.as("停用否"), "disable_", 4);

            OperaField operaField = new OperaField(grid, Lang.as("操作"), 6);
            // The blank short name leaves this column without a compact heading.
            operaField.setShortName("");

            operaField.createText((ds, html) -> {
                List<DataRow> records = ds.dataSet().records();
                // recNo is 1-based here. With three records, row 1 gets no upper neighbour and
                // records.get(1) below it. Row 3 gets records.get(1) above it and none below,
                // because size 3 is not greater than 3. At the first or last row the neighbour is
                // a blank row.
                int recNo = ds.dataSet().recNo();
                // 取相邻的上一行与下一行，首行或末行时为空行
                DataRow upRow = new DataRow();
                DataRow downRow = new DataRow();

                if (recNo > 1) {
                    upRow = records.get(recNo - 2);
                }

                if (records.size() > recNo) {
                    downRow = records.get(recNo);
                }

                // 生成“向上”按钮链接
                html.print("<a href='FrmCategory%s.sort?code=%s&exchangeCode=%s'>向上</a>", categoryType.getCode(), ds.getString("code_"), upRow.getString("code_"));
                // 生成“向下”按钮链接
                html.print("   <a href='FrmCategory%s.sort?code=%s&exchangeCode=%s'>向下</a>", categoryType.getCode(), ds.getString("code_"), downRow.getString("code_"));
            });

            // The column's link target is the modify page for the row's code.
            operaField.createUrl((ds, url) -> {
                url.setSite(String.format("FrmCategory%s.modify", categoryType.getCode()));
                url.putParam("code", ds.getString("code_"));
            });

            // Phone layout puts the row number and operations on one line and the name and flag on
            // a second line, drawn as a table.
            if (getClient().isPhone()) {
                grid.addLine().addItem(itField, operaField);
                grid.addLine().addItem(nameField, disableField).setTable(true);
            }
            // Shows and clears a message left under the buffer key this method opened.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        } finally {
            buff.close();
        }
    }

    /**
     * Passes funcCode unchanged to the base class's callDefault and returns its result.
     */
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}

/*
 * Serves a module-manual page with a searchable list of manual entries and an edit view for one
 * entry. execute reads the keyword and data-type filter through a VuiForm backed by a per-user
 * buffer, asks SvrModuleManual for matching rows and renders them in a grid. Each row links to a
 * preview page and to details, passing moduleId and DataType as request parameters. details loads
 * one ModulEmanualEntity by those two keys, shows an editable form, and on a "modify" post sends
 * the edited values to SvrModuleManual.modify. After a successful save it redirects back to
 * details. Each view keeps a one-shot message in its own buffer: the message is shown on the next
 * render and then cleared.
 */
package com.sytenix.menus.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Submenu;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import com.sytenix.menus.services.SvrModuleManual;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.TypeSet;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.menus.entity.ModulEmanualEntity;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;

@Webform(module = "McMenus", name = "模块操作说明", group = MenuGroupEnum.基本设置)
@Submenu(order = 10, parent = "FrmModuleManage", subname = "操作说明")
@Permission("base.account.manage")
@Component
@Scope("prototype")
public class TFrmModuleManual extends CustomForm {
    /**
     * Because the form is prototype-scoped, each new instance gets this service injected.
     */
    @Autowired
    private SvrModuleManual svrModuleManual;

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        // The buffer is keyed by user and class name, so the search filters and the message
        // persist per user for this list only. They are kept apart from the details buffer.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                TFrmModuleManual.class.getSimpleName())) {
            VuiForm search = new VuiForm(jspPage.getContent());
            // strict(false) together with a fresh, empty DataRow lets the form fill whatever
            // fields the request or buffer hold.
            search.action("TFrmModuleManual").buffer(buff).dataRow(new DataRow()).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // On anything other than a phone, this call replaces the template id set just above
            // with the desktop variant.
            if (!isPhone())
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").title(Lang.as("请输入搜索关键字"))
                    .autofocus(true));
            // The empty key maps to "all", so leaving the type unselected sends an empty DataType_
            // to the search.
            search.addBlock(formStyle.getString(Lang.as("数据类型"), "DataType_")
                    .toMap("", Lang.as("全部")).toMap(TypeSet.getManualDataType()));
            search.loadConfig(this);
            // Request values are read only when the "submit" parameter is present. Otherwise the
            // form relies on buffered or default values.
            search.readAll(getRequest(), "submit");
            var dataOut = svrModuleManual.search(this, search.dataRow());
            // On failure, only the message is shown and no grid is built.
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            ItField it = new ItField(grid);
            StringField col1 = new StringField(grid, Lang.as("模块名称"), "ModuleName_", 20);
            StringField col2 = new StringField(grid, Lang.as("标题"), "Title_", 20);
            // The grid stores the raw type code, and this renders the matching label from the same
            // map the search dropdown uses.
            AbstractField col3 = new StringField(grid, Lang.as("类型"), "DataType_", 3).setAlign("center")
                    .createText((record, html) -> html.println(
                            TypeSet.getManualDataType().get(record.getString("DataType_"))));
            OperaField show = new OperaField(grid, Lang.as("预览"), 4);
            show.setName(Lang.as("操作"));
            show.setValue(Lang.as("预览"));
            // Preview opens in a new window and identifies the entry by the same two keys that
            // details looks up.
            show.createUrl((record, url) -> {
                url.setSite("TFrmModuleManualShow");
                url.putParam("moduleId", record.getString("ModuleID_"));
                url.putParam("DataType", record.getString("DataType_"));
                url.setTarget("_blank");
            });
            OperaField modify = new OperaField(grid);
            modify.setValue(Lang.as("修改"));
            modify.createUrl((record, url) -> {
                url.setSite("TFrmModuleManual.details");
                url.putParam("moduleId", record.getString("ModuleID_"));
                url.putParam("DataType", record.getString("DataType_"));
            });
            // These explicit lines arrange the columns only for phone clients. Other clients get
            // the grid's default layout.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col1);
                grid.addLine().addItem(col2, col3).setTable(true);
                grid.addLine().addItem(show, modify).setTable(true);
            }
            // Shows a pending message once and then clears it, so a refresh does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    public IPage details() throws WorkingException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("模块操作说明详情"));

        // 获取工具栏
        UIToolbar toolbar = jspPage.getToolBar(this);
        // 在工具栏中添加部件
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("模块操作说明详细内容维护"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmModuleManual.details")) {
            // The names match the parameters the modify link puts on the URL. They are read
            // through the details buffer.
            String moduleId = jspPage.getValue(buff, "moduleId");
            String dataType = jspPage.getValue(buff, "DataType");
            // Module id and data type together form the lookup key. A missing entry raises
            // WorkingException instead of rendering an empty form.
            ModulEmanualEntity entity = EntityQuery
                    .findOne(this, ModulEmanualEntity.class, moduleId, dataType)
                    .orElseThrow(() -> new WorkingException(Lang.as("模组不存在")));

            // 布局对象
            UIFormVertical form = jspPage.createForm();
            form.setAction("TFrmModuleManual.details");
            form.setId("form2");
            // Prefills the form with the stored values, so a plain visit shows the current
            // content.
            form.current().setValue("Title_", entity.getTitle_()).setValue("Value_", entity.getValue_())
                    .setValue("Remark_", entity.getRemark_());

            new StringField(form, Lang.as("标题"), "Title_").setPlaceholder(Lang.as("请输入模块操作说明标题"));
            new TextAreaField(form, Lang.as("内容"), "Value_").setPlaceholder(Lang.as("请输入模块操作说明内容"));
            new StringField(form, Lang.as("备注"), "Remark_");

            // 保存按钮
            jspPage.getFooter().addButton(Lang.as("保存"),
                    String.format("javascript:submitForm('%s','modify')", form.getId()));

            // The save button submits form2 with opera=modify; any other request only displays the
            // form.
            String opera = getRequest().getParameter("opera");
            if ("modify".equals(opera)) {
                DataRow headIn = new DataRow();
                headIn.setValue("ModuleID_", moduleId);
                headIn.setValue("DataType_", dataType);
                headIn.setValue("Title_", jspPage.getValue(buff, "Title_"));
                headIn.setValue("Value_", jspPage.getValue(buff, "Value_"));
                headIn.setValue("Remark_", jspPage.getValue(buff, "Remark_"));
                // The keys come from the same reads used for the lookup, so the update targets the
                // entity shown.
                DataSet dataResult = svrModuleManual.modify(this, headIn);
                if (dataResult.isFail()) {
                    // On failure, the page returns with the form still built and the service's
                    // message shown.
                    jspPage.setMessage(dataResult.message());
                    return jspPage;
                }
                // Stored in the details buffer so that the redirected request can display it once.
                buff.setValue("msg", Lang.as("修改成功"));

                // The redirect carries no parameters, so the reload reads moduleId and DataType
                // again through the buffer-backed getValue calls.
                return new RedirectPage(this, "TFrmModuleManual.details");
            }
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Override
    public String _call(String funcCode) throws Exception {
        // Function-code dispatch is left entirely to the parent form's default handling.
        return super.callDefault(funcCode);
    }

}

/*
 * Provides pages for binding customized menus to account sets, identified by CorpNo_. execute
 * searches the customized menus through ApiMenusSpecial and links each row to detail. detail lists
 * the account sets bound to one menu, with delete links and a button to select. select lists
 * enabled account sets from ApiOurInfo, ticks those already bound and gives the others an add
 * link. append and delete call the API, store a result message in a per-user MemoryBuffer named
 * after the page they redirect to, and that page shows the message once and clears it.
 */
package com.sytenix.menus.forms;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.security.menu.MenuStatusEnum;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.MenuList;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.csp.api.ApiMenusSpecial;
import site.diteng.csp.api.ApiOurInfo;
import site.diteng.csp.api.CspServer;

/**
 * Prototype scope makes Spring build a new instance each time the form is requested, so one
 * request's state is not shared with another.
 */
@Webform(module = "McMenus", name = "定制菜单管理", group = MenuGroupEnum.日常操作)
@Permission("service.run.view")
@Component
@Scope("prototype")
public class FrmBindMenu extends CustomForm {
    /**
     * Used only by select, to show the menu name for the menuCode being bound.
     */
    @Autowired
    private MenuList menuList;

    /**
     * Builds the searchable list of customized menus, with one row per menu from
     * ApiMenusSpecial.search.
     */
    @Override
    public IPage execute() throws DataException {
        UICustomPage page = new UICustomPage(this);
        var toolbar = page.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.setCaption(Lang.as("绑定帐套"));
        section.addLine(Lang.as("针对定制化菜单绑定帐套"));

        // 配置的用户界面数据缓存
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmBindMenu")) {
            // 搜索
            var search = new VuiForm(page.getContent());
            search.templateId("FrmBindMenu_execute_search");
            search.dataRow(new DataRow());
            search.buffer(buff);
            // Each search block below adds one input to the search row, and that row becomes the
            // service's input.
            search.strict(false);
            SsrFormStyleDefault style = search.defaultStyle();
            search.addBlock(style.getSearchTextButton().field("SearchText_").autofocus(true));
            // The option keys are the enum ordinals as strings, so the chosen key matches the
            // ordinal form of Status_; the empty key means no status filter.
            search.addBlock(
                    style.getString(Lang.as("菜单状态"), "Status_")
                            .toMap("", Lang.as("全部"))
                            .toMap(String.valueOf(MenuStatusEnum.使用中.ordinal()), MenuStatusEnum.使用中.name())
                            .toMap(String.valueOf(MenuStatusEnum.开发中.ordinal()), MenuStatusEnum.开发中.name())
                            .toMap(String.valueOf(MenuStatusEnum.已停用.ordinal()), MenuStatusEnum.已停用.name()));
            // The saved config is loaded first, then the request values are read into the row, so
            // the search input reflects what was just submitted.
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            var api = CspServer.target(ApiMenusSpecial.class);
            // The filled search row is sent as a one-row DataSet; on failure the page shows only
            // the error and builds no grid.
            DataSet dataOut = api.search(this, search.dataRow().toDataSet());
            if (dataOut.isFail())
                return page.showError(dataOut.message());

            var grid = page.createGrid(page.getContent(), dataOut);
            var it = new ItField(grid);
            var col1 = new DoubleField(grid, Lang.as("编号"), "FormNo_", 3).setAlign("center");
            var col2 = new StringField(grid, Lang.as("排序"), "It_", 2).setAlign("center");
            var col3 = new StringField(grid, Lang.as("模组"), "ModuleName_", 4).setAlign("center");
            var col4 = new StringField(grid, Lang.as("分组"), "Group_", 4).setAlign("center");
            var col5 = new StringField(grid, Lang.as("菜单"), "Name_", 8);
            // Shows the numeric Status_ as the matching MenuStatusEnum label.
            var col6 = new RadioField(grid, Lang.as("状态"), "Status_", 3).add(MenuStatusEnum.values()).setAlign("center");
            var col7 = new StringField(grid, Lang.as("授权帐套数量"), "CorpCount_", 4).setAlign("center");
            var col8 = new StringField(grid, Lang.as("备注"), "Remark_", 12);

            // Each row's link carries that row's Code_ as menuCode, which is how detail learns
            // which menu to show.
            var opera = new OperaField(grid).createUrl((record, url) -> {
                url.setSite("FrmBindMenu.detail").putParam("menuCode", record.getString("Code_"));
            });

            // 手机
            if (isPhone()) {
                col5.setShortName("");
                opera.setShortName("");
                grid.addLine().addItem(it, col5, opera);
                grid.addLine().addItem(col1, col2).setTable(true);
                grid.addLine().addItem(col3, col4).setTable(true);
                grid.addLine().addItem(col6, col7).setTable(true);
                grid.addLine().addItem(col8).setTable(true);
            }

            // The message is cleared after it is shown, so a later load of the page does not
            // repeat it.
            String msg = page.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }

            return page;
        }
    }

    /**
     * Lists the account sets bound to one menu and offers links to remove a binding or add more.
     */
    public IPage detail() {
        UICustomPage jspPage = new UICustomPage(this);
        final var header = jspPage.getHeader();
        header.setPageTitle(Lang.as("详情"));

        var toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.setCaption(Lang.as("绑定帐套"));
        section.addLine(Lang.as("针对定制化菜单绑定帐套"));

        // 配置的用户界面数据缓存
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmBindMenu.detail")) {

            // Without a menu code there is nothing to list, so only the message is shown.
            String menuCode = jspPage.getValue(buff, "menuCode");
            if (Utils.isEmpty(menuCode)) {
                jspPage.setMessage(Lang.as("菜单代码不允许为空"));
                return jspPage;
            }

            UIFooter footer = jspPage.getFooter();
            // The add button passes menuCode on to select, which needs it to know which menu to
            // bind.
            UrlRecord urlRecord = new UrlRecord().setSite("FrmBindMenu.select").putParam("menuCode", menuCode);
            footer.addButton()
                    .setCaption(Lang.as("添加帐套"))
                    .setUrl(urlRecord.getUrl());

            var api = CspServer.target(ApiMenusSpecial.class);
            // Asks for every binding of this menu; the returned rows carry CorpNo_, BookName_ and
            // MenuName_.
            DataSet dataOut = api.list(this, DataRow.of("MenuCode_", menuCode).toDataSet());
            if (dataOut.isFail())
                return jspPage.showError(dataOut.message());

            var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            var it = new ItField(grid);
            var col1 = new StringField(grid, Lang.as("菜单"), "MenuName_", 6);
            var col5 = new StringField(grid, Lang.as("帐套"), "CorpNo_", 4);
            var col6 = new StringField(grid, Lang.as("名称"), "BookName_", 6);

            // Each delete link carries both keys of the binding, menuCode from this page and
            // corpNo from the row.
            var opera = new OperaField(grid).setValue(Lang.as("删除"))
                    .createUrl((record, url) -> {
                        url.setSite("FrmBindMenu.delete");
                        url.putParam("menuCode", menuCode);
                        url.putParam("corpNo", record.getString("CorpNo_"));
                    });

            // 手机
            if (isPhone()) {
                col1.setShortName("");
                opera.setShortName("");
                grid.addLine().addItem(it, col1, opera);
                grid.addLine().addItem(col5, col6).setTable(true);
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

            return jspPage;
        }
    }

    /**
     * Lists enabled account sets for the chosen menu, marks those already bound and offers an add
     * link for the rest.
     */
    public IPage select() throws DataValidateException {
        UICustomPage jspPage = new UICustomPage(this);
        final var header = jspPage.getHeader();
        // The left menu entry leads back to the detail page of the bindings.
        header.addLeftMenu("FrmBindMenu.detail", Lang.as("定制菜单"));
        header.setPageTitle(Lang.as("选择帐套"));

        // 配置的用户界面数据缓存
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmBindMenu.select")) {

            // append redirects here without parameters, so after an add the menu code can come
            // only through getValue with this page's buffer.
            String menuCode = jspPage.getValue(buff, "menuCode");
            if (Utils.isEmpty(menuCode)) {
                jspPage.setMessage(Lang.as("菜单代码不允许为空"));
                return jspPage;
            }

            var toolbar = jspPage.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolbar);
            section.setCaption(Lang.as("当前菜单"));
            section.addLine(menuList.getName(menuCode));

            var search = jspPage.createSearch(buff);
            search.setAction("FrmBindMenu.select");
            new StringField(search, Lang.as("查询条件"), "SearchText_").setAutofocus(true);
            new StringField(search, Lang.as("载入笔数"), "MaxRecord_");

            // 默认参数
            search.current().setValue("MaxRecord_", 500);
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();

            DataRow headIn = search.current();
            // Status_ is set after the request is read and has no search field, so the lookup
            // always asks only for enabled account sets.
            headIn.setValue("Status_", OurInfoEntity.CorpStatus.已启用);
            DataSet svr = CspServer.target(ApiOurInfo.class).search(this, headIn.toDataSet());
            if (svr.isFail())
                return jspPage.showError(svr.message());

            // 获取数据
            DataSet dataOut = svr;
            DataSet specialDataOut = CspServer.target(ApiMenusSpecial.class)
                    .list(this, DataRow.of("MenuCode_", menuCode).toDataSet());
            // Unlike the other failures, this one returns the page with only a message set.
            if (specialDataOut.isFail())
                return jspPage.setMessage(specialDataOut.message());

            // 已设置帐套进行标记
            while (specialDataOut.fetch()) {
                if (dataOut.locate("CorpNo_", specialDataOut.getString("CorpNo_"))) {
                    dataOut.setValue("Order_", true);
                }
            }

            var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            var it = new ItField(grid);
            var col1 = new StringField(grid, Lang.as("帐套"), "CorpNo_", 4);
            var col2 = new StringField(grid, Lang.as("名称"), "Name_", 6);
            var col3 = new BooleanField(grid, Lang.as("设置否"), "Order_", 3)
                    .setBooleanText("✔", "");

            // Rows already bound get an empty cell; the others get an add link carrying the row's
            // corpNo and the page's menuCode.
            var opera = new OperaField(grid).createText((record, html) -> {
                boolean isOrder = record.getBoolean("Order_");
                if (isOrder)
                    html.println("");
                else {
                    UrlRecord url = new UrlRecord();
                    url.setName(Lang.as("添加"));
                    url.setSite("FrmBindMenu.append");
                    url.putParam("corpNo", record.getString("CorpNo_"));
                    url.putParam("menuCode", menuCode);
                    html.println("<a href='%s'>%s</a>", url.getUrl(), url.getName());
                }
            });

            // 手机
            if (isPhone()) {
                col2.setShortName("");
                opera.setShortName("");
                grid.addLine().addItem(it, col2, opera);
                grid.addLine().addItem(col1, col3).setTable(true);
            }

            // 提示栏
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

            return jspPage;
        }
    }

    /**
     * Binds one account set to one menu from the request parameters, then returns to select.
     */
    public IPage append() {
        // The buffer is select's, so the message written here is what select shows after the
        // redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmBindMenu.select")) {

            String menuCode = getRequest().getParameter("menuCode");
            if (Utils.isEmpty(menuCode)) {
                buff.setValue("msg", Lang.as("菜单代码不允许为空"));
                return new RedirectPage(this, "FrmBindMenu.select");
            }

            String corpNo = getRequest().getParameter("corpNo");
            if (Utils.isEmpty(corpNo)) {
                buff.setValue("msg", Lang.as("帐套代码不允许为空"));
                return new RedirectPage(this, "FrmBindMenu.select");
            }

            // The API's message is stored on failure and a success text otherwise; either way the
            // flow ends with the redirect below.
            DataSet svr = CspServer.target(ApiMenusSpecial.class).append(this,
                    DataRow.of("CorpNo_", corpNo, "MenuCode_", menuCode).toDataSet());

            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("添加成功"));
            }

            return new RedirectPage(this, "FrmBindMenu.select");
        }
    }

    /**
     * Removes one binding given by menuCode and corpNo, leaving the outcome message in detail's
     * buffer.
     */
    public IPage delete() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmBindMenu.detail")) {

            String menuCode = getRequest().getParameter("menuCode");
            if (Utils.isEmpty(menuCode)) {
                buff.setValue("msg", Lang.as("菜单代码不允许为空"));
                // When a parameter is missing, the redirect goes to the menu list, not to detail.
                return new RedirectPage(this, "FrmBindMenu");
            }

            String corpNo = getRequest().getParameter("corpNo");
            if (Utils.isEmpty(corpNo)) {
                buff.setValue("msg", Lang.as("帐套代码不允许为空"));
                return new RedirectPage(this, "FrmBindMenu");
            }

            DataSet svr = CspServer.target(ApiMenusSpecial.class).delete(this,
                    DataRow.of("CorpNo_", corpNo, "MenuCode_", menuCode).toDataSet());

            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("删除成功"));
            }

            // After the call, detail is reloaded so the deleted row is gone and the stored message
            // is shown.
            return new RedirectPage(this, "FrmBindMenu.detail");
        }
    }

    /**
     * Passes the function id unchanged to the base form's callDefault.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}

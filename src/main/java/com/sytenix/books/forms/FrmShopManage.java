/*
 * Lets administrators list mall shops and edit each shop's deposit, withdrawal fee and display
 * order. execute always searches the local SvrLinkShop service for one fixed platform and one
 * fixed corp code, fills blank sort values, and shows a grid whose "manage" link opens modify with
 * the shop code and corp number. modify downloads that shop from its own corp through a
 * RemoteToken and shows a form where only deposit, fee and order are editable. On a save it
 * validates the input, calls adminModify remotely, stores the result message in the buffer and
 * redirects back to modify. That redirected request shows the message once and clears it.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIText;
import cn.cerc.ui.vcl.UIUrl;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.OrderChannel;
import site.diteng.common.admin.other.RemoteToken;
import site.diteng.common.admin.other.mall.entity.ShopStatus;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.sign.AdminServices;

@Webform(module = "admin", name = "商城店铺管理", group = MenuGroupEnum.日常操作)
@Permission("service.base.options")
@Component
@Scope("prototype")
public class FrmShopManage extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);

        // 页头
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("商城店铺管理"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("维护商城店铺保证金、提现手续费"));

        UISheetUrl section2 = new UISheetUrl(toolbar);
        section2.addUrl().setName(Lang.as("提现审核")).setSite("FrmMoneyReview");
        section2.addUrl().setName(Lang.as("销售汇总")).setSite("FrmMoneyAnalysis");

        // The buffer is keyed by user and form name, so the search settings persist per user
        // between visits.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmShopManage.class.getSimpleName())) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action(FrmShopManage.class.getSimpleName()).buffer(buff).dataRow(new DataRow()).strict(false);

            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").autofocus(true).maxRecord("MaxRecord_"));
            search.addBlock(
                    formStyle.getString(Lang.as("按显示次序"), "IsSortShow_").toMap(String.valueOf(true), Lang.as("是"))
                            .toMap(String.valueOf(false), Lang.as("否")));
            // These defaults are set before loadConfig and readAll, so saved config or submitted
            // values can override them; for example, a submitted MaxRecord_ replaces 500.
            search.dataRow().setValue("IsSortShow_", true);
            search.dataRow().setValue("MaxRecord_", 500);
            // 读取查询默认参数
            search.loadConfig(this);
            // 读取用户输入数值
            search.readAll(this.getRequest(), "submit");

            // The service parameters go into a separate copy, so the platform and corp values
            // added below never enter the form's own row or its buffer.
            DataRow dataIn = new DataRow();
            dataIn.copyValues(search.dataRow());
            // Whatever the user enters, the search is limited to this platform and the corp code
            // "000000".
            dataIn.setValue("PlatForm_", OrderChannel.DITENG_C_MALL.name());
            dataIn.setValue("CorpNo_", "000000");

            // 查询商城店铺
            ServiceSign svr = AdminServices.SvrLinkShop.search.callLocal(this, dataIn);
            // On failure the service message is shown and the page is returned without a grid.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            // A blank sort_ is shown as 999, which places such shops last in display order; for
            // example, null or "" becomes 999 while "3" stays 3.
            while (dataOut.fetch()) {
                if (Utils.isEmpty(dataOut.getString("sort_"))) {
                    dataOut.setValue("sort_", 999);
                }
            }
            // The fetch loop leaves the cursor past the last record, so it is rewound before the
            // grid reads the data.
            dataOut.first();

            // 创建表格
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            new ItField(grid);
            new StringField(grid, Lang.as("帐套编号"), "corp_no_", 4);
            new StringField(grid, Lang.as("店铺编号"), "shop_code_", 4).setAlign("center");
            // The stored platform code is shown as its display name by looking it up in
            // OrderChannel's item map; status below works the same way through ShopStatus.
            new OptionField(grid, Lang.as("所在平台"), "platform_", 3).createText((record, html) -> {
                String platform = record.getString("platform_");
                html.println(OrderChannel.getItems().get(platform));
            }).setAlign("center");
            new StringField(grid, Lang.as("店铺代码"), "owner_id_", 4);
            new StringField(grid, Lang.as("店铺名称"), "shop_name_", 6);
            new StringField(grid, Lang.as("店铺状态"), "status_", 3).createText((record, html) -> {
                String status = record.getString("status_");
                html.println(ShopStatus.getItems().get(status));
            }).setAlign("center");
            new DoubleField(grid, Lang.as("保证金"), "margin_");
            new DoubleField(grid, Lang.as("提现手续费"), "withdrawal_fee_", 5);
            new StringField(grid, Lang.as("显示次序"), "sort_", 3).setAlign("center");
            new StringField(grid, Lang.as("店铺备注"), "remark_", 8);
            // The link carries the shop code and the corp number, which modify needs both to find
            // the shop and to target the right corp remotely.
            new OperaField(grid).setValue(Lang.as("管理")).createUrl((DataRow record, UIUrl url) -> {
                url.setSite("FrmShopManage.modify");
                url.putParam("shop_code", record.getString("shop_code_"));
                url.putParam("corpNo", record.getString("corp_no_"));
            });
        }
        return jspPage;
    }

    /***
     * 修改店铺信息
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        // 页头
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmShopManage", Lang.as("商城店铺管理"));
        header.setPageTitle(Lang.as("修改"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("设置店铺保证金与提现手续费"));

        // 读取内存
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmShopManage.modify")) {

            // The redirect after saving carries no parameters, so on that request these two values
            // can only come back through the buffer.
            String shop_code = jspPage.getValue(buff, "shop_code");
            String corpNo = jspPage.getValue(buff, "corpNo");
            // Without a shop code there is nothing to download, so the page returns with a message
            // before any remote call.
            if (Utils.isEmpty(shop_code)) {
                jspPage.setMessage(Lang.as("店铺编码不允许为空"));
                return jspPage;
            }

            // 获取远程店铺资料
            ServiceSign downloadSvr = AdminServices.SvrLinkShop.download.callRemote(new RemoteToken(this, corpNo), DataRow.of("shop_code_", shop_code));
            if (downloadSvr.isFail()) {
                jspPage.setMessage(downloadSvr.dataOut().message());
                return jspPage;
            }
            DataRow headOut = downloadSvr.dataOut().head();

            // 创建表单
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmShopManage.modify");
            // The downloaded head fills the form first; readAll further down then lays request
            // values over it.
            form.current().copyValues(headOut);
            new StringField(form, Lang.as("店铺编号"), "shop_code_").setReadonly(true);
            new OptionField(form, Lang.as("所在平台"), "platform_").copyValues(OrderChannel.getItems()).setReadonly(true);
            new OptionField(form, Lang.as("店铺状态"), "status_").copyValues(ShopStatus.getItems()).setReadonly(true);
            StringField fdOwner_id = new StringField(form, Lang.as("店铺代码"), "owner_id_");
            fdOwner_id.setMark(new UIText().add(Lang.as("1、代理模式对应的是电商平台的店铺代码"))
                    .add(Lang.as("2、直营模式对应的是授权以后电商的店铺代码")));
            fdOwner_id.setReadonly(true);
            StringField fdOwner_name = new StringField(form, Lang.as("店铺名称"), "shop_name_");
            fdOwner_name.setMark(new UIText().add(Lang.as("1、代理模式对应的是电商平台的店铺名称"))
                    .add(Lang.as("2、直营模式对应的是授权以后电商的店铺名称")));
            fdOwner_name.setReadonly(true);

            new DoubleField(form, Lang.as("保证金"), "margin_");
            new DoubleField(form, Lang.as("提现手续费"), "withdrawal_fee_");

            // An empty order is allowed here; on save it is sent as null, and the list then shows
            // it as 999.
            StringField sortField = new StringField(form, Lang.as("显示次序"), "sort_");
            sortField.setHtmType("number");
            sortField.setMark(new UIText().add(Lang.as("店铺在钉友汇商城的优先级次序显示。数字也小优先级也大，如果为空优先级最小！")));

            StringField remanrk = new StringField(form, Lang.as("店铺备注"), "remark_");
            remanrk.setReadonly(true);

            // This runs after every field is declared and the head has been copied in, so
            // submitted values replace the downloaded ones.
            form.readAll();
            // 底部按鈕
            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"),
                    String.format("javascript:submitForm('%s','modify')", form.getId()));

            // The form is only saved when the request carries opera=modify; a plain visit or the
            // post-save redirect just renders the form.
            String submit = this.getRequest().getParameter("opera");
            if ("modify".equals(submit)) {
                // margin_ and withdrawal_fee_ are parsed directly; an empty or non-numeric
                // value is reported as a message.
                double margin;
                double fee;
                try {
                    margin = Double.parseDouble(this.getRequest().getParameter("margin_"));
                    fee = Double.parseDouble(this.getRequest().getParameter("withdrawal_fee_"));
                } catch (NumberFormatException e) {
                    jspPage.setMessage(Lang.as("保证金与提现手续费必须为数字"));
                    return jspPage;
                }
                String sortStr = this.getRequest().getParameter("sort_");
                // The order is optional, but when given it must be a positive integer; for
                // example, "5" is accepted, while "0" or "-2" returns a message and nothing is
                // saved.
                Integer sort = null;
                if (!Utils.isEmpty(sortStr)) {
                    sort = Integer.parseInt(sortStr);
                    if (sort <= 0) {
                        jspPage.setMessage(Lang.as("显示次序只能输入大于0的整数"));
                        return jspPage;
                    }
                }
                // The shop code comes from the form row (filled from the download and read-only on
                // screen), not from the request.
                String shopCode = form.current().getString("shop_code_");
                DataRow headIn = new DataRow();
                headIn.setValue("shop_code_", shopCode);
                headIn.setValue("margin_", margin);
                headIn.setValue("withdrawal_fee_", fee);
                headIn.setValue("sort_", sort);
                // The update goes to the same corp that the shop was downloaded from, using a new
                // token for that corp.
                ServiceSign modifySvr = AdminServices.SvrLinkShop.adminModify.callRemote(new RemoteToken(this, corpNo), headIn);
                if (modifySvr.isFail()) {
                    // The outcome is stored in the buffer instead of being shown directly, because
                    // the redirect that follows builds a fresh page.
                    buff.setValue("msg", modifySvr.dataOut().message());
                } else {
                    buff.setValue("msg", Lang.as("修改成功"));
                }
                // Redirecting after the save means a browser refresh reloads the form instead of
                // posting the change again.
                return new RedirectPage(this, "FrmShopManage.modify");
            }
            // 提示消息
            String msg = jspPage.getValue(buff, "msg");
            // The message is shown once and blanked, so a later visit to the form does not repeat
            // it.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Override
    public String _call(String funcId) throws Exception {
        // Dispatch by function id is left to the base class's default handling.
        return super.callDefault(funcId);
    }

}

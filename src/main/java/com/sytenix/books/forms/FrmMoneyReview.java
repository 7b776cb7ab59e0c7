/*
 * Lists withdrawal requests from SvrMoneyReview and lets an operator mark a pending one as
 * transferred. execute builds a search form backed by a per-user memory buffer and passes its
 * current row to SvrMoneyReview.search. It shows the result in a grid and puts an amount total in
 * the toolbar. Rows still in the pending-transfer status get a link to transfer, which checks its
 * two parameters, asks the service to change the status, stores the outcome under the buffer key
 * msg and redirects back. execute then shows that message once and blanks it, so both methods must
 * open the buffer under the same form name.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.StrongItem;

import com.sytenix.books.services.SvrMoneyReview;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.forms.ShopList;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.cash.other.BalanceStatus;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetLine;
import site.diteng.common.my.forms.ui.parts.UIToolbar;

/**
 * Prototype scope makes the container create a new form instance each time one is requested, so
 * values set during one request are not carried into the next.
 */
@Webform(module = "admin", name = "电商提现审核", group = MenuGroupEnum.日常操作)
@Permission("service.base.options")
@Component
@Scope("prototype")
public class FrmMoneyReview extends CustomForm {

    @Autowired
    private OurInfoList ourInfoList;
    @Autowired
    private SvrMoneyReview svrMoneyReview;

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmShopManage", Lang.as("商城店铺"));
        header.setPageTitle(Lang.as("提现审核"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("1、转账前请先人工联系对方财务"));
        section.addLine(Lang.as("2、转账成功以后再手动确认状态"));

        // The buffer is keyed by user code and form name, so search values and the msg left by
        // transfer persist between this user's requests; try-with-resources closes it when the
        // method ends.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmMoneyReview")) {
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction("FrmMoneyReview");
            new StringField(search, Lang.as("查询条件"), "SearchText_").setAutofocus(true);
            new StringField(search, Lang.as("提现单号"), "order_sn_");
            OptionField fdStatus = new OptionField(search, Lang.as("提现状态"), "status_");
            fdStatus.put("", Lang.as("所有状态"));
            fdStatus.copyValues(BalanceStatus.getItems());
            // The status filter defaults to the pending-transfer ordinal and the load limit to
            // 500, both set before search.readAll reads the request into the form.
            search.current().setValue(fdStatus.getField(), BalanceStatus.待转账.ordinal());
            StringField fdMaxRecord = new StringField(search, Lang.as("载入笔数"), "MaxRecord_");
            search.current().setValue(fdMaxRecord.getField(), 500);

            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();

            DataSet dataOut = svrMoneyReview.search(this, search.current());
            // On a service failure the page returns with only the error text, before the grid and
            // total are built, and any msg still in the buffer stays unshown until a later
            // request.
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            // Created once and reused by the shop column's renderer, which looks a shop name up
            // from corp_no_ together with shop_code_.
            ShopList shopList = new ShopList(this);
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            new ItField(grid);
            // Prints the short name from the injected OurInfoList instead of the raw corp_no_
            // code.
            new StringField(grid, Lang.as("帐套"), "corp_no_", 6).createText((dataRow, ht) -> {
                String corpNo = dataRow.getString("corp_no_");
                ht.print(ourInfoList.getShortName(corpNo));
            });
            new StringField(grid, Lang.as("店铺"), "shop_code_", 6)
                    .createText((dataRow, ht) -> ht.print(shopList.getShopName(dataRow.getString("corp_no_"), dataRow.getString("shop_code_"))));
            new StringField(grid, Lang.as("时间"), "app_date_", 5);
            new StringField(grid, Lang.as("单号"), "order_sn_", 6);
            new DoubleField(grid, Lang.as("金额"), "amount_", 4);
            new DoubleField(grid, Lang.as("手续费"), "fee_", 4);
            new RadioField(grid, Lang.as("状态"), "status_", 3).add(BalanceStatus.getNames()).setAlign("center");
            new StringField(grid, Lang.as("备注"), "remark_", 6);
            // Only rows whose status_ equals the pending-transfer ordinal get a link; other rows
            // leave the operation cell empty. The link calls transfer with shop_code and order_sn
            // taken from the row.
            new OperaField(grid).createText((dataRow, ht) -> {
                int status = dataRow.getInt("status_");
                UrlRecord url = new UrlRecord();
                if (BalanceStatus.待转账.ordinal() == status) {
                    url.setName(Lang.as("已转账"));
                    url.setSite("FrmMoneyReview.transfer");
                    url.putParam("shop_code", dataRow.getString("shop_code_"));
                    url.putParam("order_sn", dataRow.getString("order_sn_"));
                    ht.print("<a href='%s'>%s</a>", url.getUrl(), url.getName());
                }
            });

            // Totals amount_ over every row the search returned, which is capped by the load
            // limit. For example, rows of 100 and 250.5 give 350.5. Fees are not included.
            SumRecord sum = new SumRecord(dataOut);
            sum.addField("amount_");
            sum.run();
            UISheetLine section2 = new UISheetLine(toolbar);
            new StrongItem(section2).setName(Lang.as("金额汇总")).setValue(sum.getDouble("amount_"));

            // Shows a message that transfer stored, then blanks it so a reload does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Both request parameters are required; if either is missing, an error goes into msg and the
     * user is redirected without calling the service. Whatever the service returns, the user lands
     * back on the list, where execute shows the stored message.
     */
    public IPage transfer() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmMoneyReview")) {
            String shop_code = getRequest().getParameter("shop_code");
            if (Utils.isEmpty(shop_code)) {
                buff.setValue("msg", Lang.as("店铺代码不允许为空"));
                return new RedirectPage(this, "FrmMoneyReview");
            }
            String order_sn = getRequest().getParameter("order_sn");
            if (Utils.isEmpty(order_sn)) {
                buff.setValue("msg", Lang.as("提现单号不允许为空"));
                return new RedirectPage(this, "FrmMoneyReview");
            }

            DataSet svr = svrMoneyReview.transfer(this, DataRow.of("shop_code_", shop_code, "order_sn_", order_sn));
            if (svr.isOk()) {
                buff.setValue("msg", Lang.as("订单状态改为已转账"));
            } else {
                buff.setValue("msg", svr.message());
            }
        }
        return new RedirectPage(this, "FrmMoneyReview");
    }

    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}

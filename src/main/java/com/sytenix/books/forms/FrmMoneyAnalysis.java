/*
 * Renders a report of order and payment amounts for each shop across company accounts, with totals
 * in the toolbar. execute takes the shop rows from ShopList.getShopCorpList and shows them in a
 * grid. In that grid, account and shop codes are turned into names through OurInfoList and
 * ShopList. It then sums the five amount columns with SumRecord to fill the summary items above
 * the grid.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.Lang;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.StrongItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.forms.ShopList;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetLine;
import site.diteng.common.my.forms.ui.parts.UIToolbar;

@Webform(module = "admin", name = "电商销售汇总", group = MenuGroupEnum.管理报表)
@Permission("service.base.options")
@Component
@Scope("prototype")
public class FrmMoneyAnalysis extends CustomForm {
    /**
     * Injected cache that resolves an account code to the short display name used in the first
     * column.
     */
    @Autowired
    private OurInfoList ourInfoList;

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("汇总所有的店铺销售、收款金额。"));
        ShopList shopList = new ShopList(this);
        DataGrid grid = jspPage.createGrid(jspPage.getContent(), shopList.getShopCorpList());
        new ItField(grid);
        // The account column prints the short name instead of the raw corp_no_.
        new StringField(grid, Lang.as("帐套名称"), "corp_no_", 6).createText((record2, html) -> {
            String corpNo = record2.getString("corp_no_");
            html.print(ourInfoList.getShortName(corpNo));
        });
        // ShopList looks the shop name up by the pair of corp_no_ and shop_code_.
        new StringField(grid, Lang.as("店铺名称"), "shop_code_", 6)
                .createText((record2, html) -> html.print(shopList.getShopName(record2.getString("corp_no_"),
                        record2.getString("shop_code_"))));
        new DoubleField(grid, Lang.as("订单总额"), "total_amount_");
        new DoubleField(grid, Lang.as("线下付款"), "offline_amount_");
        new DoubleField(grid, Lang.as("线上付款"), "online_amount_");
        new DoubleField(grid, Lang.as("提现总额"), "withdrawal_");
        new DoubleField(grid, Lang.as("可用金额"), "balance_");
        // SumRecord totals the listed columns over the shop rows once run is called, so run must
        // come before the getDouble reads below; for example, two shops with total_amount_ 100 and
        // 250 give 350.
        SumRecord sum = new SumRecord(shopList.getShopCorpList());
        sum.addField("total_amount_", "offline_amount_", "online_amount_", "withdrawal_", "balance_");
        sum.run();
        // Totals appear in the toolbar in the same order as the grid's amount columns.
        UISheetLine section2 = new UISheetLine(toolbar);
        new StrongItem(section2).setName(Lang.as("订单总额")).setValue(sum.getDouble("total_amount_"));
        new StrongItem(section2).setName(Lang.as("线下付款")).setValue(sum.getDouble("offline_amount_"));
        new StrongItem(section2).setName(Lang.as("线上付款")).setValue(sum.getDouble("online_amount_"));
        new StrongItem(section2).setName(Lang.as("提现总额")).setValue(sum.getDouble("withdrawal_"));
        new StrongItem(section2).setName(Lang.as("可用金额")).setValue(sum.getDouble("balance_"));
        return jspPage;
    }

    /**
     * Hands every function id to the base form's callDefault.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}

/*
 * Serves custom menus (s_menus rows whose OrderType_ is the 客制菜单 ordinal) and the binding of
 * accounts to them in s_menus_special, where a binding is a CorpNo_/MenuCode_ pair. search and
 * list only read, adding display names to each row from the module map, the menu cache and the
 * account cache. append and delete both go through open, which selects the one pair first. A
 * second bind of the same pair, or an unbind of a pair that is not bound, returns a message
 * instead of state 1.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.MenuList;
import site.diteng.common.admin.services.cache.ModuleList;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.menus.entity.MenuOrderType;
import site.diteng.csp.api.ApiMenusSpecial;

/**
 * 定制菜单（客制菜单）与绑定它们的帐套（s_menus_special）。
 */
@Component
@Scope("prototype")
public class SvrMenusSpecial implements ApiMenusSpecial {
    /**
     * The binding table: search counts its rows per menu, and the other methods read or write
     * single pairs in it.
     */
    private static final String TABLE = "s_menus_special";
    /**
     * Gives the menu name of each binding in list.
     */
    @Autowired
    private MenuList menuList;
    /**
     * Gives the short name of each bound account in list, and is looked up by CorpNo_.
     */
    @Autowired
    private OurInfoList ourInfoList;

    /** The custom menus, each with its module name and the number of accounts bound to it. */
    @Description("查询定制菜单")
    @Override
    public DataSet search(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        BuildQuery builder = new BuildQuery(handle);
        // Only custom menus are listed: the OrderType_ condition is always added, and the other
        // filters are added to it.
        builder.byField("m.OrderType_", MenuOrderType.客制菜单.ordinal());
        if (headIn.hasValue("SearchText_"))
            builder.byLink(new String[] { "m.Code_", "m.Name_" }, headIn.getString("SearchText_"));
        if (headIn.hasValue("Status_"))
            builder.byField("m.Status_", headIn.getInt("Status_"));
        // The correlated subquery counts the bindings of each menu, so a menu that no account has
        // bound still appears, with CorpCount_ 0.
        builder.add("select m.*,(select count(*) from %s s where s.MenuCode_=m.Code_) as CorpCount_", TABLE);
        builder.add("from %s m", "s_menus");
        builder.setOrderText("order by m.Module_,m.Group_,m.It_,m.Code_");
        MysqlQuery query = builder.open();
        // Storage is turned off before values are set on the rows, because ModuleName_ is a
        // computed display column and not a column of s_menus.
        query.disableStorage();
        Map<String, String> modules = ModuleList.getMap(handle);
        while (query.fetch())
            query.setValue("ModuleName_", modules.getOrDefault(query.getString("Module_"), query.getString("Module_")));
        // The fetch loop leaves the cursor past the last row, so it is moved back to the first row
        // before the result is returned.
        query.first();
        return query.setState(1);
    }

    /** The accounts bound to the menu. */
    @Description("定制菜单绑定的帐套")
    @DataValidate(value = "MenuCode_", name = "菜单代码")
    @Override
    public DataSet list(IHandle handle, DataSet dataIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select CorpNo_,MenuCode_ from %s", TABLE);
        // Bindings are matched on the exact menu code, which DataValidate requires to be present.
        query.addWhere().eq("MenuCode_", dataIn.head().getString("MenuCode_")).build();
        query.add("order by CorpNo_");
        query.open();
        query.disableStorage();
        while (query.fetch()) {
            query.setValue("MenuName_", menuList.getName(query.getString("MenuCode_")));
            query.setValue("BookName_", ourInfoList.getShortName(query.getString("CorpNo_")));
        }
        query.first();
        return query.setState(1);
    }

    /**
     * Binds an account to a custom menu by inserting one pair row.
     */
    @Description("绑定帐套到定制菜单")
    @DataValidates({ @DataValidate(value = "CorpNo_", name = "帐套代码"),
            @DataValidate(value = "MenuCode_", name = "菜单代码") })
    @Override
    public DataSet append(IHandle handle, DataSet dataIn) {
        String corpNo = dataIn.head().getString("CorpNo_");
        String menuCode = dataIn.head().getString("MenuCode_");
        MysqlQuery query = open(handle, corpNo, menuCode);
        // The row the pair already has makes this a duplicate, so nothing is written.
        if (!query.eof())
            return new DataSet().setMessage(String.format(Lang.as("帐套 %s 已绑定菜单 %s"), corpNo, menuCode));
        query.append();
        query.setValue("CorpNo_", corpNo);
        query.setValue("MenuCode_", menuCode);
        // Only this post writes the new row, so an early return leaves the table unchanged.
        query.post();
        return new DataSet().setState(1);
    }

    /**
     * Unbinds an account from a menu by deleting its pair row.
     */
    @Description("解除帐套与定制菜单的绑定")
    @DataValidates({ @DataValidate(value = "CorpNo_", name = "帐套代码"),
            @DataValidate(value = "MenuCode_", name = "菜单代码") })
    @Override
    public DataSet delete(IHandle handle, DataSet dataIn) {
        String corpNo = dataIn.head().getString("CorpNo_");
        String menuCode = dataIn.head().getString("MenuCode_");
        MysqlQuery query = open(handle, corpNo, menuCode);
        // With no row for the pair there is nothing to delete, so a message is returned instead.
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("帐套 %s 未绑定菜单 %s"), corpNo, menuCode));
        query.delete();
        return new DataSet().setState(1);
    }

    /**
     * Opens, and leaves editable, the rows of one CorpNo_/MenuCode_ pair, so append can insert
     * into the same query and delete can remove its current row.
     */
    private static MysqlQuery open(IHandle handle, String corpNo, String menuCode) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        query.addWhere().eq("CorpNo_", corpNo).eq("MenuCode_", menuCode).build();
        query.open();
        return query;
    }
}

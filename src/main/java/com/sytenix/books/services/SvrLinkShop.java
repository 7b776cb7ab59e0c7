/*
 * Serves the mall shop table. search builds a filtered and ordered list from optional head fields.
 * download and adminModify both find one shop of the caller's corp by shop code through the
 * private open helper. download copies that row into the head of a new dataset, and adminModify
 * edits the row in place and posts it. When no shop matches, both return a dataset carrying a
 * message instead of throwing.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 商城店铺: the shops of the mall (s_link_shop) with their margin, withdrawal fee and display order.
 */
@Component
@Scope("prototype")
public class SvrLinkShop {
    /**
     * The only table the three services read and write.
     */
    private static final String TABLE = "s_link_shop";

    /**
     * The shops of the corp on the platform; with IsSortShow_ in display order, shops without one
     * last.
     */
    @Description("查询商城店铺")
    public DataSet search(IHandle handle, DataRow headIn) {
        BuildQuery builder = new BuildQuery(handle);
        builder.add("select * from %s", TABLE);
        // Each filter is added only when its head field has a value, so an empty head lists the
        // shops of every corp and platform.
        if (headIn.hasValue("CorpNo_"))
            builder.byField("corp_no_", headIn.getString("CorpNo_"));
        if (headIn.hasValue("PlatForm_"))
            builder.byField("platform_", headIn.getString("PlatForm_"));
        // SearchText_ is handed to byLink over these four columns at once.
        if (headIn.hasValue("SearchText_"))
            builder.byLink(new String[] { "shop_code_", "owner_id_", "shop_name_", "remark_" },
                    headIn.getString("SearchText_"));
        // In MySQL, sort_ is null is 0 for rows with a value and 1 for rows without, so those with
        // a value come first. Example: sort values 2, null, 1 come out as 1, 2, null, with shop
        // code breaking ties.
        if (headIn.getBoolean("IsSortShow_"))
            builder.setOrderText("order by sort_ is null, sort_, shop_code_");
        else
            builder.setOrderText("order by shop_code_");
        // The row count is capped only when MaxRecord_ is sent.
        if (headIn.hasValue("MaxRecord_"))
            builder.setMaximum(headIn.getInt("MaxRecord_"));
        // not read only: the page fills in the display order of shops without one
        return builder.open().disableStorage().setOk();
    }

    @Description("下载店铺资料")
    @DataValidate(value = "shop_code_", name = "店铺编号")
    public DataSet download(IHandle handle, DataRow headIn) {
        // open also filters on the corp from the handle, so a shop code belonging to another corp
        // reads as missing.
        MysqlQuery query = open(handle, headIn.getString("shop_code_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("店铺 %s 不存在"), headIn.getString("shop_code_")));
        DataSet dataOut = new DataSet();
        // The shop's columns land in the head of the result, not in a record row.
        dataOut.head().copyValues(query.current());
        return dataOut.setOk();
    }

    /** Sets the margin, the withdrawal fee and the display order (null: none) of the shop. */
    @Description("修改店铺保证金与提现手续费")
    @DataValidate(value = "shop_code_", name = "店铺编号")
    public DataSet adminModify(IHandle handle, DataRow headIn) {
        MysqlQuery query = open(handle, headIn.getString("shop_code_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("店铺 %s 不存在"), headIn.getString("shop_code_")));
        query.edit();
        // Both money fields are written on every call, so a caller must send both of them, not
        // only the one being changed.
        query.setValue("margin_", headIn.getDouble("margin_"));
        query.setValue("withdrawal_fee_", headIn.getDouble("withdrawal_fee_"));
        // Absent or blank sort_ stores null, which search with IsSortShow_ then places after every
        // sorted shop.
        query.setValue("sort_", headIn.hasValue("sort_") ? headIn.getInt("sort_") : null);
        query.post();
        return new DataSet().setOk();
    }

    /**
     * Opened editable, not read-only, because adminModify edits and posts through this same query.
     */
    private MysqlQuery open(IHandle handle, String shopCode) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        query.addWhere().eq("corp_no_", handle.getCorpNo()).eq("shop_code_", shopCode).build();
        query.open();
        return query;
    }
}

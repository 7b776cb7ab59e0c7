package site.diteng.common.admin.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;

import java.util.HashMap;
import java.util.Map;

/**
 * The shops of the mall (s_link_shop) with their takings and withdrawals.
 */
public class ShopList {
    private final IHandle handle;
    private DataSet shops;
    private final Map<String, String> names = new HashMap<>();

    public ShopList(IHandle handle) {
        this.handle = handle;
    }

    /**
     * One row per shop: corp_no_, shop_code_, total_amount_, offline_amount_, online_amount_,
     * withdrawal_ (the amounts asked to be withdrawn) and balance_ (paid online less withdrawn).
     */
    public DataSet getShopCorpList() {
        if (shops != null) {
            shops.first();
            return shops;
        }
        SqlQuery query = new SqlQuery(handle);
        query.add("select s.corp_no_,s.shop_code_,s.shop_name_,");
        query.add("s.total_amount_,s.offline_amount_,s.online_amount_,");
        query.add("ifnull(w.withdrawal_,0) as withdrawal_");
        query.add("from s_link_shop s left join (select corp_no_,shop_code_,sum(amount_) as withdrawal_");
        query.add("from s_link_shop_withdrawal group by corp_no_,shop_code_) w");
        query.add("on s.corp_no_=w.corp_no_ and s.shop_code_=w.shop_code_");
        query.add("order by s.corp_no_,s.sort_,s.shop_code_");
        query.openReadonly();
        DataSet dataSet = new DataSet();
        for (DataRow row : query.records()) {
            dataSet.append();
            dataSet.setValue("corp_no_", row.getString("corp_no_"));
            dataSet.setValue("shop_code_", row.getString("shop_code_"));
            dataSet.setValue("total_amount_", row.getDouble("total_amount_"));
            dataSet.setValue("offline_amount_", row.getDouble("offline_amount_"));
            dataSet.setValue("online_amount_", row.getDouble("online_amount_"));
            dataSet.setValue("withdrawal_", row.getDouble("withdrawal_"));
            dataSet.setValue("balance_", row.getDouble("online_amount_") - row.getDouble("withdrawal_"));
            names.put(key(row.getString("corp_no_"), row.getString("shop_code_")),
                    row.getString("shop_name_"));
        }
        dataSet.first();
        this.shops = dataSet;
        return dataSet;
    }

    /** The name of the shop, or its code when the shop is unknown. */
    public String getShopName(String corpNo, String shopCode) {
        if (shops == null)
            getShopCorpList();
        return names.getOrDefault(key(corpNo, shopCode), shopCode);
    }

    private static String key(String corpNo, String shopCode) {
        return corpNo + "\u0001" + shopCode;
    }
}

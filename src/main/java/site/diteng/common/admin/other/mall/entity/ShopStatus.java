package site.diteng.common.admin.other.mall.entity;

import cn.cerc.db.core.Lang;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Status of a mall shop; stored as its ordinal.
 */
public enum ShopStatus {
    /**
     * Stored by ordinal: keep this order and add new statuses only at the end.
     */
    待审核, 营业中, 已停用;

    /** Each status's ordinal, as text, with its name. */
    public static Map<String, String> getItems() {
        Map<String, String> items = new LinkedHashMap<>();
        for (ShopStatus item : values())
            items.put(String.valueOf(item.ordinal()), Lang.as(item.name()));
        return items;
    }
}

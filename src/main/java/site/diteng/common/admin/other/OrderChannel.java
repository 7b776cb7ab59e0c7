package site.diteng.common.admin.other;

import cn.cerc.db.core.Lang;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sales platforms a shop can sell on; stored by name.
 */
public enum OrderChannel {
    DITENG_C_MALL("地藤商城");

    private final String title;

    OrderChannel(String title) {
        this.title = title;
    }

    /** Each platform's name with its title, in declaration order. */
    public static Map<String, String> getItems() {
        Map<String, String> items = new LinkedHashMap<>();
        for (OrderChannel item : values())
            items.put(item.name(), Lang.as(item.title));
        return items;
    }
}

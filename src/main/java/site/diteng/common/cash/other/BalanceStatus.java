package site.diteng.common.cash.other;

import cn.cerc.db.core.Lang;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Status of a withdrawal of a shop's balance; stored as its ordinal.
 */
public enum BalanceStatus {
    待转账, 已转账;

    /** Each status's ordinal, as text, with its name. */
    public static Map<String, String> getItems() {
        Map<String, String> items = new LinkedHashMap<>();
        for (BalanceStatus item : values())
            items.put(String.valueOf(item.ordinal()), Lang.as(item.name()));
        return items;
    }

    /** The names of the statuses, in ordinal order. */
    public static String[] getNames() {
        String[] names = new String[values().length];
        for (BalanceStatus item : values())
            names[item.ordinal()] = Lang.as(item.name());
        return names;
    }
}

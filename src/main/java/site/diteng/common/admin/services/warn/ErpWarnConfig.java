package site.diteng.common.admin.services.warn;

import cn.cerc.db.core.Lang;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Code lists of the ERP warning templates; each is stored as its ordinal.
 */
public class ErpWarnConfig {

    /** What a template produces. */
    public enum WarnType {
        /**
         * Values are stored by ordinal, so 预警 is "0" and 报表 is "1". Add new constants only at the
         * end.
         */
        预警, 报表;

        /** Each type's ordinal, as text, with its name. */
        public static Map<String, String> getMap() {
            return map(values());
        }
    }

    /** Who a template serves. */
    public enum WarnLevel {
        系统级, 用户级;

        /** Each level's ordinal, as text, with its name. */
        public static Map<String, String> getMap() {
            return map(values());
        }
    }

    /** Who wrote a template. */
    public enum WarnSource {
        系统内置, 用户自定;

        /** Each source's ordinal, as text, with its name. */
        public static Map<String, String> getMap() {
            return map(values());
        }
    }

    /**
     * Shared by the three enums. Each key is the ordinal as text, each label is the name passed
     * through Lang.as, in declaration order.
     */
    private static Map<String, String> map(Enum<?>[] values) {
        Map<String, String> items = new LinkedHashMap<>();
        for (Enum<?> item : values)
            items.put(String.valueOf(item.ordinal()), Lang.as(item.name()));
        return items;
    }
}

package site.diteng.common.admin.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Status of a document; stored by ordinal.
 */
public enum TBStatusEnum {
    未生效, 已生效, 已作废, 已送签;

    /** Options of a status filter, "-2" standing for every status. */
    public static final Map<String, String> statusMap = new LinkedHashMap<>();

    static {
        // Put first so the LinkedHashMap keeps it as the first option, e.g. "-2", "0", "1", "2",
        // "3".
        statusMap.put("-2", "所有状态");
        for (TBStatusEnum item : values())
            statusMap.put(String.valueOf(item.ordinal()), item.name());
    }
}

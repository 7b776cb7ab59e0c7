package site.diteng.common.admin.config;

/**
 * Expense projects of the platform's charges; stored by ordinal, in this order.
 */
public enum ExpenseProjectEnum {
    /**
     * Bills are matched by these ordinals, for example 平台使用费 as 0, so add new projects only at the
     * end.
     */
    平台使用费, 客制报表费, 短信费, 其他, 应用商店订购费
}

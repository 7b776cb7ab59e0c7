package site.diteng.common.menus.entity;

/**
 * Kind of menu; stored as its ordinal. Standard menus are checked against the role's menu
 * whitelist, the others are not.
 */
public enum MenuOrderType {
    /**
     * The kind is stored as its ordinal, so new kinds may only be appended and the order must not
     * change.
     */
    标准菜单, 客制菜单
}

// Stand-in for the framework's status of a menu, stored as its ordinal.
package cn.cerc.security.menu;

public enum MenuStatusEnum {
    使用中, 开发中, 已停用
}

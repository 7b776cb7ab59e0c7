// Stand-in for the framework's menu groups that a page is listed under.
package cn.cerc.mis.security;

public enum MenuGroupEnum {
    日常操作, 管理报表, 基本设置, 其它工具, 管理模组
}

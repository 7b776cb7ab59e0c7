package com.sytenix.menus.entity;

import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.springframework.context.annotation.Description;

/**
 * A menu that a role may use; together these rows are the role's menu whitelist.
 */
@Entity
@Table(name = "s_menu_role_set")
@EntityKey(fields = { "RoleCode_", "MenuCode_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("角色模块导航菜单表")
public class MenuRoleSetEntity extends CustomEntity {
    // UID_ is generated by the database. Lookups use the entity key RoleCode_ plus MenuCode_;
    // IX_RoleCode maps the same table with the same key.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "角色代码")
    private String RoleCode_;
    @Column(name = "菜单代码")
    private String MenuCode_;

    // Only the role code has a setter here; the menu code is only read.
    public void setRoleCode_(String RoleCode_) {
        this.RoleCode_ = RoleCode_;
    }

    public String getMenuCode_() {
        return MenuCode_;
    }

    /** The menus of a role, found by role code (and menu code). */
    @Entity
    @Table(name = "s_menu_role_set")
    @EntityKey(fields = { "RoleCode_", "MenuCode_" })
    public static class IX_RoleCode extends MenuRoleSetEntity {
    }
}

/*
 * Maps one row of s_role_often_menu, keyed by role code and menu code, with a generated UID_ and
 * an It_ order number. Callers can set only the role code and read only the menu code.
 */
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
 * A menu that a role keeps among its often used functions.
 */
@Entity
@Table(name = "s_role_often_menu")
@EntityKey(fields = { "RoleCode_", "MenuCode_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("角色常用功能表")
public class MenuRoleOftenEntity extends CustomEntity {
    // Filled on insert through @GeneratedValue; the entity key is the role and menu pair, not this
    // field.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "角色代码")
    private String RoleCode_;
    @Column(name = "菜单代码")
    private String MenuCode_;
    @Column(name = "排序")
    private Integer It_;

    public void setRoleCode_(String RoleCode_) {
        this.RoleCode_ = RoleCode_;
    }

    public String getMenuCode_() {
        return MenuCode_;
    }
}

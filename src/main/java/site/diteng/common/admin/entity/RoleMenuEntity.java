/*
 * Maps s_role_menu, one row per pair of role code and menu code; only the role can be set and only
 * the menu code can be read from outside. The nested UK_RoleCode_MenuCode repeats the same table
 * and two-field key on an empty subclass, so it carries every field of the parent under a separate
 * type.
 */
package site.diteng.common.admin.entity;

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
 * A menu of a module that a role is given.
 */
@Entity
@Table(name = "s_role_menu")
@EntityKey(fields = { "RoleCode_", "MenuCode_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("角色模块菜单表")
public class RoleMenuEntity extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "角色代码")
    private String RoleCode_;
    @Column(name = "菜单代码")
    private String MenuCode_;

    public void setRoleCode_(String RoleCode_) {
        this.RoleCode_ = RoleCode_;
    }

    public String getMenuCode_() {
        return MenuCode_;
    }

    /** The record found by role code and menu code. */
    @Entity
    @Table(name = "s_role_menu")
    @EntityKey(fields = { "RoleCode_", "MenuCode_" })
    public static class UK_RoleCode_MenuCode extends RoleMenuEntity {
    }
}

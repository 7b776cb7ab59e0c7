/*
 * Records one refused menu per role in the MySQL table s_user_menus_refusal. Rows are keyed on the
 * pair of role code and menu code, so a pair appears once. The class declares no accessors of its
 * own.
 */
package site.diteng.common.menus.entity;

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
 * A menu that a role is refused.
 */
@Entity
@Table(name = "s_user_menus_refusal")
@EntityKey(fields = { "RoleCode_", "MenuCode_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("角色菜单拒绝表")
public class UserMenusRefusalEntity extends CustomEntity {
    // A database-generated number, separate from the role and menu key.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "角色代码")
    private String RoleCode_;
    @Column(name = "菜单代码")
    private String MenuCode_;
}

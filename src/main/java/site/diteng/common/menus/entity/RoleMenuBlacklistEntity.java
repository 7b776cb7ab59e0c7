/*
 * Holds one row per role code and menu code, which together form the entity key, in the MySQL
 * table s_role_menu_blacklist. Each row carries a Boolean flag for each operation: execute,
 * append, modify, delete, final, cancel, recycle, print and output. Of these values, the shown
 * getters expose only the menu code and the execute flag.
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
 * The operations of a menu that a role is refused; a menu whose Execute_ is off is refused to the role.
 */
@Entity
@Table(name = "s_role_menu_blacklist")
@EntityKey(fields = { "role_code_", "menu_code_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("角色菜单黑名单表")
public class RoleMenuBlacklistEntity extends CustomEntity {
    // A database-generated number; rows are told apart by the role and menu code pair, not by
    // this.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "角色代码")
    private String role_code_;
    @Column(name = "菜单代码")
    private String menu_code_;
    // A Boolean object rather than a primitive, so it may be null as well as true or false.
    @Column(name = "执行")
    private Boolean Execute_;
    @Column(name = "增加")
    private Boolean Append_;
    @Column(name = "修改")
    private Boolean Modify_;
    @Column(name = "删除")
    private Boolean Delete_;
    @Column(name = "审核")
    private Boolean Final_;
    @Column(name = "撤销")
    private Boolean Cancel_;
    @Column(name = "作废")
    private Boolean Recycle_;
    @Column(name = "打印")
    private Boolean Print_;
    @Column(name = "导出")
    private Boolean Output_;

    public void setRole_code_(String role_code_) {
        this.role_code_ = role_code_;
    }

    public String getMenu_code_() {
        return menu_code_;
    }

    public void setMenu_code_(String menu_code_) {
        this.menu_code_ = menu_code_;
    }

    // The result may be null, and unboxing it directly into a boolean condition would throw a
    // NullPointerException.
    public Boolean getExecute_() {
        return Execute_;
    }

    public void setExecute_(Boolean Execute_) {
        this.Execute_ = Execute_;
    }

    public void setAppend_(Boolean Append_) {
        this.Append_ = Append_;
    }

    public void setModify_(Boolean Modify_) {
        this.Modify_ = Modify_;
    }

    public void setDelete_(Boolean Delete_) {
        this.Delete_ = Delete_;
    }

    public void setFinal_(Boolean Final_) {
        this.Final_ = Final_;
    }

    public void setCancel_(Boolean Cancel_) {
        this.Cancel_ = Cancel_;
    }

    public void setRecycle_(Boolean Recycle_) {
        this.Recycle_ = Recycle_;
    }

    public void setPrint_(Boolean Print_) {
        this.Print_ = Print_;
    }

    public void setOutput_(Boolean Output_) {
        this.Output_ = Output_;
    }
}

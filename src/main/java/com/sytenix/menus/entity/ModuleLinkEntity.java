/*
 * Maps one row of s_module_link, keyed by module code and menu code. Its only accessors are
 * setters for module, menu, name, order and remark, so it is built to be written. UID_ is
 * generated on insert.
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
 * A menu shown under a module, with its name and position there (s_module_link).
 */
@Entity
@Table(name = "s_module_link")
@EntityKey(fields = { "ModuleCode_", "MenuCode_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("模组菜单对应表")
public class ModuleLinkEntity extends CustomEntity {
    // Generated through @GeneratedValue and without a setter, so callers never fill it.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "模组代码")
    private String ModuleCode_;
    @Column(name = "菜单代码")
    private String MenuCode_;
    @Column(name = "菜单名称")
    private String MenuName_;
    // It_ places the menu among the module's menus; nothing here checks its range or that it is
    // unique.
    @Column(name = "排序")
    private Integer It_;
    @Column(name = "备注")
    private String Remark_;

    public void setModuleCode_(String ModuleCode_) {
        this.ModuleCode_ = ModuleCode_;
    }

    public void setMenuCode_(String MenuCode_) {
        this.MenuCode_ = MenuCode_;
    }

    public void setMenuName_(String MenuName_) {
        this.MenuName_ = MenuName_;
    }

    public void setIt_(Integer It_) {
        this.It_ = It_;
    }

    public void setRemark_(String Remark_) {
        this.Remark_ = Remark_;
    }
}

/*
 * Maps one row of s_role_data_card. Unlike the other menu entities, its fields and entity key use
 * the lower-case names role_code_ and card_code_, so lookups by key must use those names.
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
 * A data card (small chart of business data) that a role shows.
 */
@Entity
@Table(name = "s_role_data_card")
@EntityKey(fields = { "role_code_", "card_code_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("角色数据卡片表")
public class RoleDataCardEntity extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "角色代码")
    private String role_code_;
    @Column(name = "卡片代码")
    private String card_code_;
    // it_ has no getter or setter in this class, unlike the role and card codes.
    @Column(name = "排序")
    private Integer it_;

    public String getRole_code_() {
        return role_code_;
    }

    public void setRole_code_(String role_code_) {
        this.role_code_ = role_code_;
    }

    public String getCard_code_() {
        return card_code_;
    }
}

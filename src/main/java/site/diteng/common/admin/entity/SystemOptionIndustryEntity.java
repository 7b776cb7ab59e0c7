/*
 * Maps s_option_industry, one row per pair of option code and industry code, with the preset value
 * kept as a string and a visibility flag. Only the value has a getter and no field has a setter,
 * so the class serves to read rows that were loaded.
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
 * The preset value and visibility of a system option in one industry (s_option_industry).
 */
@Entity
@Table(name = "s_option_industry")
@EntityKey(fields = { "option_code_", "industry_code_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("行业系统参数表")
public class SystemOptionIndustryEntity extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "参数代码")
    private String option_code_;
    @Column(name = "行业代码")
    private String industry_code_;
    @Column(name = "参数值")
    private String Value_;
    @Column(name = "可见")
    private Boolean Visible_;

    public String getValue_() {
        return Value_;
    }
}

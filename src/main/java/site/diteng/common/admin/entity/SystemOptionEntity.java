/*
 * Maps s_option, one row per option code_, with a number, name, group, order within the group,
 * category, status and remark. Callers fill it through setters and can read back only the name.
 * The entity has no insert or update hook, so nothing is stamped automatically.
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
 * An option the system knows (s_option): its group, category and whether it is in use.
 */
@Entity
@Table(name = "s_option")
@EntityKey(fields = { "code_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("系统参数表")
public class SystemOptionEntity extends CustomEntity {
    /** Whether the option serves every industry or only some. */
    public enum OptionCategory {
        系统通用, 行业专用
    }

    /** Whether the option is in use; stored as its ordinal. */
    public enum OptionStatus {
        /**
         * 使用中 is stored as 0 and 已停用 as 1, so new states must be appended to keep the meaning of
         * saved rows.
         */
        使用中, 已停用
    }

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    // no_ is a separate string from the key code_; both have setters, and neither is checked for
    // duplicates here.
    @Column(name = "编号")
    private String no_;
    @Column(name = "参数代码")
    private String code_;
    @Column(name = "参数名称")
    private String name_;
    @Column(name = "参数分组")
    private String group_;
    // Integer position of the option within group_; nothing here keeps it unique inside a group.
    @Column(name = "组内排序")
    private Integer index_;
    @Column(name = "类别")
    private OptionCategory category_;
    @Column(name = "状态")
    private OptionStatus status_;
    @Column(name = "备注")
    private String remark_;

    public void setNo_(String no_) {
        this.no_ = no_;
    }

    public void setCode_(String code_) {
        this.code_ = code_;
    }

    public String getName_() {
        return name_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public void setGroup_(String group_) {
        this.group_ = group_;
    }

    public void setIndex_(Integer index_) {
        this.index_ = index_;
    }

    public void setCategory_(OptionCategory category_) {
        this.category_ = category_;
    }

    public void setStatus_(OptionStatus status_) {
        this.status_ = status_;
    }

    public void setRemark_(String remark_) {
        this.remark_ = remark_;
    }
}

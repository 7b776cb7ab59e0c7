/*
 * Maps s_sysproc, one row per permission Code_, with a name, group, remark and eight Boolean flags
 * for execute, append, modify, final, cancel, recycle, print and output. The class only reads:
 * every field except UID_ has a getter and none has a setter.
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
 * A permission code registered in the system, with its group and the operations it grants by default.
 */
@Entity
@Table(name = "s_sysproc")
@EntityKey(fields = { "Code_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("系统权限表")
public class SysProcEntity extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "权限代码")
    private String Code_;
    @Column(name = "权限名称")
    private String Name_;
    @Column(name = "权限分组")
    private String Group_;
    @Column(name = "备注")
    private String Remark_;
    // The flags are boxed Booleans, so a getter may return null for a column left empty, and
    // callers that unbox the value need a null check.
    @Column(name = "执行")
    private Boolean Execute_;
    @Column(name = "增加")
    private Boolean Append_;
    @Column(name = "修改")
    private Boolean Modify_;
    // Final_ maps the 审核 column and Recycle_ maps the 作废 column, which the field names alone do
    // not show.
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

    public String getCode_() {
        return Code_;
    }

    public String getName_() {
        return Name_;
    }

    public String getGroup_() {
        return Group_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public Boolean getExecute_() {
        return Execute_;
    }

    public Boolean getAppend_() {
        return Append_;
    }

    public Boolean getModify_() {
        return Modify_;
    }

    public Boolean getFinal_() {
        return Final_;
    }

    public Boolean getCancel_() {
        return Cancel_;
    }

    public Boolean getRecycle_() {
        return Recycle_;
    }

    public Boolean getPrint_() {
        return Print_;
    }

    public Boolean getOutput_() {
        return Output_;
    }
}

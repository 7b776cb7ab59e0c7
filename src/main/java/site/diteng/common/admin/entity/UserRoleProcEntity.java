/*
 * Maps one row of useraccess, which holds the grants one role code has on one permission code.
 * There is an execute flag and one flag for each operation from append through output. The role
 * and permission code pair is the entity key. The insert and update hooks stamp the audit fields.
 * They also replace UpdateKey_ with a fresh GUID on every save, so two reads of the same row that
 * see the same key saw no save through these hooks in between.
 */
package site.diteng.common.admin.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.CustomEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.springframework.context.annotation.Description;

/**
 * The rights a role has on one permission code (useraccess): execute, and the operations allowed.
 */
@Entity
@Table(name = "useraccess")
@EntityKey(fields = { "RoleCode_", "ProcCode_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("角色权限表")
public class UserRoleProcEntity extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "角色代码")
    private String RoleCode_;
    @Column(name = "权限代码")
    private String ProcCode_;
    // Each grant is a boxed Boolean, so an unset grant reads as null, not false. Code that tests a
    // grant must handle null, because unboxing it throws a NullPointerException.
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
    @Column(name = "更新人员")
    private String UpdateUser_;
    @Column(name = "更新时间", columnDefinition = "datetime")
    private Datetime UpdateDate_;
    @Column(name = "建档人员")
    private String AppUser_;
    @Column(name = "建档时间", columnDefinition = "datetime")
    private Datetime AppDate_;
    @Column(name = "更新标识")
    private String UpdateKey_;

    /** Fills the creator, updater and update key when they are not set yet. */
    @Override
    public void onInsertPost(IHandle handle) {
        // The parent's insert hook runs before any of the fields below are filled.
        super.onInsertPost(handle);
        // A creator and creation time that the caller has already set are kept; only null values
        // get the current user code and a new Datetime.
        if (AppUser_ == null)
            AppUser_ = handle.getUserCode();
        if (AppDate_ == null)
            AppDate_ = new Datetime();
        // Unlike the creator, the updater, update time and update key are overwritten on every
        // insert, whatever the caller put in them.
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
        // Utils.newGuid is called on each save, so each insert leaves a fresh UpdateKey_ on the
        // row.
        UpdateKey_ = Utils.newGuid();
    }

    /** Stamps the updater and a new update key. */
    @Override
    public void onUpdatePost(IHandle handle) {
        // The update hook leaves AppUser_ and AppDate_ alone, so the creation stamp stays as it
        // was first written.
        super.onUpdatePost(handle);
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
        // A new GUID is set on every update, so any holder of the old UpdateKey_ can tell that the
        // row has been written since.
        UpdateKey_ = Utils.newGuid();
    }

    public String getRoleCode_() {
        return RoleCode_;
    }

    public void setRoleCode_(String RoleCode_) {
        this.RoleCode_ = RoleCode_;
    }

    public String getProcCode_() {
        return ProcCode_;
    }

    public void setProcCode_(String ProcCode_) {
        this.ProcCode_ = ProcCode_;
    }

    public Boolean getExecute_() {
        return Execute_;
    }

    public void setExecute_(Boolean Execute_) {
        this.Execute_ = Execute_;
    }

    public Boolean getAppend_() {
        return Append_;
    }

    public void setAppend_(Boolean Append_) {
        this.Append_ = Append_;
    }

    public Boolean getModify_() {
        return Modify_;
    }

    public void setModify_(Boolean Modify_) {
        this.Modify_ = Modify_;
    }

    public Boolean getDelete_() {
        return Delete_;
    }

    public void setDelete_(Boolean Delete_) {
        this.Delete_ = Delete_;
    }

    public Boolean getFinal_() {
        return Final_;
    }

    public void setFinal_(Boolean Final_) {
        this.Final_ = Final_;
    }

    public Boolean getCancel_() {
        return Cancel_;
    }

    public void setCancel_(Boolean Cancel_) {
        this.Cancel_ = Cancel_;
    }

    public Boolean getRecycle_() {
        return Recycle_;
    }

    public void setRecycle_(Boolean Recycle_) {
        this.Recycle_ = Recycle_;
    }

    public Boolean getPrint_() {
        return Print_;
    }

    public void setPrint_(Boolean Print_) {
        this.Print_ = Print_;
    }

    public Boolean getOutput_() {
        return Output_;
    }

    public void setOutput_(Boolean Output_) {
        this.Output_ = Output_;
    }
}

/*
 * Keeps one manual text per module and data type, the pair being the entity key of the MySQL table
 * t_modulemanual. The insert and update hooks stamp who created and who last changed the row and
 * when. The accessors shown cover only the title, content, remark and updater fields.
 */
package site.diteng.common.menus.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.IHandle;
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
 * A text of a module's manual, one per module and data type (t_modulemanual).
 */
@Entity
@Table(name = "t_modulemanual")
@EntityKey(fields = { "ModuleID_", "DataType_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("模块操作说明表")
public class ModulEmanualEntity extends CustomEntity {
    // A database-generated number, separate from the module and type pair that identifies the row.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "模块ID")
    private String ModuleID_;
    @Column(name = "类型代码")
    private String DataType_;
    @Column(name = "标题")
    private String Title_;
    @Column(name = "内容")
    private String Value_;
    @Column(name = "备注")
    private String Remark_;
    @Column(name = "更新人员")
    private String UpdateUser_;
    // Stored as a SQL datetime column, as is the creation time below.
    @Column(name = "更新时间", columnDefinition = "datetime")
    private Datetime UpdateDate_;
    @Column(name = "建档人员")
    private String AppUser_;
    @Column(name = "建档时间", columnDefinition = "datetime")
    private Datetime AppDate_;

    /** Fills the creator and updater with the current user and time when they are not set yet. */
    @Override
    public void onInsertPost(IHandle handle) {
        // The base class's insert handling runs before these fields are stamped.
        super.onInsertPost(handle);
        // The creator and creation time are filled only when still null, so values given before
        // saving are kept.
        if (AppUser_ == null)
            AppUser_ = handle.getUserCode();
        if (AppDate_ == null)
            AppDate_ = new Datetime();
        // The updater and update time are always overwritten on insert, so on a new row they hold
        // the creating user and a fresh time.
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
    }

    /** Stamps the updater with the current user and time. */
    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
    }

    public String getTitle_() {
        return Title_;
    }

    public void setTitle_(String Title_) {
        this.Title_ = Title_;
    }

    public String getValue_() {
        return Value_;
    }

    public void setValue_(String Value_) {
        this.Value_ = Value_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String Remark_) {
        this.Remark_ = Remark_;
    }

    // A value set here is replaced by onInsertPost or onUpdatePost when the row is saved through
    // those hooks.
    public void setUpdateUser_(String UpdateUser_) {
        this.UpdateUser_ = UpdateUser_;
    }

    public void setUpdateDate_(Datetime UpdateDate_) {
        this.UpdateDate_ = UpdateDate_;
    }
}

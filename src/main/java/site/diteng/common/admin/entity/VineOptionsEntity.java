/*
 * Maps one row of vineoptions, which holds one option of one company: the option's code, its name,
 * its value and an attached value. The company and option code pair is the entity key, and UID_ is
 * a separate generated key. Insert keeps a creator and creation time that the caller already set
 * and stamps the updater, while update stamps only the updater. Of the data fields, only the value
 * can be read back through this class.
 */
package site.diteng.common.admin.entity;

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
 * The value of one option of a company (its book options).
 */
@Entity
@Table(name = "vineoptions")
@EntityKey(fields = { "CorpNo_", "Code_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("帐套参数表")
public class VineOptionsEntity extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String CorpNo_;
    @Column(name = "参数代码")
    private String Code_;
    @Column(name = "参数名称")
    private String Name_;
    // The value and the attached value are kept as plain strings; no parsing or checking happens
    // here.
    @Column(name = "参数值")
    private String Value_;
    @Column(name = "附加值")
    private String AttachedValue_;
    @Column(name = "更新人员")
    private String UpdateUser_;
    @Column(name = "更新时间", columnDefinition = "datetime")
    private Datetime UpdateDate_;
    @Column(name = "建档人员")
    private String AppUser_;
    @Column(name = "建档时间", columnDefinition = "datetime")
    private Datetime AppDate_;

    /** Fills the creator and updater with the current user and time when they are not set yet. */
    @Override
    public void onInsertPost(IHandle handle) {
        // The parent's insert hook runs before the audit fields below are stamped.
        super.onInsertPost(handle);
        // A creator and creation time already set by the caller are kept, and only null ones are
        // filled.
        if (AppUser_ == null)
            AppUser_ = handle.getUserCode();
        if (AppDate_ == null)
            AppDate_ = new Datetime();
        // The updater and update time are replaced on every insert, even if the caller set them.
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
    }

    /** Stamps the updater with the current user and time. */
    @Override
    public void onUpdatePost(IHandle handle) {
        // An update leaves the creation stamp alone and changes only the updater and update time.
        super.onUpdatePost(handle);
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
    }

    public void setCorpNo_(String CorpNo_) {
        this.CorpNo_ = CorpNo_;
    }

    public void setCode_(String Code_) {
        this.Code_ = Code_;
    }

    public void setName_(String Name_) {
        this.Name_ = Name_;
    }

    public String getValue_() {
        return Value_;
    }

    public void setValue_(String Value_) {
        this.Value_ = Value_;
    }

    public void setAttachedValue_(String AttachedValue_) {
        this.AttachedValue_ = AttachedValue_;
    }
}

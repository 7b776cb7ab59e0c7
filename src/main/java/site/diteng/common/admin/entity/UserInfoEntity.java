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
 * A user of a company (s_userinfo): the user code, its company, its role and the account it belongs to.
 * The nested classes open the same table by other keys.
 */
@Entity
@Table(name = "s_userinfo")
@EntityKey(fields = { "Code_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("用户资料表")
public class UserInfoEntity extends CustomEntity {
    /** Whether the user may sign in; stored as 0 and 1. */
    public enum EnableEnum {
        /**
         * Keep 停用 first and 启用 second so their positions match the stored 0 and 1. Inserting or
         * reordering constants changes what existing rows mean.
         */
        停用, 启用
    }

    /** Kind of user account; system accounts are kept by the platform itself. */
    public enum AccountTypeEnum {
        普通帐号, 系统帐号
    }

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String CorpNo_;
    @Column(name = "用户代码")
    private String Code_;
    @Column(name = "用户名称")
    private String Name_;
    // The main account that this user code belongs to. IX_CorpNo_UserID opens the user records by
    // company and this value.
    @Column(name = "主帐号")
    private String ID_;
    @Column(name = "手机号码")
    private String Mobile_;
    @Column(name = "角色代码")
    private String RoleCode_;
    @Column(name = "自定角色")
    private Boolean DiyRole_;
    @Column(name = "超级用户")
    private Boolean SuperUser_;
    @Column(name = "启用状态")
    private EnableEnum Enabled_;
    @Column(name = "帐号类型")
    private AccountTypeEnum AccountType_;
    @Column(name = "ERP帐号")
    private String ERPAccount_;
    // Records whether Password_ already holds an encrypted value. Writing a new password without
    // updating this flag leaves the two out of step.
    @Column(name = "密码已加密")
    private Boolean Encrypt_;
    @Column(name = "密码")
    private String Password_;
    @Column(name = "锁定")
    private Boolean Lock_;
    @Column(name = "验证次数")
    private Integer VerifyTimes_;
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
        super.onInsertPost(handle);
        // Creator fields that the caller has already set are kept. The updater fields below are
        // always overwritten with the current user and time.
        if (AppUser_ == null)
            AppUser_ = handle.getUserCode();
        if (AppDate_ == null)
            AppDate_ = new Datetime();
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
    }

    /** Stamps the updater with the current user and time. */
    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        // An update never touches the creator fields, only the updater and update time.
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
    }

    public String getCorpNo_() {
        return CorpNo_;
    }

    public String getCode_() {
        return Code_;
    }

    public String getName_() {
        return Name_;
    }

    public String getID_() {
        return ID_;
    }

    public String getRoleCode_() {
        return RoleCode_;
    }

    public void setRoleCode_(String RoleCode_) {
        this.RoleCode_ = RoleCode_;
    }

    public Boolean getDiyRole_() {
        return DiyRole_;
    }

    public void setDiyRole_(Boolean DiyRole_) {
        this.DiyRole_ = DiyRole_;
    }

    public Boolean getSuperUser_() {
        return SuperUser_;
    }

    public void setEnabled_(EnableEnum Enabled_) {
        this.Enabled_ = Enabled_;
    }

    public AccountTypeEnum getAccountType_() {
        return AccountType_;
    }

    public void setERPAccount_(String ERPAccount_) {
        this.ERPAccount_ = ERPAccount_;
    }

    public void setEncrypt_(Boolean Encrypt_) {
        this.Encrypt_ = Encrypt_;
    }

    public void setPassword_(String Password_) {
        this.Password_ = Password_;
    }

    public void setLock_(Boolean Lock_) {
        this.Lock_ = Lock_;
    }

    public void setVerifyTimes_(Integer VerifyTimes_) {
        this.VerifyTimes_ = VerifyTimes_;
    }

    /** The user record found by its user code. */
    @Entity
    @Table(name = "s_userinfo")
    @EntityKey(fields = { "Code_" })
    public static class Index_UserCode extends UserInfoEntity {
    }

    /** The user records of a company and main account. */
    @Entity
    @Table(name = "s_userinfo")
    @EntityKey(fields = { "CorpNo_", "ID_" }, corpNo = true)
    public static class IX_CorpNo_UserID extends UserInfoEntity {
    }
}

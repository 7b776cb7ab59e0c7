/*
 * Maps s_account, one row per AccountID_, holding the login phone with a country code, the secret
 * phone, email, ERP code, last user signed in, password, lock and enabled states, a verification
 * count and a WeChat union id. Callers read the account id, login phone, email and ERP code. They
 * set the secret phone, email, ERP code, password, lock, enabled state, verification count and
 * union id. The insert hook keeps a creator already set and always stamps the updater; the update
 * hook restamps the updater on each save.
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
 * A main account (s_account), under which the users of several companies sign in.
 */
@Entity
@Table(name = "s_account")
@EntityKey(fields = { "AccountID_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("主帐号表")
public class UserAccountEntity extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "主帐号")
    private String AccountID_;
    @Column(name = "国家代码")
    private String CountryCode_;
    @Column(name = "登录手机")
    private String LoginMobile_;
    @Column(name = "密保手机")
    private String SecretMobile_;
    @Column(name = "电子邮箱")
    private String Email_;
    @Column(name = "ERP帐号")
    private String ERPCode_;
    // LastLoginUser_ has neither a getter nor a setter in this class.
    @Column(name = "最后登录用户")
    private String LastLoginUser_;
    @Column(name = "密码")
    private String Password_;
    // Lock_ is a Boolean while Enabled_ is an Integer, so the enabled state may hold values other
    // than 0 and 1; nothing here limits it.
    @Column(name = "锁定")
    private Boolean Lock_;
    @Column(name = "启用")
    private Integer Enabled_;
    // Nothing here counts the verifications up or resets them; the setter replaces the whole
    // value, so the caller passes the new total.
    @Column(name = "验证次数")
    private Integer VerifyTimes_;
    @Column(name = "微信UnionID")
    private String WeChatUnionID_;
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
        if (AppUser_ == null)
            AppUser_ = handle.getUserCode();
        if (AppDate_ == null)
            AppDate_ = new Datetime();
        // Stamped even when the caller set an updater, so on insert both updater fields reflect
        // the handle's user and the current time.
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

    public String getAccountID_() {
        return AccountID_;
    }

    public String getLoginMobile_() {
        return LoginMobile_;
    }

    public void setSecretMobile_(String SecretMobile_) {
        this.SecretMobile_ = SecretMobile_;
    }

    public String getEmail_() {
        return Email_;
    }

    public void setEmail_(String Email_) {
        this.Email_ = Email_;
    }

    public String getERPCode_() {
        return ERPCode_;
    }

    public void setERPCode_(String ERPCode_) {
        this.ERPCode_ = ERPCode_;
    }

    public void setPassword_(String Password_) {
        this.Password_ = Password_;
    }

    public void setLock_(Boolean Lock_) {
        this.Lock_ = Lock_;
    }

    public void setEnabled_(Integer Enabled_) {
        this.Enabled_ = Enabled_;
    }

    public void setVerifyTimes_(Integer VerifyTimes_) {
        this.VerifyTimes_ = VerifyTimes_;
    }

    public void setWeChatUnionID_(String WeChatUnionID_) {
        this.WeChatUnionID_ = WeChatUnionID_;
    }
}

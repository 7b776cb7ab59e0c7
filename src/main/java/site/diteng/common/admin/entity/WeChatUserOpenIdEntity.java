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
 * A WeChat identity bound to a main account, per kind of WeChat application.
 */
@Entity
@Table(name = "s_wechat_openid")
@EntityKey(fields = { "UnionId_", "Type_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("微信用户OpenId表")
public class WeChatUserOpenIdEntity extends CustomEntity {
    /** The WeChat application the identity comes from. */
    public enum OpenIdTypeEnum {
        /**
         * The kind is part of the entity key. Adding a kind gives a union id room for one more
         * record.
         */
        公众号
    }

    // The entity key is the union id and kind, so one union id has at most one record per
    // application kind. OpenId_ and Mobile_ are not part of the key.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "微信UnionId")
    private String UnionId_;
    @Column(name = "OpenId类型")
    private OpenIdTypeEnum Type_;
    @Column(name = "微信OpenId")
    private String OpenId_;
    @Column(name = "手机号码")
    private String Mobile_;
    // A nullable Boolean, so an unset value reads as null rather than false and needs a null check
    // before unboxing.
    @Column(name = "允许推送")
    private Boolean AllowPush_;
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
        // Creator fields that the caller has already set are kept. The updater fields are always
        // overwritten with the current user and time.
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

    public void setUnionId_(String UnionId_) {
        this.UnionId_ = UnionId_;
    }

    public void setType_(OpenIdTypeEnum Type_) {
        this.Type_ = Type_;
    }

    public void setMobile_(String Mobile_) {
        this.Mobile_ = Mobile_;
    }

    public void setAllowPush_(Boolean AllowPush_) {
        this.AllowPush_ = AllowPush_;
    }

    /** The identity found by its union id and kind. */
    @Entity
    @Table(name = "s_wechat_openid")
    @EntityKey(fields = { "UnionId_", "Type_" })
    public static class UK_UnionId_Type extends WeChatUserOpenIdEntity {
    }
}

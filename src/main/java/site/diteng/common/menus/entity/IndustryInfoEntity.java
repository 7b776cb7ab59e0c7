/*
 * Maps s_industry, one row per industry code, with its name, order, use status, category, managing
 * account, default role and advert image. IndustryType ties a name used in code to its industry
 * code. The insert and update hooks stamp the creator and updater from the handle.
 */
package site.diteng.common.menus.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.UsedEnum;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.springframework.context.annotation.Description;

/**
 * An industry (行业版本) that companies run under, with its origin and whether it is in use.
 */
@Entity
@Table(name = "s_industry")
@EntityKey(fields = { "Code_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("行业资料表")
public class IndustryInfoEntity extends CustomEntity {
    /** Industries that code refers to by name. */
    public enum IndustryType {
        /**
         * The constant carries its industry code, which getCode returns. The code is fixed at
         * compile time.
         */
        货之友后台("HZY001");

        private final String code;

        IndustryType(String code) {
            this.code = code;
        }

        /** The industry code of this industry. */
        public String getCode() {
            return code;
        }
    }

    // UID_ is generated by the database; the entity key is Code_ alone.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    // Code_ is the whole entity key, so each industry code appears once.
    @Column(name = "行业代码")
    private String Code_;
    @Column(name = "行业名称")
    private String Name_;
    @Column(name = "排序")
    private Integer It_;
    // Used_ is stored through UsedEnum, the shared use-status type.
    @Column(name = "使用状态")
    private UsedEnum Used_;
    // Original_ is a plain Integer category with no enum behind it here.
    @Column(name = "产业类别")
    private Integer Original_;
    // ManageAccount_ and DefRoleCode_ hold codes, not entities, so their references are not
    // checked on save.
    @Column(name = "管理帐号")
    private String ManageAccount_;
    @Column(name = "默认角色")
    private String DefRoleCode_;
    @Column(name = "广告图片")
    private String ADUrl_;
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
        // The parent hook runs first.
        super.onInsertPost(handle);
        // The creator fields are filled only when empty, so an imported row keeps its original
        // creator and date.
        if (AppUser_ == null)
            AppUser_ = handle.getUserCode();
        if (AppDate_ == null)
            AppDate_ = new Datetime();
        // The updater is always set, so on insert it equals the current user and time.
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
    }

    /** Stamps the updater with the current user and time. */
    @Override
    public void onUpdatePost(IHandle handle) {
        // Only the update stamps change here. The creator fields set on insert are left alone.
        super.onUpdatePost(handle);
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
    }

    public String getCode_() {
        return Code_;
    }

    public void setCode_(String Code_) {
        this.Code_ = Code_;
    }

    public String getName_() {
        return Name_;
    }

    public void setName_(String Name_) {
        this.Name_ = Name_;
    }

    public void setIt_(Integer It_) {
        this.It_ = It_;
    }

    public UsedEnum getUsed_() {
        return Used_;
    }

    public void setUsed_(UsedEnum Used_) {
        this.Used_ = Used_;
    }

    public void setOriginal_(Integer Original_) {
        this.Original_ = Original_;
    }

    public void setManageAccount_(String ManageAccount_) {
        this.ManageAccount_ = ManageAccount_;
    }

    public void setDefRoleCode_(String DefRoleCode_) {
        this.DefRoleCode_ = DefRoleCode_;
    }

    public void setADUrl_(String ADUrl_) {
        this.ADUrl_ = ADUrl_;
    }
}

/*
 * Maps one row of userroles, keyed by the role code alone. Besides the role's company, name and
 * industry, a row records what kind of role it is, which company kind it serves, a sort position,
 * two other role references, a default module and page, a remark and three flags. The insert hook
 * keeps a creator and creation time that the caller already set and always stamps the updater. The
 * update hook stamps only the updater, so the creation stamp is never changed by a save. Several
 * fields, such as the company, position, remark and the disabled and system flags, have setters
 * but no getters here.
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
 * A role (userroles): system roles of an industry, roles of a company, a user's own role, or a module role.
 */
@Entity
@Table(name = "userroles")
@EntityKey(fields = { "Code_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("用户角色表")
public class UserRolesInfoEntity extends CustomEntity {
    /** Kind of role; stored as its ordinal. */
    public enum RoleTypeEnum {
        /**
         * The role kind is stored by ordinal, so 系统角色 is 0, 企业角色 is 1, 用户角色 is 2 and 模组 is 3.
         * Adding a constant anywhere except the end, or reordering these, would change the meaning
         * of rows already stored.
         */
        系统角色, 企业角色, 用户角色, 模组
    }

    /** Kind of company a role serves. */
    public enum CorpTypeEnum {
        /**
         * Only one company kind is defined, so CorpType_ is either 客户 or null.
         */
        客户
    }

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String CorpNo_;
    @Column(name = "角色代码")
    private String Code_;
    @Column(name = "角色名称")
    private String Name_;
    @Column(name = "行业代码")
    private String IndustryCode_;
    // RoleType_ has no default and stays null until setRoleType_ is called.
    @Column(name = "角色类型")
    private RoleTypeEnum RoleType_;
    @Column(name = "帐套类型")
    private CorpTypeEnum CorpType_;
    // It_ is a boxed Integer with no default, so it stays null unless setIt_ is called.
    @Column(name = "排序")
    private Integer It_;
    // StandardRole_ and AdminRole_ are plain strings. Nothing in this class checks them against
    // other rows of userroles.
    @Column(name = "标准角色")
    private String StandardRole_;
    @Column(name = "管理角色")
    private String AdminRole_;
    @Column(name = "默认模组")
    private String DefModule_;
    @Column(name = "默认页面")
    private String DefPage_;
    @Column(name = "备注")
    private String Remark_;
    // These three flags are boxed Booleans, so an unset flag is null rather than false. Unboxing
    // one without a null check throws.
    @Column(name = "停用")
    private Boolean Disable_;
    @Column(name = "系统角色")
    private Boolean System_;
    @Column(name = "默认角色")
    private Boolean Default_;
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
        // The parent's insert hook runs before the audit fields are filled.
        super.onInsertPost(handle);
        // Only a null creator or creation time is filled; values that the caller set beforehand
        // are kept.
        if (AppUser_ == null)
            AppUser_ = handle.getUserCode();
        if (AppDate_ == null)
            AppDate_ = new Datetime();
        // The updater and update time are overwritten on every insert, whatever the caller set in
        // them.
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
    }

    /** Stamps the updater with the current user and time. */
    @Override
    public void onUpdatePost(IHandle handle) {
        // An update touches only the updater fields, so AppUser_ and AppDate_ keep their first
        // values.
        super.onUpdatePost(handle);
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
    }

    public void setCorpNo_(String CorpNo_) {
        this.CorpNo_ = CorpNo_;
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

    public String getIndustryCode_() {
        return IndustryCode_;
    }

    public void setIndustryCode_(String IndustryCode_) {
        this.IndustryCode_ = IndustryCode_;
    }

    public RoleTypeEnum getRoleType_() {
        return RoleType_;
    }

    public void setRoleType_(RoleTypeEnum RoleType_) {
        this.RoleType_ = RoleType_;
    }

    public void setCorpType_(CorpTypeEnum CorpType_) {
        this.CorpType_ = CorpType_;
    }

    public void setIt_(Integer It_) {
        this.It_ = It_;
    }

    public String getStandardRole_() {
        return StandardRole_;
    }

    public void setStandardRole_(String StandardRole_) {
        this.StandardRole_ = StandardRole_;
    }

    public String getAdminRole_() {
        return AdminRole_;
    }

    public void setAdminRole_(String AdminRole_) {
        this.AdminRole_ = AdminRole_;
    }

    public String getDefModule_() {
        return DefModule_;
    }

    public void setDefModule_(String DefModule_) {
        this.DefModule_ = DefModule_;
    }

    public String getDefPage_() {
        return DefPage_;
    }

    public void setDefPage_(String DefPage_) {
        this.DefPage_ = DefPage_;
    }

    public void setRemark_(String Remark_) {
        this.Remark_ = Remark_;
    }

    public void setDisable_(Boolean Disable_) {
        this.Disable_ = Disable_;
    }

    public void setSystem_(Boolean System_) {
        this.System_ = System_;
    }
}

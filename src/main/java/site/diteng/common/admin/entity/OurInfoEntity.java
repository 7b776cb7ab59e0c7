/*
 * Maps the ourinfo table, one row per company code CorpNo_, with its names, industry code,
 * Original category, three enum states, contact and address fields, coordinates and logo. The
 * enums are held as enum fields, so the stored value depends on the declared order of their
 * constants. The insert hook keeps a creator the caller already set and always stamps the updater;
 * the update hook restamps the updater on each later save. Outside code reads most descriptive
 * fields through getters, and the Original category is the only field with a setter.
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

import site.diteng.common.admin.other.Original;

/**
 * A company (帐套) of the platform (ourinfo): its names, industry, origin, status and payment type.
 */
@Entity
@Table(name = "ourinfo")
@EntityKey(fields = { "CorpNo_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("帐套资料表")
public class OurInfoEntity extends CustomEntity {
    /** Status of a company; stored as its ordinal, in this order. */
    public enum CorpStatus {
        /**
         * Because ordinals are stored, inserting or reordering constants would change the meaning
         * of saved rows; for example, 已启用 is 2 and 停止使用 is 4.
         */
        待审核, 待安装, 已启用, 暂停录入, 停止使用
    }

    /** How a company pays for the platform; stored as its ordinal. */
    public enum PaymentTypeEnum {
        /**
         * 付费 is stored as 0, 免费 as 1 and 测试 as 2, so new kinds must be appended at the end.
         */
        付费, 免费, 测试
    }

    /** How a company was registered; stored as its ordinal. */
    public enum RegisterType {
        后台注册, 自助注册
    }

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String CorpNo_;
    @Column(name = "简称")
    private String ShortName_;
    @Column(name = "全称")
    private String Name_;
    @Column(name = "行业代码")
    private String IndustryCode_;
    @Column(name = "产业类别")
    private Original Original_;
    @Column(name = "使用状态")
    private CorpStatus Status_;
    @Column(name = "收费类型")
    private PaymentTypeEnum PaymentType_;
    @Column(name = "注册类型")
    private RegisterType RegisterType_;
    @Column(name = "联系人")
    private String Contact_;
    @Column(name = "联系电话")
    private String Tel_;
    @Column(name = "负责人手机")
    private String ManagerPhone_;
    @Column(name = "省份")
    private String Area1_;
    @Column(name = "城市")
    private String Area2_;
    @Column(name = "县区")
    private String Area3_;
    @Column(name = "街道")
    private String Area4_;
    @Column(name = "地址")
    private String Address_;
    // Longitude and latitude are boxed Doubles, so they may be null, and nothing here checks their
    // range.
    @Column(name = "经度")
    private Double Longitude_;
    @Column(name = "纬度")
    private Double Latitude_;
    @Column(name = "帐套图标")
    private String Logo_;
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
        // Unlike the creator fields above, the updater is set unconditionally, so on insert a
        // caller-supplied updater is replaced by the handle's user.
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

    public String getShortName_() {
        return ShortName_;
    }

    public String getName_() {
        return Name_;
    }

    public String getIndustryCode_() {
        return IndustryCode_;
    }

    public Original getOriginal_() {
        return Original_;
    }

    public void setOriginal_(Original Original_) {
        this.Original_ = Original_;
    }

    public String getContact_() {
        return Contact_;
    }

    public String getManagerPhone_() {
        return ManagerPhone_;
    }

    public String getArea1_() {
        return Area1_;
    }

    public String getArea2_() {
        return Area2_;
    }

    public String getAddress_() {
        return Address_;
    }

    public String getLogo_() {
        return Logo_;
    }
}

package site.diteng.common.crm.entity;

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
 * A customer of a company, with the contact details an application needs.
 */
@Entity
@Table(name = "cusinfo")
@EntityKey(fields = { "CorpNo_", "Code_" }, corpNo = true)
@SqlServer(type = SqlServerType.Mysql)
@Description("客户资料表")
public class CusInfoEntity extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String CorpNo_;
    @Column(name = "客户代码")
    private String Code_;
    @Column(name = "客户全称")
    private String Name_;
    @Column(name = "客户简称")
    private String ShortName_;
    @Column(name = "联系人")
    private String Contact_;
    @Column(name = "手机号码")
    private String Mobile_;
    @Column(name = "省份")
    private String Area1_;
    @Column(name = "城市")
    private String Area2_;
    @Column(name = "地址")
    private String Address_;

    public Integer getUID_() {
        return UID_;
    }

    public void setUID_(Integer UID_) {
        this.UID_ = UID_;
    }

    public String getCorpNo_() {
        return CorpNo_;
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

    public String getShortName_() {
        return ShortName_;
    }

    public void setShortName_(String ShortName_) {
        this.ShortName_ = ShortName_;
    }

    public String getContact_() {
        return Contact_;
    }

    public void setContact_(String Contact_) {
        this.Contact_ = Contact_;
    }

    public String getMobile_() {
        return Mobile_;
    }

    public void setMobile_(String Mobile_) {
        this.Mobile_ = Mobile_;
    }

    public String getArea1_() {
        return Area1_;
    }

    public void setArea1_(String Area1_) {
        this.Area1_ = Area1_;
    }

    public String getArea2_() {
        return Area2_;
    }

    public void setArea2_(String Area2_) {
        this.Area2_ = Area2_;
    }

    public String getAddress_() {
        return Address_;
    }

    public void setAddress_(String Address_) {
        this.Address_ = Address_;
    }
}

/*
 * Maps the cusinfo table: one customer per company and customer code, with corpNo = true on the
 * entity key. Only getters are exposed, so the fields are filled by the entity framework when a
 * row is loaded.
 */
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
    // UID_ is generated by the database and is not part of the entity key.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    // CorpNo_ and Code_ together form the entity key, so a customer code repeats only across
    // companies.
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
    // Area1_ holds the province and Area2_ the city, under the same field names that s_base_area
    // uses for its first two levels.
    @Column(name = "省份")
    private String Area1_;
    @Column(name = "城市")
    private String Area2_;
    @Column(name = "地址")
    private String Address_;

    public String getName_() {
        return Name_;
    }

    public String getShortName_() {
        return ShortName_;
    }

    public String getContact_() {
        return Contact_;
    }

    public String getMobile_() {
        return Mobile_;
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
}

/*
 * Maps one row of the MySQL table chargerecord, a customer's payment record, as a Spring component
 * and JPA entity built on CustomEntity. Each row ties a receipt number, which is unique across the
 * table, to a customer, a payment time and amount, the period the payment covers, two feature
 * switches, a two-stage review and audit stamps. The class holds only private fields with plain
 * getters and setters. It declares no insert or update hooks, so nothing in this class fills its
 * required columns.
 */
package com.sytenix.rental.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Describe;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

/**
 * The TBNo_ index allows only one row per receipt number. IX_ChargeRecord_1 is ordered by customer
 * code and then payment time, so a lookup of one customer's payments over a time range can use it.
 */
@Component
@Entity
@Table(name = "chargerecord", indexes = { 
        @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "TBNo_", columnList = "TBNo_", unique = true),
        @Index(name = "IX_ChargeRecord_1", columnList = "CusCode_,Date_")
})
@SqlServer(type = SqlServerType.Mysql)
@Description("收费记录卡")
public class Chargerecord extends CustomEntity {
    // Row identity, kept unique by the PRIMARY index; @GeneratedValue supplies it, so callers do
    // not set it.
    @Id
    @GeneratedValue
    @Column(name = "主键", nullable = false, length = 10)
    private Integer UID_;
    @Column(name = "企业编号", nullable = false, length = 10)
    private String CorpNo_;
    // Customer code, the leading key of IX_ChargeRecord_1; the column is optional even though the
    // index starts with it.
    @Column(name = "企业名称", length = 10)
    private String CusCode_;
    @Column(name = "企业名称", length = 30)
    private String CusName_;
    // Receipt number; it is required and unique through the TBNo_ index, so inserting a number
    // that already exists fails.
    @Column(name = "收款单号", nullable = false, length = 20)
    private String TBNo_;
    // Two-character receipt document type; required.
    @Column(name = "SF单别", nullable = false, length = 2)
    private String TB_;
    // Payment time and the second key of IX_ChargeRecord_1, so filtering one customer's payments
    // by time stays on the index.
    @Column(name = "收款时间", nullable = false, columnDefinition = "datetime")
    private Datetime Date_;
    // Amount paid, stored as a decimal of up to 18 digits with 4 after the point and read back as
    // Double.
    @Column(name = "收款金额", nullable = false, precision = 18, scale = 4)
    private Double Amount_;
    // BeginDate_ and EndDate_ bound the period this payment covers; both are required datetime
    // columns.
    @Column(name = "有效起止时间", nullable = false, columnDefinition = "datetime")
    private Datetime BeginDate_;
    @Column(name = "有效终止时间", nullable = false, columnDefinition = "datetime")
    private Datetime EndDate_;
    // Flag for whether caller display is enabled: a required column one character wide.
    @Column(name = "开通来电显示否", nullable = false, length = 1)
    private Boolean LaiDian_;
    // Flag for whether stock-preparation scanning is enabled; required, like LaiDian_.
    @Column(name = "开通备货扫描否", nullable = false, length = 1)
    private Boolean SaoMiao_;
    @Column(name = "客户类型", nullable = false, length = 11)
    private Integer CusType_;
    // First-review flag with a declared default of 0. ConfirmUser_ and ConfirmDate_ are nullable
    // and stay empty until a reviewer is recorded.
    @Column(name = "审核否", nullable = false, length = 1)
    @Describe(def = "0")
    private Boolean Confirm_;
    @Column(name = "审核人员", length = 10)
    private String ConfirmUser_;
    @Column(name = "审核日期", columnDefinition = "datetime")
    private Datetime ConfirmDate_;
    // Second review, built the same way as the first: a required flag with default 0 plus a
    // nullable user and time.
    @Column(name = "复审否", nullable = false, length = 1)
    @Describe(def = "0")
    private Boolean Final_;
    @Column(name = "复审人员", length = 10)
    private String FinalUser_;
    @Column(name = "复审日期", columnDefinition = "datetime")
    private Datetime FinalTime_;
    @Column(name = "备注", length = 50)
    private String Remark_;
    // UpdateUser_, UpdateDate_, AppUser_ and AppDate_ are required audit columns that no hook in
    // this class fills, so the code that saves a record must set all four.
    @Column(name = "更新人员", length = 10, nullable=false)
    private String UpdateUser_;
    @Column(name = "更新时间", nullable=false, columnDefinition = "datetime")
    private Datetime UpdateDate_;
    @Column(name = "建档人员", length = 10, nullable=false)
    private String AppUser_;
    @Column(name = "建档时间", nullable=false, columnDefinition = "datetime")
    private Datetime AppDate_;
    // Required update key of up to 38 characters; this class never creates one, so callers must
    // supply it.
    @Column(name = "更新ID", nullable=false, length = 38)
    private String UpdateKey_;

    // The accessors below read and write fields directly, with no checks or conversion, so a
    // getter returns null for any field not yet set or loaded.
    public Integer getUID_() {
        return UID_;
    }

    public void setUID_(Integer UID_) {
        this.UID_ = UID_;
    }

    public String getCorpNo_() {
        return CorpNo_;
    }

    public void setCorpNo_(String corpNo_) {
        CorpNo_ = corpNo_;
    }

    public String getCusCode_() {
        return CusCode_;
    }

    public void setCusCode_(String cusCode_) {
        CusCode_ = cusCode_;
    }

    public String getCusName_() {
        return CusName_;
    }

    public void setCusName_(String cusName_) {
        CusName_ = cusName_;
    }

    public String getTBNo_() {
        return TBNo_;
    }

    public void setTBNo_(String TBNo_) {
        this.TBNo_ = TBNo_;
    }

    public String getTB_() {
        return TB_;
    }

    public void setTB_(String TB_) {
        this.TB_ = TB_;
    }

    public Datetime getDate_() {
        return Date_;
    }

    public void setDate_(Datetime date_) {
        Date_ = date_;
    }

    public Double getAmount_() {
        return Amount_;
    }

    public void setAmount_(Double amount_) {
        Amount_ = amount_;
    }

    public Datetime getBeginDate_() {
        return BeginDate_;
    }

    public void setBeginDate_(Datetime beginDate_) {
        BeginDate_ = beginDate_;
    }

    public Datetime getEndDate_() {
        return EndDate_;
    }

    public void setEndDate_(Datetime endDate_) {
        EndDate_ = endDate_;
    }

    public Boolean getLaiDian_() {
        return LaiDian_;
    }

    public void setLaiDian_(Boolean laiDian_) {
        LaiDian_ = laiDian_;
    }

    public Boolean getSaoMiao_() {
        return SaoMiao_;
    }

    public void setSaoMiao_(Boolean saoMiao_) {
        SaoMiao_ = saoMiao_;
    }

    public Integer getCusType_() {
        return CusType_;
    }

    public void setCusType_(Integer cusType_) {
        CusType_ = cusType_;
    }

    // Returns the boxed flag, so unboxing it into a boolean throws NullPointerException when it
    // was never set or loaded.
    public Boolean getConfirm_() {
        return Confirm_;
    }

    public void setConfirm_(Boolean confirm_) {
        Confirm_ = confirm_;
    }

    public String getConfirmUser_() {
        return ConfirmUser_;
    }

    public void setConfirmUser_(String confirmUser_) {
        ConfirmUser_ = confirmUser_;
    }

    public Datetime getConfirmDate_() {
        return ConfirmDate_;
    }

    public void setConfirmDate_(Datetime confirmDate_) {
        ConfirmDate_ = confirmDate_;
    }

    public Boolean getFinal_() {
        return Final_;
    }

    public void setFinal_(Boolean final_) {
        Final_ = final_;
    }

    public String getFinalUser_() {
        return FinalUser_;
    }

    public void setFinalUser_(String finalUser_) {
        FinalUser_ = finalUser_;
    }

    public Datetime getFinalTime_() {
        return FinalTime_;
    }

    public void setFinalTime_(Datetime finalTime_) {
        FinalTime_ = finalTime_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        Remark_ = remark_;
    }

    public String getUpdateUser_() {
        return UpdateUser_;
    }

    public void setUpdateUser_(String updateUser_) {
        UpdateUser_ = updateUser_;
    }

    public Datetime getUpdateDate_() {
        return UpdateDate_;
    }

    public void setUpdateDate_(Datetime updateDate_) {
        UpdateDate_ = updateDate_;
    }

    public String getAppUser_() {
        return AppUser_;
    }

    public void setAppUser_(String appUser_) {
        AppUser_ = appUser_;
    }

    public Datetime getAppDate_() {
        return AppDate_;
    }

    public void setAppDate_(Datetime appDate_) {
        AppDate_ = appDate_;
    }

    public String getUpdateKey_() {
        return UpdateKey_;
    }

    public void setUpdateKey_(String updateKey_) {
        UpdateKey_ = updateKey_;
    }
}

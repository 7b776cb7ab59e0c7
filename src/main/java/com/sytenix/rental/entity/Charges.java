/*
 * Maps the MySQL table charges, the fee standard for each corporation, as a Spring component and
 * JPA entity on CustomEntity. A row is keyed by corporation number plus a starting year-month. It
 * holds the amount due, the coins to deduct, a review status, a waiver flag and audit stamps. The
 * insert and update hooks stamp the audit fields from the handle's corporation number and a new
 * Datetime. getHistoryLogger supplies a system history log for the fields marked @History.
 */
package com.sytenix.rental.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Describe;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.History;
import cn.cerc.db.core.HistoryLoggerImpl;
import cn.cerc.db.core.IHandle;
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

import site.diteng.common.admin.entity.HistoryType;
import site.diteng.common.admin.entity.SystemHistoryLog;

/**
 * The entity key and the unique index IX_Charges_0 name the same pair, so a corporation has at
 * most one standard per starting year-month. A second insert with the same pair fails on that
 * index.
 */
@Component
@Entity
@EntityKey(fields={"CorpNo_","StartYM_"})
@Table(name = "charges", indexes = { 
        @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "IX_Charges_0", columnList = "CorpNo_,StartYM_", unique = true),
        @Index(name = "IX_Charges_1", columnList = "CorpNo_")
})
@SqlServer(type = SqlServerType.Mysql)
@Description("收费标准表")
public class Charges extends CustomEntity {
    public static final String TABLE = "Charges";

    @Id
    @GeneratedValue
    @Column(name = "收费标准编号", nullable = false, length = 10)
    private Integer UID_;
    // CorpNo_ and StartYM_ are the only fields marked @History(master=true), and they are the same
    // pair as the entity key.
    @Column(name = "企业编号", nullable = false, length = 10)
    @History(master=true)
    private String CorpNo_;
    @Column(name = "起始年月", nullable = false, length = 10)
    @History(master=true)
    private Integer StartYM_;
    @Column(name = "应缴标准", nullable = false, precision = 18, scale = 4)
    @History(insert=true)
    private Double PayStandard_;
    // Coins to deduct under this standard, stored with 4 decimal places beside PayStandard_.
    @Column(name = "应扣藤币", nullable = false, precision = 18, scale = 4)
    @History(insert=true)
    private Double Tcoin_;
    // The column text numbers the states 0 pending review, 1 in effect and 2 voided, in the same
    // order as the StatusEnum constants, so reordering the constants breaks that match.
    @Column(name = "生效状态(0 待审核 1已生效 2 已作废)", nullable = false, length = 11)
    @History(insert=true)
    private StatusEnum Status_;
    @Column(name = "备注", length = 100)
    @History
    private String Remark_;
    // Waiver flag with a declared default of 0; unlike the other value columns it is nullable.
    @Column(name = "免除费用", length = 1)
    @Describe(def = "0")
    @History(insert=true)
    private Boolean Free_;
    @Column(name = "建档人员", length = 10, nullable = false)
    private String AppUser_;
    @Column(name = "建档时间", nullable = false, columnDefinition = "datetime")
    private Datetime AppDate_;
    @Column(name = "更新人员", length = 10, nullable = false)
    private String UpdateUser_;
    @Column(name = "更新时间", nullable = false, columnDefinition = "datetime")
    private Datetime UpdateDate_;

    // On insert, each of the four audit fields is filled only while it is still null, so values
    // the caller set are kept. Both user fields take the handle's corporation number, not a user
    // code. For example, a record saved with AppUser_ already set keeps it, while a null
    // UpdateDate_ gets a new Datetime.
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        if (this.getUpdateUser_() == null) {
            this.setUpdateUser_(handle.getCorpNo());
        }
        if (this.getUpdateDate_() == null) {
            this.setUpdateDate_(new Datetime());
        }
        if (this.getAppUser_() == null) {
            this.setAppUser_(handle.getCorpNo());
        }
        if (this.getAppDate_() == null) {
            this.setAppDate_(new Datetime());
        }
    }

    // On update, only the update pair is touched; AppUser_ and AppDate_ are left as they were.
    // UpdateDate_ is refreshed on every change, even when it was carried over from an earlier load.
    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        if (this.getUpdateUser_() == null) {
            this.setUpdateUser_(handle.getCorpNo());
        }
        this.setUpdateDate_(new Datetime());
    }

    // Review states of a standard: pending review, in effect and voided.
    public static enum StatusEnum {
        待审核, 已生效, 已作废
    }

    // Builds a new SystemHistoryLog of type 运营管理 on every call; no instance is cached.
    public HistoryLoggerImpl getHistoryLogger(){
        return new SystemHistoryLog(HistoryType.运营管理);
    }

    // Plain accessors with no checks, so the hooks above are the only place where this class
    // writes values on its own.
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

    public Integer getStartYM_() {
        return StartYM_;
    }

    public void setStartYM_(Integer startYM_) {
        StartYM_ = startYM_;
    }

    public Double getPayStandard_() {
        return PayStandard_;
    }

    public void setPayStandard_(Double payStandard_) {
        PayStandard_ = payStandard_;
    }

    public Double getTcoin_() {
        return Tcoin_;
    }

    public void setTcoin_(Double tcoin_) {
        Tcoin_ = tcoin_;
    }

    // May return null when no status was set or loaded, and a switch on a null enum throws
    // NullPointerException.
    public StatusEnum getStatus_() {
        return Status_;
    }

    public void setStatus_(StatusEnum status_) {
        Status_ = status_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        Remark_ = remark_;
    }

    public Boolean getFree_() {
        return Free_;
    }

    public void setFree_(Boolean free_) {
        Free_ = free_;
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
}

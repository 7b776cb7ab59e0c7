/*
 * Maps the MySQL table checkoutrecord, a per-corporation monthly summary of money owed, as a
 * Spring component and JPA entity on CustomEntity. Each row records, for one corporation and one
 * closing year-month, the opening amount, the amount paid in, the amount consumed and the current
 * balance. It also records the fee standard applied and the next payment date. The class holds
 * only fields with plain accessors and does no arithmetic, so nothing in it checks that the amount
 * columns agree.
 */
package com.sytenix.rental.entity;

import cn.cerc.db.core.Describe;
import cn.cerc.db.core.EntityKey;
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
 * The entity key and the unique index IX_CheckOutRecord_0 both use CorpNo_ with CheckOutYM_, so a
 * corporation has at most one closing row per year-month.
 */
@Component
@Entity
@EntityKey(fields={"CorpNo_","CheckOutYM_"})
@Table(name = "checkoutrecord", indexes = { 
        @Index(name = "PRIMARY", columnList = "UID_", unique = true),
        @Index(name = "IX_CheckOutRecord_0", columnList = "CorpNo_,CheckOutYM_", unique = true)
})
@SqlServer(type = SqlServerType.Mysql)
@Description("欠费汇总表")
public class Checkoutrecord extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "结账记录编号", nullable = false, length = 10)
    private Integer UID_;
    @Column(name = "企业编号", nullable = false, length = 10)
    private String CorpNo_;
    // Closing year-month as an integer, the second half of the unique key.
    @Column(name = "结账年月", nullable = false, length = 10)
    private Integer CheckOutYM_;
    // The four amount columns are required decimals with 4 places, read back as Double. The class
    // sets none of them, so callers must compute and fill all four before saving.
    @Column(name = "期初金额", nullable = false, precision = 18, scale = 4)
    private Double InitAmount_;
    @Column(name = "缴费金额", nullable = false, precision = 18, scale = 4)
    private Double InAmount_;
    @Column(name = "消费金额", nullable = false, precision = 18, scale = 4)
    private Double OutAmount_;
    @Column(name = "当前余额", nullable = false, precision = 18, scale = 4)
    private Double EndAmount_;
    @Column(name = "备注", length = 100)
    private String Remark_;
    // CharsgeYM_ and Tcoin_ record the year-month and amount of the fee standard applied. Both are
    // nullable, so a row can exist without a standard.
    @Column(name = "收费标准年月", length = 10)
    private Integer CharsgeYM_;
    @Column(name = "收费标准", precision = 18, scale = 4)
    private Double Tcoin_;
    // Next payment date, held as a nullable integer rather than a datetime.
    @Column(name = "下次缴费日期", length = 10)
    private Integer PaymentDate_;
    // Waiver flag for the fee standard, with a declared default of 0; nullable.
    @Column(name = "免费（针对收费标准）", length = 1)
    @Describe(def = "0")
    private Boolean Free_;

    // Plain accessors with no checks or conversion.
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

    public Integer getCheckOutYM_() {
        return CheckOutYM_;
    }

    public void setCheckOutYM_(Integer checkOutYM_) {
        CheckOutYM_ = checkOutYM_;
    }

    public Double getInitAmount_() {
        return InitAmount_;
    }

    public void setInitAmount_(Double initAmount_) {
        InitAmount_ = initAmount_;
    }

    public Double getInAmount_() {
        return InAmount_;
    }

    public void setInAmount_(Double inAmount_) {
        InAmount_ = inAmount_;
    }

    public Double getOutAmount_() {
        return OutAmount_;
    }

    public void setOutAmount_(Double outAmount_) {
        OutAmount_ = outAmount_;
    }

    public Double getEndAmount_() {
        return EndAmount_;
    }

    public void setEndAmount_(Double endAmount_) {
        EndAmount_ = endAmount_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public void setRemark_(String remark_) {
        Remark_ = remark_;
    }

    public Integer getCharsgeYM_() {
        return CharsgeYM_;
    }

    public void setCharsgeYM_(Integer charsgeYM_) {
        CharsgeYM_ = charsgeYM_;
    }

    public Double getTcoin_() {
        return Tcoin_;
    }

    public void setTcoin_(Double tcoin_) {
        Tcoin_ = tcoin_;
    }

    public Integer getPaymentDate_() {
        return PaymentDate_;
    }

    public void setPaymentDate_(Integer paymentDate_) {
        PaymentDate_ = paymentDate_;
    }

    // Returns the boxed flag, so unboxing a null value throws NullPointerException.
    public Boolean getFree_() {
        return Free_;
    }

    public void setFree_(Boolean free_) {
        Free_ = free_;
    }
}

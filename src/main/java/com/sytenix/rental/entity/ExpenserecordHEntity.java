/*
 * Maps one header row of the platform expense bill table. Its getters return values ready for use:
 * a blank standard month becomes empty, and a missing amount or integral becomes 0.
 */
package com.sytenix.rental.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Optional;

import org.springframework.context.annotation.Description;

import site.diteng.common.admin.config.ExpenseProjectEnum;
import site.diteng.common.admin.entity.TBStatusEnum;

/**
 * Header of a platform expense bill (t_expenserecord_h): the customer corp charged, its amount and
 * integral, and, for platform usage fees, the month of the charge standard.
 */
@Entity
@Table(name = "t_expenserecord_h")
@SqlServer(type = SqlServerType.Mysql)
@Description("平台费用单单头")
public class ExpenserecordHEntity extends CustomEntity {

    /**
     * Tells whether the bill was entered by hand or generated.
     */
    public enum RecordTypeEnum {
        手工录入, 自动生成
    }

    /**
     * Generated key of the bill row.
     */
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Long UID_;
    @Column(name = "帐套代码")
    private String corp_no_;
    @Column(name = "单号")
    private String tb_no_;
    @Column(name = "单据日期", columnDefinition = "datetime")
    private Datetime tb_date_;
    @Column(name = "客户代码")
    private String cus_code_;
    @Column(name = "客户帐套")
    private String cus_corp_no_;
    @Column(name = "消费项目")
    private ExpenseProjectEnum expense_project_;
    @Column(name = "收费标准年月")
    private String expense_standard_ym_;
    @Column(name = "金额")
    private Double amount_;
    @Column(name = "云豆")
    private Double integral_;
    @Column(name = "生成方式")
    private RecordTypeEnum record_type_;
    @Column(name = "应收单号")
    private String bill_no_;
    @Column(name = "状态")
    private TBStatusEnum status_;
    @Column(name = "最终生效")
    private Boolean final_;

    public String getTb_no_() {
        return tb_no_;
    }

    public Datetime getTb_date_() {
        return tb_date_;
    }

    public String getCus_code_() {
        return cus_code_;
    }

    public String getCus_corp_no_() {
        return cus_corp_no_;
    }

    public ExpenseProjectEnum getExpense_project_() {
        return expense_project_;
    }

    /** The month of the charge standard, absent when the bill names none. */
    public Optional<String> getExpense_standard_ym_() {
        // Both null and "" give an empty Optional, so callers test presence only once; a value
        // such as "202403" stays present.
        return Optional.ofNullable(expense_standard_ym_).filter(t -> !t.isEmpty());
    }

    public double getAmount_() {
        // A null amount reads as 0, so totals over bills need no null checks; getIntegral_ treats
        // integral_ the same way.
        return amount_ == null ? 0 : amount_;
    }

    public double getIntegral_() {
        return integral_ == null ? 0 : integral_;
    }
}

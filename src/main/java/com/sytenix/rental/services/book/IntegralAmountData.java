/*
 * Carries one posting for the integral ledger: the object code, date, added and finished amounts,
 * plus an optional standard month, standard amount and next-expense month. Books sum the two
 * amounts per object code. They copy the optional values only when present, so null in those three
 * fields leaves the book's value unchanged.
 */
package com.sytenix.rental.services.book;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.book.IBookData;

import java.util.Optional;

// 租金积分总账的账本数据
public class IntegralAmountData implements IBookData {
    private Datetime date;
    private String objCode;
    // 本期费用：+ 费用生效、- 费用分摊
    private double addAmount = 0.0;
    // 本期收款
    private double finishAmount = 0.0;
    private String standardYM;
    /**
     * Boxed so null means no standard was supplied, which is distinct from a standard of zero.
     */
    private Double standard;
    private String nextExpenseYM;

    @Override
    public Datetime getDate() {
        return date;
    }

    @Override
    public void setDate(Datetime date) {
        this.date = date;
    }

    /**
     * Only an empty or null object code fails the check; amounts and date are not validated.
     */
    @Override
    public boolean check() {
        return Utils.isNotEmpty(this.objCode);
    }

    public String getObjCode() {
        return objCode;
    }

    public void setObjCode(String objCode) {
        this.objCode = objCode;
    }

    public double getAddAmount() {
        return addAmount;
    }

    public void setAddAmount(double addAmount) {

        this.addAmount = addAmount;
    }

    public double getFinishAmount() {
        return finishAmount;
    }

    public void setFinishAmount(double finishAmount) {
        this.finishAmount = finishAmount;
    }

    /**
     * Callers apply the value with ifPresent, so an unset field never overwrites a stored one.
     */
    public Optional<String> getStandardYM() {
        return Optional.ofNullable(standardYM);
    }

    public void setStandardYM(String standardYM) {
        this.standardYM = standardYM;
    }

    public Optional<Double> getStandard() {
        return Optional.ofNullable(standard);
    }

    public void setStandard(Double standard) {
        this.standard = standard;
    }

    public Optional<String> getNextExpenseYM() {
        return Optional.ofNullable(nextExpenseYM);
    }

    public void setNextExpenseYM(String nextExpenseYM) {
        this.nextExpenseYM = nextExpenseYM;
    }
}

/*
 * Carries one receivables posting for a book: the customer, the currency, the date and the amount
 * to add. The book reads these fields through the getters and accepts the entry only when check
 * passes.
 */
package site.diteng.common.ar.services.book.data;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.book.IBookData;

/**
 * Book data of the receivables ledger: an amount added to a customer's receivables on a date.
 */
public class ARAmountData implements IBookData {
    private Datetime date;
    private String cusCode;
    private String currency;
    private double addAmount;

    @Override
    public Datetime getDate() {
        return date;
    }

    @Override
    public void setDate(Datetime date) {
        this.date = date;
    }

    @Override
    public boolean check() {
        // Only the customer code is required. The date, currency and amount are not checked, so a
        // zero amount or null currency still passes.
        return Utils.isNotEmpty(cusCode);
    }

    public String getCusCode() {
        return cusCode;
    }

    public void setCusCode(String cusCode) {
        this.cusCode = cusCode;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getAddAmount() {
        return addAmount;
    }

    public void setAddAmount(double addAmount) {
        this.addAmount = addAmount;
    }
}

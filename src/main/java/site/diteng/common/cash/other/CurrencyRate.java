package site.diteng.common.cash.other;

/**
 * Currencies of the books.
 */
public class CurrencyRate {

    /** The currency that amounts are kept in unless one is named. */
    public String DefaultCurrency() {
        // Always CNY, whatever the instance.
        return "CNY";
    }
}

package site.diteng.common.ar.entity;

/**
 * How far a document has been carried over to a statement (对账单); stored as its ordinal.
 */
public enum ToBillTypeEnum {
    /**
     * Stored by ordinal, so add new states only at the end.
     */
    未抛转, 已抛转, 抛转中, 异常单据
}

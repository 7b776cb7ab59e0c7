package site.diteng.common.admin.other;

/**
 * Kinds of documents (单别) that pages link to.
 */
public enum TBType {
    /** 平台费用单 */
    BY("FrmExpenseNew.modify"),
    /** 对账单 */
    CR("TFrmTranCR.modify"),
    /** 会计凭证 */
    AC("TFrmTranAC.modify");

    private final String detailUrl;

    TBType(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    /** The page that shows one document of this kind; it takes the document number as tbNo. */
    public String detailUrl() {
        // A page named as Form.step; callers add the document number as tbNo.
        return detailUrl;
    }
}

package site.diteng.common.admin.other;

/**
 * The line of business (产业类别) a company or industry belongs to; stored as its ordinal.
 */
public enum Original {
    /**
     * Stored by ordinal: add constants only at the end and never reorder them.
     */
    CSP, ODM, OBM, OEM, FPL, CSM
}

package site.diteng.common.ar.services;

import cn.cerc.db.core.IHandle;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.TBType;

/**
 * A kind of document that can be carried over to a statement. Each kind is the bean named
 * "billSource" followed by its TBType name.
 */
public interface BillSource {

    /**
     * The business key the carry-over of the document is queued under: the company, the kind and
     * the number of the document, joined with dots.
     */
    default String getProject(IHandle handle, String tbNo, TBType tb) {
        // For example, corp 000001, kind BY and number BY001 give "000001.BY.BY001".
        return String.join(".", handle.getCorpNo(), tb.name(), tbNo);
    }

    /** The platform expense bills (平台费用单). */
    @Component("billSourceBY")
    class ExpenseBill implements BillSource {
    }
}

package site.diteng.common.admin.services;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;

/**
 * The place of the handle's company in a group of companies (s_company_group).
 */
public class CompanyGroupInfo {
    private static final String TABLE = "s_company_group";
    private final String parentCorpNo;

    public CompanyGroupInfo(IHandle handle) {
        SqlQuery query = new SqlQuery(handle);
        query.add("select ParentCorpNo_ from %s", TABLE);
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).build();
        query.openReadonly();
        // A company with no group row counts as not a child; only the first row read is used.
        this.parentCorpNo = query.eof() ? "" : query.getString("ParentCorpNo_");
    }

    /** Whether the company belongs under another company of its group. */
    public boolean isChildCorp() {
        return !parentCorpNo.isEmpty();
    }
}

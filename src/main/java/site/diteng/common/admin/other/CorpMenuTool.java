package site.diteng.common.admin.other;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The special menus bound to one company (s_menus_special), beyond those of its industry.
 */
public class CorpMenuTool {
    private static final String TABLE = "s_menus_special";
    private final Set<String> items = new LinkedHashSet<>();

    /**
     * The codes are read once, here; the set keeps the query's row order and holds each code once.
     */
    public CorpMenuTool(IHandle handle, String corpNo) {
        SqlQuery query = new SqlQuery(handle);
        query.add("select MenuCode_ from %s", TABLE);
        query.addWhere().eq("CorpNo_", corpNo).build();
        query.openReadonly();
        for (DataRow row : query.records())
            items.add(row.getString("MenuCode_"));
    }

    /** The menu codes bound to the company. */
    public Set<String> items() {
        // This is the set itself, not a copy, so a caller's changes show in later calls.
        return items;
    }
}

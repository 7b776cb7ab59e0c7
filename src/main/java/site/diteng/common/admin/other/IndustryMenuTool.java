package site.diteng.common.admin.other;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The menus an industry is granted (s_industry_menu), read by init.
 */
@Component
@Scope("prototype")
public class IndustryMenuTool {
    private static final String TABLE = "s_industry_menu";
    private final Set<String> items = new LinkedHashSet<>();

    /** Loads the menu codes granted to the industry. */
    public IndustryMenuTool init(IHandle handle, String industryCode) {
        // Clearing first makes a second init on the same instance replace the earlier industry's
        // codes instead of adding to them.
        items.clear();
        SqlQuery query = new SqlQuery(handle);
        query.add("select MenuCode_ from %s", TABLE);
        query.addWhere().eq("IndustryCode_", industryCode).build();
        // The order comes after the where clause, so the set iterates in menu code order.
        query.add("order by MenuCode_");
        query.openReadonly();
        for (DataRow row : query.records())
            items.add(row.getString("MenuCode_"));
        return this;
    }

    /** The menu codes granted to the industry. */
    public Set<String> items() {
        return items;
    }

    public boolean isPermit(String menuCode) {
        return items.contains(menuCode);
    }

    public boolean isForbid(String menuCode) {
        // Any code not loaded is forbidden, which includes every code before init has run.
        return !isPermit(menuCode);
    }
}

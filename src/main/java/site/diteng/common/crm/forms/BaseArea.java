package site.diteng.common.crm.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.redis.RedisRecord;
import cn.cerc.ui.fields.OptionField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;

/**
 * The areas of the country (s_base_area) in four levels: province, city, district and street.
 * The lists asked for are kept in the company's "BaseArea.getBaseArea" buffer until it is cleared.
 */
@Component
@Scope("prototype")
public class BaseArea extends Handle {
    /** The province that may have no city. */
    public static final String SpecialArea = "海外";
    private static final String TABLE = "s_base_area";
    private static final String[] LEVELS = { "Area1_", "Area2_", "Area3_", "Area4_" };

    /**
     * The areas under a parent: "Area1_" gives the provinces, "A" the cities of province A, "A`B"
     * the districts of city B in A, and "A`B`C" the streets of district C.
     */
    public List<String> getBaseArea(String key) {
        // Without a session the buffer is kept under an empty company code, shared by all such
        // callers.
        String corpNo = getSession() == null ? "" : getCorpNo();
        try (RedisRecord buff = new RedisRecord(BufferType.getUserForm, corpNo, "BaseArea.getBaseArea")) {
            Object cached = buff.getValue(key);
            if (cached != null) {
                String text = cached.toString();
                // An empty cached text means a parent with no children. Items are split on "`", so
                // area names must not contain it.
                return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("`")));
            }
            List<String> items = read(key);
            // Empty results are cached as "" too. SvrSalesArea clears this buffer whenever the
            // areas change.
            buff.setValue(key, String.join("`", items));
            return items;
        }
    }

    private List<String> read(String key) {
        // Splitting with limit -1 keeps trailing empty parts, so "A`" gives two parents, A and "".
        String[] parents = "Area1_".equals(key) ? new String[0] : key.split("`", -1);
        // The level is one below the last parent: "A`B" has two parents and gives Area3_. Four or
        // more parts still give Area4_.
        String level = LEVELS[Math.min(parents.length, LEVELS.length - 1)];
        SqlQuery query = new SqlQuery(this);
        query.add("select distinct %s from %s", level, TABLE);
        SqlWhere where = query.addWhere();
        // Only the first three parents filter; any further parts are ignored.
        for (int i = 0; i < parents.length && i < LEVELS.length - 1; i++)
            where.eq(LEVELS[i], parents[i]);
        where.neq(level, "");
        where.build();
        query.add("order by %s", level);
        query.openReadonly();
        List<String> items = new ArrayList<>();
        for (DataRow row : query.records())
            items.add(row.getString(level));
        return items;
    }

    /**
     * Fills the city, district and street choices of a form again from the areas chosen in headIn,
     * as they were before the form is shown once more.
     */
    public void downloadArea(UIFormVertical form, DataRow headIn, BaseArea base, OptionField fdArea1,
            OptionField fdArea2, OptionField fdArea3, OptionField fdArea4) {
        String area1 = headIn.getString("Area1_");
        String area2 = headIn.getString("Area2_");
        String area3 = headIn.getString("Area3_");
        for (String area : base.getBaseArea("Area1_"))
            fdArea1.put(area, area);
        // Each lower list is filled only when the level above it is chosen in headIn.
        if (!area1.isEmpty()) {
            for (String area : base.getBaseArea(area1))
                fdArea2.put(area, area);
        }
        if (!area2.isEmpty()) {
            for (String area : base.getBaseArea(String.format("%s`%s", area1, area2)))
                fdArea3.put(area, area);
        }
        if (!area3.isEmpty()) {
            for (String area : base.getBaseArea(String.format("%s`%s`%s", area1, area2, area3)))
                fdArea4.put(area, area);
        }
        // Writes the four chosen levels back so the form shows the same selection.
        for (String field : LEVELS)
            form.current().setValue(field, headIn.getString(field));
    }
}

/*
 * Reads the ourinfo table for companies whose Status_ equals the ordinal of
 * OurInfoEntity.CorpStatus.已启用. getTotal counts those rows. getList turns each located row into an
 * AMapInfo with its short name, a joined address and its coordinates. Both queries are read-only
 * and run on the given handle. The bean is prototype-scoped but keeps no state between calls.
 */
package site.diteng.common.admin.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.local.cn.amap.AMapInfo;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.OurInfoEntity;

/**
 * Where the companies in use (status 已启用) are, for the map of companies.
 */
@Component
@Scope("prototype")
public class OurInfoPosition {
    private static final String TABLE = "ourinfo";

    /** The number of companies in use. */
    public int getTotal(IHandle handle) {
        SqlQuery query = new SqlQuery(handle);
        query.add("select count(*) as total_ from %s", TABLE);
        // The status is matched by ordinal, so reordering the CorpStatus constants would change
        // which rows are counted.
        query.addWhere().eq("Status_", OurInfoEntity.CorpStatus.已启用.ordinal()).build();
        query.openReadonly();
        return query.getInt("total_");
    }

    /** The places of the companies in use that have been located. */
    public Set<AMapInfo> getList(IHandle handle) {
        SqlQuery query = new SqlQuery(handle);
        query.add("select ShortName_,Area1_,Area2_,Area3_,Area4_,Address_,Longitude_,Latitude_");
        query.add("from %s", TABLE);
        query.addWhere().eq("Status_", OurInfoEntity.CorpStatus.已启用.ordinal()).build();
        // A row counts as located when either coordinate is nonzero, so a company stored at 0,0 is
        // skipped. This means getList can return fewer items than getTotal counts.
        query.add("and (Longitude_<>0 or Latitude_<>0)");
        query.openReadonly();
        Set<AMapInfo> items = new LinkedHashSet<>();
        for (DataRow row : query.records()) {
            // The address is the four area parts and Address_ joined with no separator. The
            // LinkedHashSet keeps the query's order and drops entries that AMapInfo's equals
            // treats as duplicates.
            items.add(new AMapInfo().setName(row.getString("ShortName_"))
                    .setAddress(row.getString("Area1_") + row.getString("Area2_") + row.getString("Area3_")
                            + row.getString("Area4_") + row.getString("Address_"))
                    .setLongitude(row.getDouble("Longitude_"))
                    .setLatitude(row.getDouble("Latitude_")));
        }
        return items;
    }
}

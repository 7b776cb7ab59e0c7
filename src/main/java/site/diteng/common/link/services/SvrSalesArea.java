/*
 * Writes rows of s_base_area, the table BaseArea reads its area lists from. Adds, edits and
 * imports all run through write, which sets the lower levels, IsBottom_, the remark and the update
 * stamps. After each successful change the company's "BaseArea.getBaseArea" Redis buffer is
 * cleared, so the next list is read from the table.
 */
package site.diteng.common.link.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.db.redis.RedisRecord;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;

/**
 * Keeps the areas of the country (s_base_area): adds, changes, removes and imports them. An area
 * with a street is the lowest level (IsBottom_).
 */
@Component
@Scope("prototype")
public class SvrSalesArea {
    private static final String TABLE = "s_base_area";

    /**
     * Status_ 1 adds the area of the head, which must name its province; Status_ 2 changes the
     * city, district, street and remark of the area whose UID_ the head gives, keeping its
     * province.
     */
    public DataSet update_BaseArea(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        int status = headIn.getInt("Status_");
        SqlQuery query = new SqlQuery(handle);
        query.add("select * from %s", TABLE);
        // Status 1 adds a row, status 2 edits one, and any other value is refused with a message.
        if (status == 1) {
            if (headIn.getString("Area1_").isEmpty())
                return new DataSet().setMessage(Lang.as("省份不允许为空！"));
            // No row is expected to have UID_ -1, so this opens an empty result that append can
            // add the new row to.
            query.addWhere().eq("UID_", -1).build();
            query.open();
            query.append();
            query.setValue("Area1_", headIn.getString("Area1_"));
            query.setValue("AppUser_", handle.getUserCode());
            query.setValue("AppDate_", new Datetime());
        } else if (status == 2) {
            // On edit Area1_ is never written, so the province of an existing row cannot change
            // here.
            query.addWhere().eq("UID_", headIn.getInt("UID_")).build();
            query.open();
            if (query.eof())
                return new DataSet().setMessage(Lang.as("该区域不存在！"));
            query.edit();
        } else {
            return new DataSet().setMessage(String.format(Lang.as("不支持的状态 %s"), status));
        }
        write(handle, query, headIn);
        query.post();
        // The cache is cleared only after post succeeds. A failed post throws before this point
        // and leaves the buffer as it was.
        clearCache(handle);
        DataSet dataOut = new DataSet();
        // After post the query holds the new or edited row, so UID_ gives the generated key of an
        // added area.
        dataOut.head().setValue("UID_", query.getValue("UID_"));
        return dataOut.setState(1);
    }

    /** Removes the area whose UID_ the head gives. */
    public DataSet delete(IHandle handle, DataSet dataIn) {
        SqlQuery query = new SqlQuery(handle);
        query.add("select * from %s", TABLE);
        query.addWhere().eq("UID_", dataIn.head().getInt("UID_")).build();
        query.open();
        if (query.eof())
            return new DataSet().setMessage(Lang.as("该区域不存在！"));
        query.delete();
        clearCache(handle);
        return new DataSet().setState(1);
    }

    /** Adds every row's area that is not kept yet; rows without a province are skipped. */
    public DataSet importArea(IHandle handle, DataSet dataIn) {
        int total = 0;
        // All added rows commit together. If any row throws, the transaction is closed without
        // commit and the cache is not cleared.
        try (Transaction tx = new Transaction(handle)) {
            dataIn.first();
            while (dataIn.fetch()) {
                DataRow row = dataIn.current();
                // A row is skipped when its province is empty or when exists finds the same four
                // levels already stored.
                if (row.getString("Area1_").isEmpty() || exists(handle, row))
                    continue;
                SqlQuery query = new SqlQuery(handle);
                query.add("select * from %s", TABLE);
                // As in update_BaseArea, UID_ -1 yields an empty result to append to.
                query.addWhere().eq("UID_", -1).build();
                query.open();
                query.append();
                query.setValue("Area1_", row.getString("Area1_"));
                query.setValue("AppUser_", handle.getUserCode());
                query.setValue("AppDate_", new Datetime());
                write(handle, query, row);
                query.post();
                total++;
            }
            tx.commit();
        }
        // The cache is cleared even when total is 0.
        clearCache(handle);
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("Total_", total);
        return dataOut.setState(1);
    }

    private static void write(IHandle handle, SqlQuery query, DataRow row) {
        query.setValue("Area2_", row.getString("Area2_"));
        query.setValue("Area3_", row.getString("Area3_"));
        query.setValue("Area4_", row.getString("Area4_"));
        // IsBottom_ follows the street alone: with Area4_ "X" it is true, with Area4_ "" it is
        // false, whatever the other levels hold.
        query.setValue("IsBottom_", !row.getString("Area4_").isEmpty());
        query.setValue("Remark_", row.getString("Remark_"));
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
    }

    /**
     * Matches on all four levels exactly, empty levels included. So ("A","B","","") and
     * ("A","","","") count as different areas.
     */
    private static boolean exists(IHandle handle, DataRow row) {
        SqlQuery query = new SqlQuery(handle);
        query.add("select UID_ from %s", TABLE);
        SqlWhere where = query.addWhere();
        where.eq("Area1_", row.getString("Area1_")).eq("Area2_", row.getString("Area2_"))
                .eq("Area3_", row.getString("Area3_")).eq("Area4_", row.getString("Area4_"));
        where.build();
        query.openReadonly();
        return !query.eof();
    }

    private static void clearCache(IHandle handle) {
        // Clears the whole buffer of the company, every parent key at once, because one change can
        // alter the lists of several levels.
        new RedisRecord(BufferType.getUserForm, handle.getCorpNo(), "BaseArea.getBaseArea").clear();
    }
}

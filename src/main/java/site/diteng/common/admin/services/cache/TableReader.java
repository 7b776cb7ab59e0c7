package site.diteng.common.admin.services.cache;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.EntityHelper;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.core.SqlWhere;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Reads the entities of a table for the caches, which serve any company and so need no handle.
 */
class TableReader {

    /** The entities the where clause finds, in the given order (may be empty). */
    static <T> List<T> list(Class<T> clazz, Consumer<SqlWhere> consumer, String order) {
        EntityHelper<T> helper = EntityHelper.get(clazz);
        SqlQuery query = new SqlQuery(null);
        query.add("select * from %s", helper.table());
        if (consumer != null) {
            SqlWhere where = query.addWhere();
            consumer.accept(where);
            where.build();
        }
        // A null or empty order leaves the row order to the database.
        if (order != null && !order.isEmpty())
            query.add(order);
        // Rows are turned into entities right after reading, so the returned list is independent
        // of the query.
        query.openReadonly();
        List<T> items = new ArrayList<>();
        for (DataRow row : query.records())
            items.add(helper.toEntity(row));
        return items;
    }

    /** The first entity whose field equals the value. */
    static <T> Optional<T> find(Class<T> clazz, String field, String value) {
        // No query is made for an empty value, so an empty field value is never matched.
        if (value == null || value.isEmpty())
            return Optional.empty();
        // No order is given, so when several rows match, which one comes first is up to the
        // database.
        List<T> items = list(clazz, where -> where.eq(field, value), null);
        return items.isEmpty() ? Optional.empty() : Optional.of(items.get(0));
    }
}

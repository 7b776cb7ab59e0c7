package com.sytenix.rental.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.core.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * SQL pieces shared by the expense bill and report services: text whose ? take values, search
 * text over several fields, and a failed result.
 */
final class RentalSql {

    private RentalSql() {
    }

    /** Adds SQL text whose ? take the values given, in order. */
    static void param(SqlQuery query, String text, Object... values) {
        query.add(text);
        // Values bind in the order given, after any parameters of text added earlier, so the ? in
        // the text must follow that order.
        for (Object value : values)
            query.sql().addParam(value);
    }

    /** Adds "and (a like ? or b like ? ...)" for a non-blank search text. */
    static void searchText(SqlQuery query, String text, String... fields) {
        if (Utils.isEmpty(text) || text.isBlank())
            return;
        List<String> items = new ArrayList<>();
        for (String field : fields) {
            items.add(field + " like ?");
            // One parameter per field, each the trimmed text wrapped in %, added before the clause
            // text; "ab" over two fields binds "%ab%" twice.
            query.sql().addParam("%" + text.trim() + "%");
        }
        query.add("and (" + String.join(" or ", items) + ")");
    }

    /** Adds "and field in (?,...)" for the values; "and 1=0" when there are none. */
    static void in(SqlQuery query, String field, Collection<?> values) {
        // An empty collection would give "in ()", which is not valid SQL; "1=0" matches no row
        // instead.
        if (values.isEmpty()) {
            query.add("and 1=0");
            return;
        }
        query.add("and " + field + " in (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")");
        values.forEach(query.sql()::addParam);
    }

    /** Shows the date-time fields of the records as dates; empty ones stay as they are. */
    static <T extends DataSet> T dates(T dataSet, String... fields) {
        for (DataRow row : dataSet)
            for (String field : fields)
                if (row.hasValue(field))
                    row.setValue(field, row.getFastDate(field));
        return dataSet;
    }

    /** A failed result with the message, formatted with the args when there are any. */
    static DataSet fail(String format, Object... args) {
        // The message is formatted only when args are given, so a message with a % and no args is
        // kept as it is.
        return new DataSet().setMessage(args.length == 0 ? format : String.format(format, args));
    }
}

package com.sytenix.books.services;

import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;

/**
 * The search-text condition of the admin services' lists: any of the fields contains the text.
 */
final class SearchLink {

    private SearchLink() {
    }

    /**
     * Adds "(f1 like ? or f2 like ? ...)" after the where clause already built on the query, joined to it
     * with "and" (or starting the clause when it is empty). An empty text adds nothing.
     */
    static void add(SqlQuery query, SqlWhere where, String text, String... fields) {
        if (Utils.isEmpty(text))
            return;
        // Relies on the where clause having been built already, so that isEmpty tells whether a
        // "where" has been written.
        StringBuilder sb = new StringBuilder(where.isEmpty() ? "where (" : "and (");
        for (int i = 0; i < fields.length; i++) {
            sb.append(i == 0 ? "" : " or ").append(fields[i]).append(" like ?");
            // One parameter per field, in placeholder order: three fields add "%text%" three
            // times.
            query.sql().addParam("%" + text + "%");
        }
        query.add(sb.append(")").toString());
    }
}

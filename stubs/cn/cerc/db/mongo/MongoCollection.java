// Stand-in for a MongoDB collection of org.bson.Document, kept as rows of s_mongo_document (one per
// document, its JSON in doc_). Filters match documents whose top-level fields equal the filter's.
package cn.cerc.db.mongo;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.mysql.MysqlServer;
import org.bson.Document;
import org.bson.types.ObjectId;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MongoCollection {
    private static final String TABLE = "s_mongo_document";
    private final String name;

    MongoCollection(String name) {
        this.name = name;
    }

    /** The documents matching the filter, in the order they were inserted. */
    public FindIterable find(Document filter) {
        List<Document> items = new ArrayList<>();
        SqlQuery query = new SqlQuery(null);
        query.add("select id_, doc_ from %s where collection_=?", TABLE).sql().addParam(name);
        if (filter.get("_id") != null)
            query.add("and id_=?").sql().addParam(filter.get("_id").toString());
        query.add("order by UID_");
        query.openReadonly();
        for (DataRow row : query) {
            Document doc = Document.parse(row.getString("doc_"));
            if (matches(doc, filter))
                items.add(doc);
        }
        return new FindIterable(items);
    }

    /**
     * Top-level equality only; an operator such as $gt is compared as a plain value, unlike
     * MongoDB.
     */
    private static boolean matches(Document doc, Document filter) {
        for (Map.Entry<String, Object> e : filter.entrySet())
            if (!Objects.equals(doc.get(e.getKey()), e.getValue()))
                return false;
        return true;
    }

    /** Adds the document, giving it an _id when it has none. */
    public void insertOne(Document doc) {
        if (doc.get("_id") == null)
            doc.put("_id", new ObjectId());
        exec("insert into " + TABLE + " (collection_,id_,doc_) values (?,?,?)", name, doc.get("_id").toString(),
                doc.toJson());
    }

    /** Applies the update's $set fields to the first document matching the filter. */
    public void updateOne(Document filter, Document update) {
        List<Document> found = find(filter).items();
        if (found.isEmpty())
            return;
        Document doc = found.get(0);
        // Only $set is used; other operators such as $inc are ignored, unlike MongoDB.
        Object set = update.get("$set");
        if (set instanceof Document fields)
            doc.putAll(fields);
        exec("update " + TABLE + " set doc_=? where collection_=? and id_=?", doc.toJson(), name,
                doc.get("_id").toString());
    }

    /** Removes the first document matching the filter. */
    public void deleteOne(Document filter) {
        List<Document> found = find(filter).items();
        if (found.isEmpty())
            return;
        exec("delete from " + TABLE + " where collection_=? and id_=?", name, found.get(0).get("_id").toString());
    }

    private static void exec(String sql, Object... params) {
        try (PreparedStatement ps = MysqlServer.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
        }
    }
}

// Stand-in for the framework's MongoDB access. MongoDB isn't available here: the database is a
// stand-in whose collections keep their documents as JSON in the MariaDB table s_mongo_document.
package cn.cerc.db.mongo;

public class MongoConfig {
    private static final MongoDatabase database = new MongoDatabase();

    public static MongoDatabase getDatabase() {
        return database;
    }
}

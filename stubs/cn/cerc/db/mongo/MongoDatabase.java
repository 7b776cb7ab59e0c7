// Stand-in for a MongoDB database: hands out collections by name.
package cn.cerc.db.mongo;

public class MongoDatabase {

    public MongoCollection getCollection(String name) {
        return new MongoCollection(name);
    }
}

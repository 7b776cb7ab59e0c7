package site.diteng.common.menus.utils;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.other.MemoryBuffer;

import redis.clients.jedis.Jedis;

/**
 * The menus built for a user or a company are kept in Redis; these remove them after rights or
 * menus changed, so they are built again.
 */
public class MenuCacheTool {

    /** The Redis key of the menus built for a user. */
    private static String userKey(String userCode) {
        // The "user." and "book." prefixes keep a user code and a company number with the same
        // text from sharing a key.
        return MemoryBuffer.buildObjectKey(MenuCacheTool.class, "user." + userCode);
    }

    /** The Redis key of the menus built for a company. */
    private static String bookKey(String corpNo) {
        return MemoryBuffer.buildObjectKey(MenuCacheTool.class, "book." + corpNo);
    }

    /** Removes the menus kept for the user. */
    public static void clearUser(String userCode) {
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.del(userKey(userCode));
        }
    }

    /** Removes the menus kept for the company and for each of its users. */
    public static void clearBook(String corpNo) {
        // The company's users are read before Redis is opened, so the connection is held only for
        // the deletes.
        SqlQuery users = new SqlQuery(null);
        users.add("select Code_ from %s", "s_userinfo");
        users.addWhere().eq("CorpNo_", corpNo).build();
        users.openReadonly();
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.del(bookKey(corpNo));
            // Each of the company's users is cleared too, so none keeps menus built before the
            // change.
            for (DataRow row : users.records())
                redis.del(userKey(row.getString("Code_")));
        }
    }
}

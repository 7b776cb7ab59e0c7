/*
 * Deletes the cached Redis user-list entry whose key is built from a user ID and the fixed value
 * 10, and does nothing when the ID is empty.
 */
package com.sytenix.books.other;

import cn.cerc.db.core.Utils;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.core.SystemBuffer;
import cn.cerc.mis.other.MemoryBuffer;

import redis.clients.jedis.Jedis;

public class UserListCache {

    public static void clear(String userId) {
        if (Utils.isEmpty(userId))
            return;

        String key = MemoryBuffer.buildKey(SystemBuffer.User.UserList, new String[]{userId, String.valueOf(10)});
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.del(key);
        }
    }
}

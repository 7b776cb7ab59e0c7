/*
 * Writes 150 keys under the service cache prefix and one user-list key to Redis, then runs
 * ServiceCacheTool.clear. No key under prefix + ".*" may remain, while the user-list key must
 * survive.
 */
package com.sytenix.menus.other.xml;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.core.SystemBuffer;
import cn.cerc.mis.other.MemoryBuffer;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

class ServiceCacheToolTest {

    @Test
    void clearRemovesEveryServiceCacheKeyAndNothingElse() {
        String other = MemoryBuffer.buildKey(SystemBuffer.User.UserList, "I4ServiceCacheTool");
        try (Jedis redis = JedisFactory.getJedis()) {
            // Many keys are written, so clear has to remove more than a single match.
            for (int i = 0; i < 150; i++)
                redis.set(MemoryBuffer.buildKey(SystemBuffer.Service.Cache, "I4", String.valueOf(i)), "x");
            redis.set(other, "x");
            ServiceCacheTool.clear();
            assertTrue(redis.keys(MemoryBuffer.prefix(SystemBuffer.Service.Cache) + ".*").isEmpty());
            assertTrue(redis.exists(other));
            // The test deletes its own non-cache key afterwards so no row is left behind.
            redis.del(other);
            assertFalse(redis.exists(other));
        }
    }
}

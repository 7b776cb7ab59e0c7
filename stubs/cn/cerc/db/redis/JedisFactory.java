// Stand-in for the framework's Redis connection source: a pool on the Redis named in settings
// (redis.host, redis.port); each Jedis taken is given back by close().
package cn.cerc.db.redis;

import cn.cerc.db.core.ServerConfig;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class JedisFactory {
    private static JedisPool pool;

    private static synchronized JedisPool pool() {
        if (pool == null)
            pool = new JedisPool(ServerConfig.get("redis.host", "localhost"), ServerConfig.getInt("redis.port", 6379));
        return pool;
    }

    public static Jedis getJedis() {
        return pool().getResource();
    }
}

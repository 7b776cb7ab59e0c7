// Stand-in for the framework's Redis session: holds one connection from JedisFactory until closed.
package cn.cerc.db.redis;

import redis.clients.jedis.Jedis;

public class Redis implements AutoCloseable {
    private final Jedis jedis;

    public Redis() {
        this.jedis = JedisFactory.getJedis();
    }

    public Jedis client() {
        return jedis;
    }

    @Override
    public void close() {
        jedis.close();
    }
}

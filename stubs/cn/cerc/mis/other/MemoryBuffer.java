// Stand-in for the framework's per-user memory buffer: a record kept in Redis, opened with a buffer
// key kind and key parts, and written back when closed; also builds and deletes Redis keys.
package cn.cerc.mis.other;

import cn.cerc.db.redis.IBufferKey;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.db.redis.RedisRecord;
import redis.clients.jedis.Jedis;

public class MemoryBuffer extends RedisRecord {

    public MemoryBuffer(IBufferKey bufferKey, String... keys) {
        super(bufferKey, keys);
    }

    @Override
    public MemoryBuffer setValue(String field, Object value) {
        super.setValue(field, value);
        return this;
    }

    public static int prefix(IBufferKey bufferKey) {
        return RedisRecord.prefix(bufferKey);
    }

    public static String buildKey(IBufferKey bufferKey, String... keys) {
        return RedisRecord.buildKey(bufferKey, keys);
    }

    /** The key of data cached for a class: obj.className. */
    public static String buildObjectKey(Class<?> clazz) {
        return "obj." + clazz.getName();
    }

    /** The key of data cached for a class, in the given version of its layout. */
    public static String buildObjectKey(Class<?> clazz, int version) {
        return buildObjectKey(clazz) + ".v" + version;
    }

    /** The key of one item of data cached for a class. */
    public static String buildObjectKey(Class<?> clazz, String data) {
        return buildObjectKey(clazz) + "." + data;
    }

    public static String buildObjectKey(Class<?> clazz, String data, int version) {
        return buildObjectKey(clazz, data) + ".v" + version;
    }

    /** Removes the buffer of the key kind and parts from Redis. */
    public static void delete(IBufferKey bufferKey, String... keys) {
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.del(buildKey(bufferKey, keys));
        }
    }
}

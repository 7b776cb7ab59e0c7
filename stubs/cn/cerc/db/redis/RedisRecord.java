// Stand-in for the framework's record kept in Redis: a row of values stored as JSON under a key
// built from a buffer key kind and key parts (number.part1.part2...). It is read when opened and
// written back by close() when changed; stored records expire an hour after their last write.
package cn.cerc.db.redis;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import redis.clients.jedis.Jedis;

public class RedisRecord implements AutoCloseable {
    public static final int EXPIRES = 3600;
    private final String key;
    private final DataRow record = new DataRow();
    private boolean modified = false;

    public RedisRecord(IBufferKey bufferKey, String... keys) {
        this(buildKey(bufferKey, keys));
    }

    protected RedisRecord(String key) {
        this.key = key;
        try (Jedis redis = JedisFactory.getJedis()) {
            String json = redis.get(key);
            if (json != null && !json.isEmpty())
                record.copyValues(DataSet.fromJson(json).head());
        }
    }

    /** The number of a buffer key kind, that begins each of its Redis keys. */
    public static int prefix(IBufferKey bufferKey) {
        return bufferKey.getStartingPoint() + bufferKey.ordinal();
    }

    /** prefix.part1.part2... */
    public static String buildKey(IBufferKey bufferKey, String... keys) {
        StringBuilder sb = new StringBuilder().append(prefix(bufferKey));
        for (String part : keys)
            sb.append('.').append(part);
        return sb.toString();
    }

    public Object getValue(String field) {
        return record.getValue(field);
    }

    public String getString(String field) {
        return record.getString(field);
    }

    public RedisRecord setValue(String field, Object value) {
        Object old = record.getValue(field);
        if (!record.exists(field) || !java.util.Objects.equals(old, DataRow.of(field, value).getValue(field)))
            modified = true;
        record.setValue(field, value);
        return this;
    }

    /** Empties the record and removes it from Redis. */
    public void clear() {
        record.items().clear();
        modified = false;
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.del(key);
        }
    }

    /** Writes the record back when it was changed. */
    @Override
    public void close() {
        if (!modified)
            return;
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, EXPIRES, record.toDataSet().json());
        }
        modified = false;
    }
}

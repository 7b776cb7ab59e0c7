package site.diteng.common.admin.services.cache;

import cn.cerc.db.redis.IBufferKey;

/**
 * The kinds of buffers the platform keeps in Redis; each constant's number (100 plus its ordinal)
 * begins the Redis keys of its kind.
 */
public enum BufferType implements IBufferKey {
    /** Values a user's page keeps between requests, keyed by user code and page. */
    getUserForm,
    /** The cached options of a company, keyed by corp no and option code. */
    getVineOptions;

    @Override
    public int getStartingPoint() {
        // Key numbers start at 100, so getUserForm is 100 and getVineOptions 101; reordering the
        // constants changes their keys.
        return 100;
    }
}

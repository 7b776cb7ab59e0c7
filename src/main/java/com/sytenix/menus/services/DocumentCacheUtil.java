/*
 * Caches document totals in one Redis hash, with one field per corp number and code joined by a
 * dot, so corp A and code X use field A.X. Instance methods read, write or delete only their own
 * field, while flushAll drops the whole hash. Every call opens a Jedis connection and closes it
 * through try-with-resources.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.other.MemoryBuffer;

import redis.clients.jedis.Jedis;

public class DocumentCacheUtil {
    //总数缓存
    public static final String DOC_MENU_TOTAL = MemoryBuffer.buildObjectKey(DocumentCacheUtil.class, "total", 10);

    //field "corpNo.code"
    private String field;
    private String corpNo;
    private String code;

    public DocumentCacheUtil(IHandle handle, String code) {
        this.corpNo = handle.getCorpNo();
        this.code = code;
        this.field = String.join(".", corpNo, this.code);
    }

    /**
     * field is derived from corpNo, so it is rebuilt here; otherwise an overridden account would
     * still hit the caller's entry. Returns this so the call can be chained before flush().
     */
    public DocumentCacheUtil setCorpNo(String corpNo) {
        this.corpNo = corpNo;
        this.field = String.join(".", corpNo, this.code);
        return this;
    }

    /**
     * 获取文档总数缓存
     *
     * @return 总数
     */
    public String total() {
        try (Jedis redis = JedisFactory.getJedis()) {
            return redis.hget(DOC_MENU_TOTAL, field);
        }
    }

    /**
     * 存入文档总数缓存
     *
     * @param total 总数
     */
    public void total(String total) {
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.hset(DOC_MENU_TOTAL, field, total);
        }
    }

    /**
     * 刷新缓存
     */
    public void flush() {
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.hdel(DOC_MENU_TOTAL, field);
        }
    }

    /**
     * 刷新所有缓存
     */
    public static void flushAll() {
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.del(DOC_MENU_TOTAL);
        }
    }
}

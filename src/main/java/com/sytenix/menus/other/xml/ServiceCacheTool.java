/*
 * Deletes the Redis keys that match the service-cache prefix pattern. It walks the keyspace with
 * SCAN and deletes each batch through a pipeline, looping until SCAN returns the start cursor,
 * which ends one full pass.
 */
package com.sytenix.menus.other.xml;

import cn.cerc.db.redis.Redis;
import cn.cerc.mis.core.SystemBuffer;
import cn.cerc.mis.other.MemoryBuffer;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.resps.ScanResult;

public class ServiceCacheTool {

    public static void clear() {
        int prefix = MemoryBuffer.prefix(SystemBuffer.Service.Cache);
        String pattern = prefix + ".*"; // 匹配以服务缓存前缀开头的所有key

        try (Redis redis = new Redis()) {
            Jedis jedis = redis.client();
            Pipeline pipeline = jedis.pipelined();
            // With prefix 12 the pattern is 12.*, which matches 12.list but not 123.list.
            // count(100) only suggests a batch size, so a batch may be empty before the scan
            // finishes.
            ScanParams scanParams = new ScanParams().count(100).match(pattern);
            String scanCursor = ScanParams.SCAN_POINTER_START;
            do {
                ScanResult<String> scanResult = jedis.scan(scanCursor, scanParams);
                scanResult.getResult().forEach(pipeline::del);
                pipeline.sync(); // 批量执行删除操作
                scanCursor = scanResult.getCursor();
            } while (!ScanParams.SCAN_POINTER_START.equals(scanCursor));
        }
    }
}

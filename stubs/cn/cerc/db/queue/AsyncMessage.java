// Stand-in for the framework's hand-over of a result by key: a consumer sends a text under a key,
// the waiting side checks for it (kept in Redis for ten minutes).
package cn.cerc.db.queue;

import cn.cerc.db.core.StateMessage;
import cn.cerc.db.redis.JedisFactory;
import redis.clients.jedis.Jedis;

public class AsyncMessage {
    private static final int EXPIRES = 600;

    private static String key(String key) {
        return "AsyncMessage." + key;
    }

    public static void send(String key, String message) {
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key(key), EXPIRES, message);
        }
    }

    /**
     * Waits up to the given seconds for the text sent under the key: state 1 and the text when it
     * came (it is then removed), state 0 when it did not.
     */
    public static StateMessage check(String key, int timeout) {
        long end = System.currentTimeMillis() + timeout * 1000L;
        try (Jedis redis = JedisFactory.getJedis()) {
            while (true) {
                String value = redis.get(key(key));
                if (value != null) {
                    redis.del(key(key));
                    return new StateMessage(1, value);
                }
                if (System.currentTimeMillis() >= end)
                    return new StateMessage(0, String.format("%d 秒内未收到消息 %s 的结果", timeout, key));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return new StateMessage(0, "等待被中断");
                }
            }
        }
    }
}

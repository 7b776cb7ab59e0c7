// Stand-in for the framework's export request: keeps the dataIn of a search in Redis under an
// export key, so that an export run later repeats the search the user saw.
package cn.cerc.mis.client;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.redis.JedisFactory;

import java.util.UUID;

import redis.clients.jedis.Jedis;

public class ServiceExport {
    private static final int EXPIRE_SECONDS = 24 * 3600;
    private final IHandle handle;
    private final DataSet dataIn;
    private String service;
    private String exportKey;

    public ServiceExport(IHandle handle, DataSet dataIn) {
        this.handle = handle;
        this.dataIn = dataIn;
    }

    public ServiceExport(IHandle handle, DataRow headIn) {
        this(handle, headIn.toDataSet());
    }

    /** The service the export runs. */
    public ServiceExport setService(Class<?> service) {
        this.service = service.getSimpleName();
        return this;
    }

    /** The simple name of the service set, or null. */
    public String getService() {
        return service;
    }

    /** Saves the dataIn (once) and gives its key. */
    public String getExportKey() {
        if (exportKey == null) {
            exportKey = UUID.randomUUID().toString().replace("-", "");
            save();
        }
        return exportKey;
    }

    private void save() {
        String key = redisKey(handle, exportKey);
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, EXPIRE_SECONDS, dataIn.json());
        }
    }

    /** The dataIn saved under the key by the user of the handle, or null when there is none. */
    public static DataSet getDataIn(IHandle handle, String exportKey) {
        try (Jedis redis = JedisFactory.getJedis()) {
            String json = redis.get(redisKey(handle, exportKey));
            return json == null ? null : DataSet.fromJson(json);
        }
    }

    private static String redisKey(IHandle handle, String exportKey) {
        return "export." + handle.getUserCode() + "." + exportKey;
    }
}

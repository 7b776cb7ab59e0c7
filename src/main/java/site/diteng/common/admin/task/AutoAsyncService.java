package site.diteng.common.admin.task;

import cn.cerc.mis.other.MemoryBuffer;

/**
 * The background running of asynchronous services.
 */
public class AutoAsyncService {
    /** Redis key of the run flag: "stop" while the services are stopped, absent while they run. */
    public static final String key = MemoryBuffer.buildObjectKey(AutoAsyncService.class);
}

package site.diteng.common.sign;

import cn.cerc.mis.client.ServiceSign;

/**
 * Signs of the public API services, each named "Service.method".
 */
public class PApiServices {
    /**
     * One sign, built when the class first loads and shared by all callers.
     */
    public static class SvrGeocode {
        public static final ServiceSign execute = new ServiceSign("SvrGeocode.execute");
    }
}

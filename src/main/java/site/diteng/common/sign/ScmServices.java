package site.diteng.common.sign;

import cn.cerc.mis.client.ServiceSign;

/**
 * Signs of the supplier (SCM) services of an account, each named "Service.method".
 */
public class ScmServices {
    /**
     * One sign whose text keeps the field's capitals.
     */
    public static class TAppSupInfo {
        public static final ServiceSign AppendByCusApply = new ServiceSign("TAppSupInfo.AppendByCusApply");
    }
}

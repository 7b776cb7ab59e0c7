package site.diteng.common.sign;

import cn.cerc.mis.client.ServiceSign;

/**
 * Signs of the client (CRM) services of an account, each named "Service.method".
 */
public class CrmServices {
    /**
     * The texts keep the fields' case and underscore exactly.
     */
    public static class TAppCusInfo {
        public static final ServiceSign download_BaseArea = new ServiceSign("TAppCusInfo.download_BaseArea");
        public static final ServiceSign DownloadSingleByCorpNo = new ServiceSign("TAppCusInfo.DownloadSingleByCorpNo");
    }
}

/*
 * Holds fixed ServiceSign constants for administration services, one static nested class per
 * service, so a caller names a call as a field such as AdminServices.SvrAnswer.search rather than
 * writing its string. Each constant is a public static final field, created once when its nested
 * class is first loaded and then shared by every user of it. In every constant the part of the
 * string before the dot equals the nested class's name, and the part after it equals the field's
 * name. The sign is built from the string, so renaming a field alone leaves the string it carries
 * unchanged.
 */
package site.diteng.common.sign;

import cn.cerc.mis.client.ServiceSign;

/**
 * Signs of the platform's administration services, each named "Service.method".
 */
public class AdminServices {
    /**
     * Four signs; the method part of each string is copied letter for letter from the field name,
     * so a field and its string have to be changed together.
     */
    public static class SvrAnswer {
        public static final ServiceSign append = new ServiceSign("SvrAnswer.append");
        public static final ServiceSign download = new ServiceSign("SvrAnswer.download");
        public static final ServiceSign modify = new ServiceSign("SvrAnswer.modify");
        public static final ServiceSign search = new ServiceSign("SvrAnswer.search");
    }

    /**
     * Two signs; SvrCusExpenseReport below has these two method parts as well, and only the
     * service part of the string tells the two groups apart.
     */
    public static class SvrCorpExpenseReport {
        public static final ServiceSign getAddAmount = new ServiceSign("SvrCorpExpenseReport.getAddAmount");
        public static final ServiceSign getFinishAmount = new ServiceSign("SvrCorpExpenseReport.getFinishAmount");
    }

    /**
     * Three signs; getEndAmount is the only one of them that SvrCorpExpenseReport above lacks.
     */
    public static class SvrCusExpenseReport {
        public static final ServiceSign getAddAmount = new ServiceSign("SvrCusExpenseReport.getAddAmount");
        public static final ServiceSign getEndAmount = new ServiceSign("SvrCusExpenseReport.getEndAmount");
        public static final ServiceSign getFinishAmount = new ServiceSign("SvrCusExpenseReport.getFinishAmount");
    }

    /**
     * Each method part here, such as appendWarnh or mofidyWarnh, is written in its string exactly
     * as the field is named, and any changed letter gives a different string.
     */
    public static class SvrERPWarnManage {
        public static final ServiceSign appendWarnh = new ServiceSign("SvrERPWarnManage.appendWarnh");
        public static final ServiceSign downloadWarnh = new ServiceSign("SvrERPWarnManage.downloadWarnh");
        public static final ServiceSign mofidyWarnh = new ServiceSign("SvrERPWarnManage.mofidyWarnh");
        public static final ServiceSign search = new ServiceSign("SvrERPWarnManage.search");
    }

    /**
     * Six signs: three for the Body methods, plus carry, modify and updateStatus.
     */
    public static class SvrExpenseNew {
        public static final ServiceSign carry = new ServiceSign("SvrExpenseNew.carry");
        public static final ServiceSign deleteBody = new ServiceSign("SvrExpenseNew.deleteBody");
        public static final ServiceSign downloadBody = new ServiceSign("SvrExpenseNew.downloadBody");
        public static final ServiceSign modify = new ServiceSign("SvrExpenseNew.modify");
        public static final ServiceSign modifyBody = new ServiceSign("SvrExpenseNew.modifyBody");
        public static final ServiceSign updateStatus = new ServiceSign("SvrExpenseNew.updateStatus");
    }

    /**
     * The largest group in this class, with eleven signs; six method parts contain Field, and the
     * others are append, download, modify, preview and search.
     */
    public static class SvrKpiInfoManage {
        public static final ServiceSign append = new ServiceSign("SvrKpiInfoManage.append");
        public static final ServiceSign appendField = new ServiceSign("SvrKpiInfoManage.appendField");
        public static final ServiceSign deleteField = new ServiceSign("SvrKpiInfoManage.deleteField");
        public static final ServiceSign download = new ServiceSign("SvrKpiInfoManage.download");
        public static final ServiceSign downloadField = new ServiceSign("SvrKpiInfoManage.downloadField");
        public static final ServiceSign getFieldMaxIt = new ServiceSign("SvrKpiInfoManage.getFieldMaxIt");
        public static final ServiceSign listField = new ServiceSign("SvrKpiInfoManage.listField");
        public static final ServiceSign modify = new ServiceSign("SvrKpiInfoManage.modify");
        public static final ServiceSign modifyField = new ServiceSign("SvrKpiInfoManage.modifyField");
        public static final ServiceSign preview = new ServiceSign("SvrKpiInfoManage.preview");
        public static final ServiceSign search = new ServiceSign("SvrKpiInfoManage.search");
    }

    /**
     * Three signs; adminModify and search are separate strings, and neither one stands for the
     * other.
     */
    public static class SvrLinkShop {
        public static final ServiceSign adminModify = new ServiceSign("SvrLinkShop.adminModify");
        public static final ServiceSign download = new ServiceSign("SvrLinkShop.download");
        public static final ServiceSign search = new ServiceSign("SvrLinkShop.search");
    }

    public static class SvrPlantManage {
        public static final ServiceSign append = new ServiceSign("SvrPlantManage.append");
        public static final ServiceSign download = new ServiceSign("SvrPlantManage.download");
        public static final ServiceSign mofidy = new ServiceSign("SvrPlantManage.mofidy");
        public static final ServiceSign search = new ServiceSign("SvrPlantManage.search");
    }

    /**
     * Five signs; searchChildQuestion has its own string, separate from the one for search.
     */
    public static class SvrQuestion {
        public static final ServiceSign append = new ServiceSign("SvrQuestion.append");
        public static final ServiceSign download = new ServiceSign("SvrQuestion.download");
        public static final ServiceSign modify = new ServiceSign("SvrQuestion.modify");
        public static final ServiceSign search = new ServiceSign("SvrQuestion.search");
        public static final ServiceSign searchChildQuestion = new ServiceSign("SvrQuestion.searchChildQuestion");
    }

    public static class SvrReportListManage {
        public static final ServiceSign detail = new ServiceSign("SvrReportListManage.detail");
        public static final ServiceSign download = new ServiceSign("SvrReportListManage.download");
        public static final ServiceSign modify = new ServiceSign("SvrReportListManage.modify");
        public static final ServiceSign search = new ServiceSign("SvrReportListManage.search");
    }

    /**
     * Six signs; searchUrlError, summary and monitoring are each a separate string from search and
     * list.
     */
    public static class SvrTimeoutManage {
        public static final ServiceSign delete = new ServiceSign("SvrTimeoutManage.delete");
        public static final ServiceSign list = new ServiceSign("SvrTimeoutManage.list");
        public static final ServiceSign monitoring = new ServiceSign("SvrTimeoutManage.monitoring");
        public static final ServiceSign search = new ServiceSign("SvrTimeoutManage.search");
        public static final ServiceSign searchUrlError = new ServiceSign("SvrTimeoutManage.searchUrlError");
        public static final ServiceSign summary = new ServiceSign("SvrTimeoutManage.summary");
    }

    /**
     * A single sign still gets its own nested class, which keeps the class name equal to the
     * service part of its string.
     */
    public static class TAppTaskChargeNew {
        public static final ServiceSign autoMakeCharging = new ServiceSign("TAppTaskChargeNew.autoMakeCharging");
    }
}

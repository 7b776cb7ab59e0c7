package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.core.Application;

import org.springframework.stereotype.Component;

/**
 * Whether a company scans goods in the BC mode (on or off).
 */
@Component
public class AllowScanBCMode implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("启用BC扫码模式");
    }

    @Override
    public String getDefault() {
        // Stays off unless the company or its industry preset sets another value.
        return "off";
    }

    /** The company's value of the option, on or off. */
    public static String value(IHandle handle) {
        // Resolved in this order: the company's own value, then its industry preset, then "off".
        return CorpOptionReader.value(handle, Application.getBean(AllowScanBCMode.class));
    }
}

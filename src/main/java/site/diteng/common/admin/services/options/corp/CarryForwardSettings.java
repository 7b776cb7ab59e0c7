package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * How a company carries its books forward at month end (the option coded _CarryForward_).
 */
@Component
public class CarryForwardSettings implements IOption {

    /**
     * There is no getDefault override, so the default declared in IOption applies.
     */
    @Override
    public String getTitle() {
        return Lang.as("结转设置");
    }
}

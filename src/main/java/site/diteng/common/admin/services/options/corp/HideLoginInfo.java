package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * Whether the sign-in details are hidden from a company's users (the option coded _HideLoginInfo_).
 */
@Component
public class HideLoginInfo implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("隐藏登录信息");
    }

    @Override
    public String getDefault() {
        // Sign-in details are not hidden unless the company sets the option.
        return "off";
    }
}

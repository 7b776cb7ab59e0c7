package site.diteng.common.admin.services.options.user;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * Whether a user may see profits (on or off).
 */
@Component
public class AllowViewProfit implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("允许查看利润");
    }

    @Override
    public String getDefault() {
        // Profits stay hidden for users who never set this option.
        return "off";
    }
}

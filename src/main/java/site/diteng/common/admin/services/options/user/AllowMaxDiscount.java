/*
 * A user option for the largest discount rate a user may give, with a translated title and a
 * default of "1".
 */
package site.diteng.common.admin.services.options.user;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * The largest discount rate a user may give.
 */
@Component
public class AllowMaxDiscount implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("允许最大折扣");
    }

    @Override
    public String getDefault() {
        // UserOptionReader falls back to this text when the user has no stored value.
        return "1";
    }
}

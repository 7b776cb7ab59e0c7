package site.diteng.common.admin.services.options.user;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * The lowest price a user may discount to; -1 sets no limit.
 */
@Component
public class AllowMaxDiscountPrice implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("允许最低折扣价");
    }

    @Override
    public String getDefault() {
        // "-1" marks no limit, so a user without a setting has no lowest price.
        return "-1";
    }
}

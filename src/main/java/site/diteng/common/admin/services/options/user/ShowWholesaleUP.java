package site.diteng.common.admin.services.options.user;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * Whether a user sees wholesale prices: 0 no, 1 view, 2 view and change.
 */
@Component
public class ShowWholesaleUP implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("显示批发价");
    }

    @Override
    public String getDefault() {
        // "0" hides wholesale prices until the user is granted 1 or 2.
        return "0";
    }
}

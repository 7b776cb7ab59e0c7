package site.diteng.common.admin.services.options.user;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * The page a user sees first after signing in; roles hand theirs to their users.
 */
@Component
public class UserDefaultPage implements IOption {

    /**
     * There is no getDefault override, so the default declared in IOption applies.
     */
    @Override
    public String getTitle() {
        return Lang.as("用户默认首页");
    }
}

package site.diteng.common.admin.services.options.user;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * The affiliation types of vehicles a user may see; empty for all.
 */
@Component
public class AllowViewCarAffiliatedType implements IOption {

    /**
     * There is no getDefault override, so the default declared in IOption applies.
     */
    @Override
    public String getTitle() {
        return Lang.as("允许查看的车辆挂靠类型");
    }
}

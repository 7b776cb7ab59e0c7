package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * How a company values its cost: 1 moving weighted average, 2 monthly weighted average.
 */
@Component
public class CostCalMethod implements IOption {

    /**
     * There is no getDefault override, so the default comes from IOption, not from 1 or 2.
     */
    @Override
    public String getTitle() {
        return Lang.as("成本计价方法");
    }
}

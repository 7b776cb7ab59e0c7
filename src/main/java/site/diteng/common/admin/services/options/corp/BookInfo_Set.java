package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * How a company shows its own details (the option coded _BookInfoSet_ on pages).
 */
@Component
public class BookInfo_Set implements IOption {

    /**
     * There is no getDefault override, so the default declared in IOption applies.
     */
    @Override
    public String getTitle() {
        return Lang.as("帐套信息设置");
    }
}

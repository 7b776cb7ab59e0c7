package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The highest risk level of a vehicle that may still be arranged for a transport.
 */
@Component
public class AllowArrangeCarRiskLevel implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("允许排车的最高风险等级");
    }

    @Override
    public String getDefault() {
        // "0" means no limit, so a company that never set the option may arrange vehicles of any
        // risk level.
        return "0";
    }

    /** The risk levels, keyed by the stored value. */
    public static Map<String, String> getOptions() {
        // Keys are the stored values and rise with the risk. The display order follows insertion.
        Map<String, String> items = new LinkedHashMap<>();
        items.put("0", Lang.as("不限制"));
        items.put("1", Lang.as("低风险"));
        items.put("2", Lang.as("中风险"));
        items.put("3", Lang.as("高风险"));
        return items;
    }
}

package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The version of the chart of accounts a company keeps its books with.
 */
@Component
public class AccountVersionSettings implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("会计科目版本");
    }

    /** The versions, keyed by the stored value. */
    public static Map<String, String> getOptions() {
        // Keys are the values stored for the option. LinkedHashMap keeps them in the order 1, 2, 3
        // for display.
        Map<String, String> items = new LinkedHashMap<>();
        items.put("1", Lang.as("简易会计科目2008"));
        items.put("2", Lang.as("标准会计科目2022"));
        items.put("3", Lang.as("国家标准会计科目2023"));
        return items;
    }
}

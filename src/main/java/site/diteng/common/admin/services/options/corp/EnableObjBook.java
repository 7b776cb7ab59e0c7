package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Whether a company keeps its books by object code (1) or by account (2).
 */
@Component
public class EnableObjBook implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("启用会计科目或对象代码核算");
    }

    /** The ways of keeping books, keyed by the stored value. */
    public static Map<String, String> getOptions() {
        // Keys are stored values, not ordinals. There is no "0" entry, and this class sets no
        // default.
        Map<String, String> items = new LinkedHashMap<>();
        items.put("1", Lang.as("启用对象代码核算"));
        items.put("2", Lang.as("启用会计科目核算"));
        return items;
    }
}

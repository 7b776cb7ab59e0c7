package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The affiliation new vehicles get; stored as the ordinal of AffiliatedType.
 */
@Component
public class DefaultAffiliatedType implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("默认挂靠类型");
    }

    @Override
    public String getDefault() {
        // "0" is 自有车辆, the first constant of AffiliatedType.
        return "0";
    }

    /** How a vehicle belongs to the company. */
    public enum AffiliatedType {
        /**
         * Values are stored by ordinal, so add new types only at the end.
         */
        自有车辆, 挂靠车辆, 外协车辆
    }

    /** The types, keyed by their ordinal. */
    public static Map<String, String> getOptions() {
        Map<String, String> items = new LinkedHashMap<>();
        // Keys are ordinals as text, for example 外协车辆 gives "2".
        for (AffiliatedType item : AffiliatedType.values())
            items.put(String.valueOf(item.ordinal()), Lang.as(item.name()));
        return items;
    }
}

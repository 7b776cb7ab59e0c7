package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The acquisition status new vehicles get; stored as the ordinal of AcquisitionStatus.
 */
@Component
public class DefaultAcquisitionStatus implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("默认采集状态");
    }

    @Override
    public String getDefault() {
        // "0" is 未采集, the first constant of AcquisitionStatus.
        return "0";
    }

    /** The acquisition statuses of a vehicle. */
    public enum AcquisitionStatus {
        /**
         * Values are stored by ordinal, so reordering or inserting constants changes the meaning
         * of stored values.
         */
        未采集, 已采集
    }

    /** The statuses, keyed by their ordinal. */
    public static Map<String, String> getOptions() {
        Map<String, String> items = new LinkedHashMap<>();
        // The constant's name is also the text handed to Lang.as, so renaming a constant changes
        // its label.
        for (AcquisitionStatus item : AcquisitionStatus.values())
            items.put(String.valueOf(item.ordinal()), Lang.as(item.name()));
        return items;
    }
}

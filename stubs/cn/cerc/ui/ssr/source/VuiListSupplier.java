// Stand-in for the framework's list source: named choices, such as the constants of an enum, that
// the fields of a page offer.
package cn.cerc.ui.ssr.source;

import java.util.LinkedHashMap;
import java.util.Map;

public class VuiListSupplier {
    private final Map<String, String> items = new LinkedHashMap<>();

    /** The constants as choices: the ordinal as value and the name as text. */
    public VuiListSupplier(Enum<?>[] values) {
        for (Enum<?> item : values)
            items.put(String.valueOf(item.ordinal()), item.name());
    }

    public Map<String, String> items() {
        return items;
    }
}

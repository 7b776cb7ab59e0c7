package site.diteng.common.admin.services.cache;

import cn.cerc.db.core.IHandle;

import java.util.LinkedHashMap;
import java.util.Map;

import site.diteng.common.menus.entity.MenuInfoEntity;

/**
 * The modules of the system: the menus (s_menus) that belong to no module themselves.
 */
public class ModuleList {

    /** Each module's code with its name, in their order. */
    public static Map<String, String> getMap(IHandle handle) {
        // LinkedHashMap keeps the It_,Code_ order of the query. A repeated code keeps its first
        // position but takes the last name.
        Map<String, String> items = new LinkedHashMap<>();
        // Only rows with an empty Module_ count as modules.
        TableReader.list(MenuInfoEntity.class, where -> where.eq("Module_", ""), "order by It_,Code_")
                .forEach(item -> items.put(item.getCode_(), item.getName_()));
        return items;
    }
}

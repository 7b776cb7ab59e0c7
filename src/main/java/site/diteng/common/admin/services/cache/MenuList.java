package site.diteng.common.admin.services.cache;

import cn.cerc.db.core.Utils;
import cn.cerc.security.menu.MenuStatusEnum;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

import site.diteng.common.menus.entity.MenuInfoEntity;

/**
 * Looks up the menus of the system (s_menus) by menu code.
 */
@Component
public class MenuList {

    /** The menu of the code. */
    public Optional<MenuInfoEntity> get(String menuCode) {
        // An empty or null code finds nothing without querying s_menus.
        return TableReader.find(MenuInfoEntity.class, "Code_", menuCode);
    }

    /** The name of the menu, or the code itself when the menu is unknown. */
    public String getName(String menuCode) {
        return get(menuCode).map(MenuInfoEntity::getName_).filter(Utils::isNotEmpty).orElse(menuCode);
    }

    /** The short name of the menu, or "" when it has none or is unknown. */
    public String getShortName(String menuCode) {
        // Unlike getName, an unknown menu gives "" rather than the code. A null short name also
        // gives "".
        return get(menuCode).map(MenuInfoEntity::getShortName_).orElse("");
    }

    /** Whether the menu exists and is in use, so that it may be offered. */
    public boolean isPermit(String menuCode) {
        // Only the status 使用中 permits. An unknown or empty code is never permitted.
        return get(menuCode).filter(item -> item.getStatus_() == MenuStatusEnum.使用中).isPresent();
    }

    /**
     * This is the exact negation of isPermit, so an unknown menu counts as forbidden.
     */
    public boolean isForbid(String menuCode) {
        return !isPermit(menuCode);
    }

    /** Every menu, in their order. */
    public Stream<MenuInfoEntity> stream() {
        // Grouped by Module_ first, then by It_ and Code_ within each module.
        return TableReader.list(MenuInfoEntity.class, null, "order by Module_,It_,Code_").stream();
    }

    /** The menus of a module, in their order. */
    public List<MenuInfoEntity> getModuleMenus(String module) {
        // Modules themselves have an empty Module_, so passing "" lists the modules, as ModuleList
        // does.
        return TableReader.list(MenuInfoEntity.class, where -> where.eq("Module_", module),
                "order by It_,Code_");
    }
}

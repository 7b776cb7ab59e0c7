package site.diteng.common.admin.services.cache;

import cn.cerc.db.core.Utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.UserRolesInfoEntity;

/**
 * Looks up the roles (userroles) by role code. Roles are read from the table on every lookup, so
 * a change is seen at once and clearing has nothing to drop.
 */
@Component
public class RolesList {

    /** The role of the code. */
    public Optional<UserRolesInfoEntity> get(String roleCode) {
        // Each call queries userroles, so a role changed elsewhere is seen at once. A null or
        // empty code returns empty without a query.
        return TableReader.find(UserRolesInfoEntity.class, "Code_", roleCode);
    }

    /** The name of the role, or the code itself when the role is unknown. */
    public String getName(String roleCode) {
        // An empty name falls back to the code.
        return get(roleCode).map(UserRolesInfoEntity::getName_).filter(Utils::isNotEmpty).orElse(roleCode);
    }

    /** The roles in use of an industry, code with name, in their order. */
    public Map<String, String> getIndustryRoles(String industryCode) {
        Map<String, String> items = new LinkedHashMap<>();
        // Roles with Disable_ true are left out. A repeated code keeps its first position in the
        // map but takes the last name read.
        TableReader.list(UserRolesInfoEntity.class, where -> where.eq("IndustryCode_", industryCode)
                .eq("Disable_", false), "order by It_,Code_")
                .forEach(item -> items.put(item.getCode_(), item.getName_()));
        return items;
    }

    /** Called after a role changed; roles are not kept between lookups. */
    public void clear(String roleCode) {
    }

    /** Called after roles changed; roles are not kept between lookups. */
    public void clear() {
    }
}

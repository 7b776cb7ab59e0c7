package site.diteng.common.admin.services.cache;

import cn.cerc.db.core.Utils;

import java.util.Optional;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.SysProcEntity;

/**
 * Looks up the permission codes registered in the system (s_sysproc).
 */
@Component
public class ProcList {

    /** The permission of the code. */
    public Optional<SysProcEntity> get(String procCode) {
        // Each call reads s_sysproc. A null or empty code returns empty without a query.
        return TableReader.find(SysProcEntity.class, "Code_", procCode);
    }

    /** The name of the permission, or the code itself when it is not registered. */
    public String getName(String procCode) {
        // A registered code with an empty name is treated like an unknown one.
        return get(procCode).map(SysProcEntity::getName_).filter(Utils::isNotEmpty).orElse(procCode);
    }
}

package site.diteng.common.admin.services.options.user;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.IOption;
import cn.cerc.mis.ado.EntityQuery;

import site.diteng.common.admin.entity.UserOptionsEntity;

/**
 * Reads the value of a user option for the user of a handle: the value set for the user, else
 * the option's default.
 */
class UserOptionReader {

    static String value(IHandle handle, IOption option) {
        // A stored value wins even when empty. Only a missing row for this user and key gives the
        // default. There is no industry fallback, unlike company options.
        return EntityQuery.findOne(handle, UserOptionsEntity.class, handle.getUserCode(), option.getKey())
                .map(UserOptionsEntity::getValue_)
                .orElse(option.getDefault());
    }
}

package site.diteng.common.admin.services.cache;

import cn.cerc.mis.core.SystemBuffer;
import cn.cerc.mis.other.MemoryBuffer;

import java.util.Optional;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.UserInfoEntity;

/**
 * Looks up the platform's users (s_userinfo) by user code. Users are read from the table on
 * every lookup.
 */
@Component
public class UserList {

    /** The user of the code. */
    public Optional<UserInfoEntity.Index_UserCode> get(String userCode) {
        // A null or empty code returns empty without querying s_userinfo.
        return TableReader.find(UserInfoEntity.Index_UserCode.class, "Code_", userCode);
    }

    /** The main account (ID_) of the user, or "" when the user is unknown. */
    public String getUserId(String userCode) {
        // A null ID_ also gives "".
        return get(userCode).map(UserInfoEntity::getID_).orElse("");
    }

    /** Whether the user is a system account, which pages may not change. */
    public boolean isSystemUser(String userCode) {
        // Unknown users and users with a null account type count as not system accounts.
        return get(userCode).map(UserInfoEntity::getAccountType_)
                .filter(type -> type == UserInfoEntity.AccountTypeEnum.系统帐号)
                .isPresent();
    }

    /**
     * Drops what is kept in Redis about the user after the user changed: the list of users of
     * the user's main account.
     */
    public void flush(String userCode) {
        // The main account is looked up first because the Redis entry is keyed by it, not by the
        // user code.
        String userId = getUserId(userCode);
        // An unknown user, or one without a main account, has nothing to drop.
        if (!userId.isEmpty())
            MemoryBuffer.delete(SystemBuffer.User.UserList, userId, String.valueOf(10));
    }
}

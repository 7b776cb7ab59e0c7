package site.diteng.common.admin.other.exception;

import cn.cerc.db.core.Lang;

/**
 * The user named by a code has no record.
 */
public class UserNotFindException extends Exception {
    private static final long serialVersionUID = 1L;

    public UserNotFindException(String userCode) {
        // The template is translated first and the user code put in afterwards.
        super(String.format(Lang.as("用户 %s 不存在"), userCode));
    }
}

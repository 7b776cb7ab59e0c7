package site.diteng.common.admin.other.exception;

import cn.cerc.db.core.Lang;

/**
 * The role named by a code has no record.
 */
public class RoleNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public RoleNotFoundException(String roleCode) {
        // The template is translated first and the role code put in afterwards.
        super(String.format(Lang.as("角色 %s 不存在"), roleCode));
    }
}

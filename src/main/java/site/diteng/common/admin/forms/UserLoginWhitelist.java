package site.diteng.common.admin.forms;

import cn.cerc.db.core.SqlQuery;

/**
 * Users whose new devices are let in without a verification code (s_login_whitelist).
 */
public class UserLoginWhitelist {
    private static final String TABLE = "s_login_whitelist";

    /** Whether the user is on the whitelist. */
    public static boolean pass(String userCode) {
        SqlQuery query = new SqlQuery(null);
        query.add("select UserCode_ from %s", TABLE);
        query.addWhere().eq("UserCode_", userCode).build();
        query.openReadonly();
        // A user is on the list when at least one row carries the code; duplicate rows change
        // nothing.
        return !query.eof();
    }
}

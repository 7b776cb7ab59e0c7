// Stand-in for the framework's permission check: whether permissions ("admin", "users", or
// OperatorData strings joined by ";") grant what a request (an OperatorData string) asks for.
package cn.cerc.mis.security;

public class SecurityPolice {
    public static final String ADMIN = "admin";

    /**
     * True when the permissions hold "admin", when the request names no code or only "guest" or
     * "users" (what any signed-in user has), or when a permission of the requested code grants
     * every operation the request names. The corp is that of the user.
     */
    public static boolean validate(String corpNo, String permissions, String request) {
        OperatorData asked = OperatorData.parse(request == null ? "" : request);
        String code = asked.getCode();
        if (code.isEmpty() || Permission.GUEST.equals(code) || Permission.USERS.equals(code))
            return true;
        if (permissions == null || permissions.isBlank())
            return false;
        for (String item : permissions.split(";")) {
            if (item.isBlank())
                continue;
            OperatorData granted = OperatorData.parse(item);
            if (ADMIN.equals(granted.getCode()))
                return true;
            if (granted.getCode().equals(code) && granted.getOperators().containsAll(asked.getOperators()))
                return true;
        }
        return false;
    }
}

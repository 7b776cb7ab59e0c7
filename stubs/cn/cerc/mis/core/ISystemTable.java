// Stand-in for the framework's names of the system tables; the product gives the bean.
package cn.cerc.mis.core;

public interface ISystemTable {

    /** Accounts (帐套). */
    String getBookInfo();

    /** Device verification of users. */
    String getDeviceVerify();

    /** Access rights of roles. */
    String getRoleAccess();

    /** Users. */
    String getUserInfo();

    /** Roles of users. */
    String getUserRoles();
}

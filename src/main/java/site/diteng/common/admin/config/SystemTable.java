/*
 * Supplies the fixed table names the framework asks for through ISystemTable, plus one more name
 * for account options. Each getter returns a constant string, so renaming a table means changing
 * only its string here.
 */
package site.diteng.common.admin.config;

import cn.cerc.mis.core.ISystemTable;

import org.springframework.stereotype.Component;

/**
 * The names of the platform's system tables.
 */
@Component
public class SystemTable implements ISystemTable {

    @Override
    public String getBookInfo() {
        return "ourinfo";
    }

    /** Options of accounts. */
    public String getBookOptions() {
        return "vineoptions";
    }

    @Override
    public String getDeviceVerify() {
        return "accountverify";
    }

    @Override
    public String getRoleAccess() {
        return "useraccess";
    }

    @Override
    public String getUserInfo() {
        return "s_userinfo";
    }

    @Override
    public String getUserRoles() {
        return "userroles";
    }
}

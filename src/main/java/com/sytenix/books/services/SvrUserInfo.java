/*
 * Maintains user accounts in s_userinfo for administrators: reset a password, resign a user,
 * detach a user from its main account, or delete it. Each method loads the user with openUser and
 * returns notFound when no row matches. resetPassword and resign share the private resetPassword
 * stamp, and resign and Delete share deleteDevices. Writes run in a transaction, with a history
 * entry for the reset, resign and delete actions. The user list cache is cleared under the user's
 * former ID_ after resign, detach and Delete.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.MD5;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.core.DataValidate;

import com.sytenix.books.other.UserDeviceTool;
import com.sytenix.books.other.UserListCache;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.HistoryLevel;
import site.diteng.csp.api.ApiUserInfo;

/**
 * 用户帐号的维护：重置密码、离职、脱离主帐号、删除。每个方法以 headIn 的 UserCode_ 指定帐号。
 */
@Component
@Scope("prototype")
public class SvrUserInfo implements ApiUserInfo {
    /** The password a user gets when it is reset. */
    private static final String DEFAULT_PASSWORD = "123456";

    /**
     * Opened for editing, since each caller may change or delete the loaded row.
     */
    private static MysqlQuery openUser(IHandle handle, String userCode) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "s_userinfo");
        query.addWhere().eq("Code_", userCode).build();
        query.open();
        return query;
    }

    private static DataSet notFound(String userCode) {
        return new DataSet().setMessage(String.format(Lang.as("帐号 %s 不存在"), userCode));
    }

    /** Stamps the user's record with the default password, unlocked, and the updater. */
    private static void resetPassword(IHandle handle, MysqlQuery user, String userCode) {
        // The caller must have put the row in edit mode; this helper only sets values and does not
        // post.
        user.setValue("Encrypt_", true);
        // The hash covers the user code followed by the default password, so user u01 gets the MD5
        // of u01123456 and equal passwords still hash differently per user.
        user.setValue("Password_", MD5.get(userCode + DEFAULT_PASSWORD));
        // Unlocking and zeroing VerifyTimes_ let the user log in with the new password right away.
        user.setValue("Lock_", false);
        user.setValue("VerifyTimes_", 0);
        user.setValue("UpdateUser_", handle.getUserCode());
        user.setValue("UpdateDate_", new Datetime());
    }

    @Description("重置帐号密码")
    @DataValidate(value = "UserCode_", name = "用户帐号")
    @Override
    public DataSet resetPassword(IHandle handle, DataSet dataIn) {
        String userCode = dataIn.head().getString("UserCode_");
        MysqlQuery user = openUser(handle, userCode);
        if (user.eof())
            return notFound(userCode);
        try (Transaction tx = new Transaction(handle)) {
            user.edit();
            resetPassword(handle, user, userCode);
            user.post();
            // The history text includes the new password in plain form, written in the same
            // transaction as the change.
            HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将帐号 %s 的密码重置为：%s"),
                    handle.getUserCode(), userCode, DEFAULT_PASSWORD));
            tx.commit();
        }
        // Stored device data is cleared only after the commit, so a failed reset leaves the
        // devices in place.
        new UserDeviceTool(handle).clear(userCode);
        return new DataSet().setState(1);
    }

    @Description("帐号离职")
    @DataValidate(value = "UserCode_", name = "用户帐号")
    @Override
    public DataSet resign(IHandle handle, DataSet dataIn) {
        String userCode = dataIn.head().getString("UserCode_");
        MysqlQuery user = openUser(handle, userCode);
        if (user.eof())
            return notFound(userCode);
        // ID_ is read before the edit blanks it, because the cache below is cleared under the old
        // main-account id.
        String userId = user.getString("ID_");
        try (Transaction tx = new Transaction(handle)) {
            // 清理个人信息，脱离主帐号，恢复为初始待使用状态
            user.edit();
            user.setValue("ID_", "");
            user.setValue("Mobile_", "");
            user.setValue("ERPAccount_", "");
            resetPassword(handle, user, userCode);
            user.post();
            // 重新登录时须再次进行设备认证
            new UserDeviceTool(handle).clear(userCode);
            // Deleting the accountverify rows inside the transaction means the user must verify
            // each device again after resigning.
            deleteDevices(handle, userCode);
            HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 为帐号 %s 办理了离职"),
                    handle.getUserCode(), userCode));
            tx.commit();
        }
        UserListCache.clear(userId);
        return new DataSet().setState(1);
    }

    private static void deleteDevices(IHandle handle, String userCode) {
        MysqlQuery devices = new MysqlQuery(handle);
        devices.add("select * from %s", "accountverify");
        devices.addWhere().eq("UserCode_", userCode).build();
        devices.open();
        while (!devices.eof())
            devices.delete();
    }

    @Description("从主帐号脱离，保留密保手机")
    @DataValidate(value = "UserCode_", name = "用户帐号")
    @Override
    public DataSet detach(IHandle handle, DataSet dataIn) {
        String userCode = dataIn.head().getString("UserCode_");
        MysqlQuery user = openUser(handle, userCode);
        if (user.eof())
            return notFound(userCode);
        String userId = user.getString("ID_");
        // An empty ID_ or one equal to the user's own code means the user already has no separate
        // main account to leave.
        if (userId.isEmpty() || userId.equals(userCode))
            return new DataSet().setMessage(String.format(Lang.as("帐号 %s 没有可脱离的主帐号"), userCode));
        MysqlQuery account = new MysqlQuery(handle);
        account.add("select * from %s", "s_account");
        // Both the current main account and any account named after the user are loaded in one
        // query.
        account.addWhere().in("AccountID_", List.of(userId, userCode)).build();
        account.open();
        // The user's code becomes the new AccountID_, so an existing account with that id blocks
        // the detach.
        if (account.locate("AccountID_", userCode))
            return new DataSet().setMessage(String.format(Lang.as("主帐号 %s 已存在"), userCode));
        // 以帐号代码为新的主帐号，只带上原来的密保手机
        String secretMobile = account.locate("AccountID_", userId) ? account.getString("SecretMobile_") : "";
        String countryCode = account.locate("AccountID_", userId) ? account.getString("CountryCode_") : "";
        try (Transaction tx = new Transaction(handle)) {
            account.append();
            account.setValue("AccountID_", userCode);
            account.setValue("CountryCode_", countryCode);
            account.setValue("SecretMobile_", secretMobile);
            // The new main account takes over the user's stored password, so the login does not
            // change.
            account.setValue("Password_", user.getString("Password_"));
            account.setValue("Enabled_", 1);
            account.setValue("UpdateUser_", handle.getUserCode());
            account.setValue("UpdateDate_", new Datetime());
            account.setValue("AppUser_", handle.getUserCode());
            account.setValue("AppDate_", new Datetime());
            account.post();
            user.edit();
            user.setValue("ID_", userCode);
            user.setValue("UpdateUser_", handle.getUserCode());
            user.setValue("UpdateDate_", new Datetime());
            user.post();
            tx.commit();
        }
        UserListCache.clear(userId);
        return new DataSet().setState(1);
    }

    @Description("删除帐号")
    @DataValidate(value = "UserCode_", name = "用户帐号")
    @Override
    public DataSet Delete(IHandle handle, DataSet dataIn) {
        String userCode = dataIn.head().getString("UserCode_");
        MysqlQuery user = openUser(handle, userCode);
        if (user.eof())
            return notFound(userCode);
        String userId = user.getString("ID_");
        // Device data is cleared before the transaction starts, so it is gone even if the delete
        // below fails.
        new UserDeviceTool(handle).clear(userCode);
        try (Transaction tx = new Transaction(handle)) {
            deleteDevices(handle, userCode);
            user.delete();
            HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 删除了帐号 %s"), handle.getUserCode(), userCode));
            tx.commit();
        }
        UserListCache.clear(userId);
        return new DataSet().setState(1);
    }
}

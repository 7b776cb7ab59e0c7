/*
 * Records and revokes the devices a user logs in from, and counts which client types they use.
 * registerDevice finds the device-verify row for a user code and machine code, then refreshes it
 * or inserts a new one with a six-digit code valid for fifteen minutes. clear reverses this: it
 * resets in-use device rows, drops the matching Redis keys and ends current-user sessions.
 * updateLoginClient counts logins per corporation, user and client name. Every query runs with
 * this object as its IHandle, so setSession must have run first, which the constructor does.
 */
package com.sytenix.books.other;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.ISystemTable;
import cn.cerc.mis.core.SystemBuffer;
import cn.cerc.mis.other.MemoryBuffer;

import java.util.ArrayList;
import java.util.List;

import redis.clients.jedis.Jedis;

import site.diteng.common.admin.entity.UserMessageEntity;
import site.diteng.common.admin.forms.UserLoginWhitelist;
import site.diteng.common.admin.services.cache.UserList;

/**
 * Acts as its own IHandle so each MysqlQuery it builds runs under the caller's session.
 */
public class UserDeviceTool implements IHandle {
    private ISession session;
    /**
     * Set in setSession and supplies the device-verify table name that registerDevice queries.
     */
    private ISystemTable systemTable;

    public UserDeviceTool(IHandle handle) {
        setSession(handle.getSession());
    }

    /**
     * Upserts one row keyed by user code and machine code; used is the requested Used_ value,
     * which the whitelist and pure-driver checks can raise to 1.
     */
    public void registerDevice(String userId, String corpNo, String userCode, String machineCode, int used) {
        MysqlQuery query = new MysqlQuery(this);
        query.add("select * from %s ", systemTable.getDeviceVerify());
        query.addWhere().eq("UserCode_", userCode).eq("MachineCode_", machineCode).build();
        query.open();
        if (!query.eof()) {
            // A stored Used_ of 2 is left as it is: the row is not edited and LastTime_ is not
            // refreshed.
            if (query.getInt("Used_") == 2) {
                return;
            }
            query.edit();
            // On an existing row, a used other than 1 keeps the stored value instead of
            // overwriting it.
            if (used == 1) {
                query.setValue("Used_", 1);
            }
            if (UserLoginWhitelist.pass(userCode)) {
                query.setValue("Used_", 1);
                query.setValue("Remark_", Lang.as("白名单用户，可直接放行"));
            }

            query.setValue("UserID_", userId);
            query.setValue("LastTime_", new Datetime());
            query.post();
        } else {
            query.append();
            query.setValue("UserID_", userId);
            query.setValue("CorpNo_", corpNo);
            query.setValue("UserCode_", userCode);
            // A new row gets a six-digit verify code with a deadline fifteen minutes from now.
            query.setValue("VerifyCode_", Utils.getNumRandom(6));
            query.setValue("DeadLine_", new Datetime().inc(Datetime.DateType.Minute, 15));
            query.setValue("MachineCode_", machineCode);
            // The prefixes "i_" and "n_" set type and name directly; any other code is named by
            // getMachineName, e.g. "webclient" gives "Web".
            if (machineCode.startsWith("i_")) {
                query.setValue("MachineType_", 6);
                query.setValue("MachineName_", "iphone");
            } else if (machineCode.startsWith("n_")) {
                query.setValue("MachineType_", 7);
                query.setValue("MachineName_", "android");
            } else {
                query.setValue("MachineType_", 0);
                query.setValue("MachineName_", UserDeviceTool.getMachineName(machineCode));
            }
            if (UserLoginWhitelist.pass(userCode)) {
                used = 1;
                query.setValue("Remark_", Lang.as("白名单用户，可直接放行"));
            } else {
                query.setValue("Remark_", Lang.as("普通用户，正常校验"));
            }

            // Runs after the whitelist check, so a user who matches both ends with the pure-driver
            // remark.
            if (isPureDriver(userId, corpNo, userCode)) {
                used = 1;
                query.setValue("Remark_", Lang.as("纯净司机，直接放行"));
            }

            query.setValue("Used_", used);
            query.setValue("FirstTime_", new Datetime());
            query.setValue("LastTime_", new Datetime());
            query.setValue("UpdateUser_", userCode);
            query.setValue("UpdateDate_", new Datetime());
            query.setValue("AppUser_", userCode);
            query.setValue("AppDate_", new Datetime());
            query.setValue("UpdateKey_", Utils.newGuid());
            query.post();
        }
    }

    // 纯净司机：帐套220701下，该用户ID只对应此一个用户代码时放行
    private boolean isPureDriver(String userId, String corpNo, String userCode) {
        if (!"220701".equals(corpNo))
            return false;
        MysqlQuery users = new MysqlQuery(this);
        users.add("select Code_ from %s", "s_userinfo");
        users.addWhere().eq("ID_", userId).build();
        users.open();
        if (users.records().stream().noneMatch(row -> row.getString("Code_").equals(userCode)))
            return false;
        return users.size() == 1;
    }

    public void clear(String userCode) {
        this.clear(userCode, "");
    }

    /**
     * An empty userCode does nothing. Machine codes from the authorize-token table, plus liveCode
     * when given, form a keep list that step one skips. Step two sets Viability_ to -1 on every
     * current-user row for the account whose Viability_ is not 999999.
     */
    public void clear(String userCode, String liveCode) {
        if (Utils.isEmpty(userCode))
            return;

        // 查找授权设备
        MysqlQuery auths = new MysqlQuery(this);
        auths.add("select MachineCode_ from %s", "t_authorize_token");
        auths.addWhere().eq("UserCode_", userCode).build();
        auths.openReadonly();
        // Copied into an ArrayList so that liveCode can be appended to the list the stream
        // returns.
        List<String> whiteList = new ArrayList<>(auths.records().stream().map(row -> row.getString("MachineCode_")).toList());
        if (Utils.isNotEmpty(liveCode))
            whiteList.add(liveCode);

        // 规则一：使用过的设备，清除设备缓存与设备使用状态
        MysqlQuery device = new MysqlQuery(this);
        device.add("select * from %s", "accountverify");
        device.addWhere().eq("UserCode_", userCode).eq("Used_", UsedEnum.使用中).build();
        device.open();
        while (device.fetch()) {
            String deviceId = device.getString("MachineCode_");
            // A kept device keeps both its Redis device key and its in-use state.
            if (whiteList.contains(deviceId)) {
                continue;
            }
            String key = MemoryBuffer.buildKey(SystemBuffer.User.device, new String[]{userCode, deviceId});
            try (Jedis redis = JedisFactory.getJedis()) {
                redis.del(key);
            }
            device.edit();
            device.setValue("Used_", UsedEnum.未使用);
            device.post();
        }

        // 规则二：清除当前用户登录后的缓存数据
        UserList userList = SpringBean.get(UserList.class);
        MysqlQuery query4 = new MysqlQuery(this);
        query4.add("select * from %s", "currentuser");
        query4.addWhere().eq("Account_", userCode).neq("Viability_", 999999).build();
        query4.open();
        while (query4.fetch()) {
            String token = query4.getString("LoginID_");
            // 1、清除用户缓存
            String usersKey = MemoryBuffer.buildKey(SystemBuffer.Token.UserInfoHash, new String[]{token});
            // 2、清除用户的登录Token
            String listKey = MemoryBuffer.buildKey(SystemBuffer.Token.WorkingSet, new String[]{userCode});
            // 3、清除用户消息通知缓存
            String msgKey = MemoryBuffer.buildObjectKey(UserMessageEntity.class, userList.getUserId(userCode), 10);
            try (Jedis redis = JedisFactory.getJedis()) {
                redis.del(usersKey);
                // Removes only this token from the user's working set and leaves the rest of the
                // set in place.
                redis.srem(listKey, token);
                redis.del(msgKey);
            }
            query4.edit();
            query4.setValue("Viability_", -1);
            query4.post();
        }
    }

    /**
     * The client name comes from getMachineName, so e.g. "webclient" and every "b-" code add to
     * the same "Web" row.
     */
    public void updateLoginClient(String corpNo, String userCode, String machineCode) {
        String client = getMachineName(machineCode);
        // 记录登录客户端及其登录次数
        MysqlQuery query = new MysqlQuery(this);
        query.add("select * from %s", "loginclient");
        query.addWhere().eq("CorpNo_", corpNo).eq("UserCode_", userCode).eq("Client_", client).build();
        query.open();
        if (query.eof()) {
            query.append();
            query.setValue("CorpNo_", corpNo);
            query.setValue("UserCode_", userCode);
            query.setValue("Client_", client);
            query.setValue("Count_", 1);
            query.setValue("AppDate_", new Datetime());
            query.setValue("UpdateDate_", new Datetime());
            query.post();
        } else {
            query.edit();
            query.setValue("Count_", query.getInt("Count_") + 1);
            query.setValue("UpdateDate_", new Datetime());
            query.post();
        }
    }

    @Override
    public ISession getSession() {
        return session;
    }

    /**
     * registerDevice reads systemTable, so it relies on this method having run.
     */
    public void setSession(ISession session) {
        this.session = session;
        systemTable = Application.getBean(ISystemTable.class);
    }

    /**
     * Checks run in order and the first match wins, so prefixes win over the length test: a
     * 29-character code starting "i_" gives "iOS", an unprefixed one gives ".net", and anything
     * unmatched gives "Delphi".
     */
    public static String getMachineName(String machineCode) {
        String client;
        if (machineCode.startsWith("n_") || "n_null".equals(machineCode)
                || "n_000000000000000".equals(machineCode))
            client = "Android";
        else if (machineCode.startsWith("i_"))
            client = "iOS";
        else if (machineCode.length() == 29)
            client = ".net";
        else if (machineCode.equals("webclient") || machineCode.startsWith("b-")
                || "TEST".equalsIgnoreCase(machineCode))
            client = "Web";
        else if (machineCode.startsWith("wx_"))
            client = "WeChat";
        else
            client = "Delphi";
        return client;
    }
}

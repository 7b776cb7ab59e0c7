/*
 * Lists login sessions from currentuser with the company short name and the user name, and forces
 * one session offline. GetCurrentUser combines optional filters on login day range, company,
 * account and online state, adds a text search over four columns, and returns the newest login
 * first. KillSession finds the session by LoginID_ and refuses unknown or already offline
 * sessions. It then removes the token from Redis before marking the row with Viability_ -1 and a
 * logout time.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Datetime.DateType;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.SystemBuffer;
import cn.cerc.mis.other.MemoryBuffer;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

import site.diteng.csp.api.ApiHeartbeat;

/**
 * The login sessions of users (currentuser): one row per login; a Viability_ above 0 is a
 * session still online.
 */
@Component
@Scope("prototype")
public class SvrHeartbeat implements ApiHeartbeat {

    @Override
    @Description("查询登录会话")
    public DataSet GetCurrentUser(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        MysqlQuery query = new MysqlQuery(handle);
        // Left joins keep sessions whose company or user row is missing; their ShortName_ or Name_
        // is then null.
        query.add("select c.*,o.ShortName_,u.Name_ from %s c", "currentuser");
        query.add("left join %s o on o.CorpNo_=c.CorpNo_", "ourinfo");
        query.add("left join %s u on u.Code_=c.Account_", "s_userinfo");
        SqlWhere where = query.addWhere();
        // The dates are whole days: the end day is included up to its last moment.
        if (!headIn.getDatetime("LoginFrom_").isEmpty())
            where.gte("c.LoginTime_", headIn.getDatetime("LoginFrom_").toDayStart());
        if (!headIn.getDatetime("LoginTo_").isEmpty())
            where.lt("c.LoginTime_", headIn.getDatetime("LoginTo_").toDayStart().inc(DateType.Day, 1));
        if (headIn.hasValue("CorpNo_"))
            where.eq("c.CorpNo_", headIn.getString("CorpNo_"));
        if (headIn.hasValue("Account_"))
            where.eq("c.Account_", headIn.getString("Account_"));
        // Only a true Viability_ flag limits the list to online sessions; false or absent lists
        // all of them.
        if (headIn.getBoolean("Viability_"))
            where.gt("c.Viability_", 0);
        where.build();
        // The text condition is added after build, and starts with where or and depending on
        // whether any filter above produced a clause.
        if (headIn.hasValue("SearchText_")) {
            String text = "%" + headIn.getString("SearchText_") + "%";
            query.add(where.isEmpty() ? "where" : "and");
            query.add("(c.CorpNo_ like ? or c.Account_ like ? or u.Name_ like ? or o.ShortName_ like ?)");
            // Four placeholders, one for each column in the OR group, all bound to the same %text%
            // value.
            for (int i = 0; i < 4; i++)
                query.sql().addParam(text);
        }
        query.add("order by c.LoginTime_ desc");
        query.openReadonly();
        return query.disableStorage().setState(1);
    }

    @Override
    @Description("强制登录会话下线")
    @DataValidate(value = "SessionID_", name = "会话")
    public DataSet KillSession(IHandle handle, DataSet dataIn) {
        String token = dataIn.head().getString("SessionID_");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "currentuser");
        query.addWhere().eq("LoginID_", token).build();
        query.open();
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("会话 %s 不存在"), token));
        // A Viability_ of 0 or below counts as offline, including the -1 written by this method.
        if (query.getInt("Viability_") <= 0)
            return new DataSet().setMessage(Lang.as("该会话已经下线"));
        // The token's cached user details and its place in the user's working set go first, so the
        // token cannot be used any more.
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.del(MemoryBuffer.buildKey(SystemBuffer.Token.UserInfoHash, token));
            // Removes the token from the set kept for the session's account, leaving that
            // account's other tokens in place.
            redis.srem(MemoryBuffer.buildKey(SystemBuffer.Token.WorkingSet, query.getString("Account_")), token);
        }
        query.edit();
        // -1 marks a forced logout, and the offline check above then rejects a second kill.
        query.setValue("Viability_", -1);
        query.setValue("LogoutTime_", new Datetime());
        query.post();
        return new DataSet().setState(1);
    }
}

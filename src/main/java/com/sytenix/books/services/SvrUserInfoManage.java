/*
 * Serves the user accounts of an account set: a filtered list, one account's details and a change
 * to it. The list and the details both read through users, which joins each user to its main
 * account's phones and its role's name. modify writes the user row and, when the user has an ID_,
 * the phone fields of the s_account row whose AccountID_ equals that ID_, all in one transaction,
 * and then clears the user list cache for that ID_.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.core.DataValidate;

import com.sytenix.books.other.UserListCache;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.UserInfoEntity.EnableEnum;
import site.diteng.csp.api.ApiUserInfoManage;

/**
 * 帐套的用户帐号：列表、帐号详情与修改。帐号的手机号码存于其主帐号（s_account）。
 */
@Component
@Scope("prototype")
public class SvrUserInfoManage implements ApiUserInfoManage {

    /** The users with their main account's phones and their role name. */
    private static MysqlQuery users(IHandle handle) {
        // The left joins keep users that have no main account or no role. The u.ID_<>'' condition
        // stops a user with an empty ID_ from matching an account row, so its phone columns stay
        // null.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select u.*,r.Name_ as ReferRoleName_,a.CountryCode_,a.LoginMobile_,a.SecretMobile_");
        query.add("from %s u left join %s a on a.AccountID_=u.ID_ and u.ID_<>''", "s_userinfo", "s_account");
        query.add("left join %s r on r.Code_=u.RoleCode_", "userroles");
        return query;
    }

    @Description("帐套的用户帐号列表")
    @DataValidate(value = "CorpNo_", name = "帐套代码")
    @Override
    public DataSet userList(IHandle handle, DataRow headIn) {
        MysqlQuery query = users(handle);
        // CorpNo_ is required by DataValidate, so each listing covers one account set. The enabled
        // filter compares with the ordinal of EnableEnum, so reordering that enum changes which
        // rows match.
        SqlWhere where = query.addWhere();
        where.eq("u.CorpNo_", headIn.getString("CorpNo_"));
        // 勾选启用否时只列出启用的帐号
        if (headIn.getBoolean("Enabled_"))
            where.eq("u.Enabled_", EnableEnum.启用.ordinal());
        where.build();
        // Called after where.build(), with the search text and four columns, one of them the main
        // account's login mobile from the join.
        SearchLink.add(query, where, headIn.getString("SearchText_"), "u.Code_", "u.Name_", "u.Mobile_",
                "a.LoginMobile_");
        query.add("order by u.Code_");
        query.openReadonly();
        DataSet dataOut = new DataSet();
        // Each row is copied into a fresh DataSet, so the query itself is not handed back.
        for (DataRow row : query.records())
            dataOut.append().current().copyValues(row);
        return dataOut.setState(1);
    }

    @Description("下载用户帐号详情")
    @DataValidate(value = "UserCode_", name = "用户帐号")
    @Override
    public DataSet download(IHandle handle, DataRow headIn) {
        String userCode = headIn.getString("UserCode_");
        MysqlQuery query = users(handle);
        query.addWhere().eq("u.Code_", userCode).build();
        query.openReadonly();
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("帐号 %s 不存在"), userCode));
        DataSet dataOut = new DataSet();
        // Only the current row is copied, into the head, so the result carries no records.
        dataOut.head().copyValues(query.current());
        return dataOut.setState(1);
    }

    @Description("修改用户帐号")
    @DataValidate(value = "UserCode_", name = "用户帐号")
    @Override
    public DataSet modify(IHandle handle, DataRow headIn) {
        String userCode = headIn.getString("UserCode_");
        MysqlQuery user = new MysqlQuery(handle);
        user.add("select * from %s", "s_userinfo");
        user.addWhere().eq("Code_", userCode).build();
        user.open();
        if (user.eof())
            return new DataSet().setMessage(String.format(Lang.as("帐号 %s 不存在"), userCode));
        // ID_ links the user to its main account in s_account and keys the cache clear at the end;
        // an empty ID_ skips the account update.
        String userId = user.getString("ID_");
        try (Transaction tx = new Transaction(handle)) {
            user.edit();
            // Each field changes only when the head has it, so a partial head leaves the rest as
            // stored. LoginMobile_ goes to the user's own Mobile_ here and to the account below.
            if (headIn.exists("UserName_"))
                user.setValue("Name_", headIn.getString("UserName_"));
            if (headIn.exists("SuperUser_"))
                user.setValue("SuperUser_", headIn.getBoolean("SuperUser_"));
            // Enabled_ is stored as an EnableEnum ordinal, not as a boolean.
            if (headIn.exists("Enabled_"))
                user.setValue("Enabled_", headIn.getBoolean("Enabled_") ? EnableEnum.启用.ordinal()
                        : EnableEnum.停用.ordinal());
            if (headIn.exists("LoginMobile_"))
                user.setValue("Mobile_", headIn.getString("LoginMobile_"));
            // The update user and date are stamped on every call, even when the head changes
            // nothing else.
            user.setValue("UpdateUser_", handle.getUserCode());
            user.setValue("UpdateDate_", new Datetime());
            user.post();
            // 手机号码属于主帐号，同一主帐号下的其他帐号一并生效
            if (!userId.isEmpty()) {
                MysqlQuery account = new MysqlQuery(handle);
                account.add("select * from %s", "s_account");
                account.addWhere().eq("AccountID_", userId).build();
                account.open();
                if (!account.eof()) {
                    account.edit();
                    // Only the phone fields present in the head are copied; the row is still
                    // posted if none are.
                    for (String field : new String[] { "CountryCode_", "LoginMobile_", "SecretMobile_" }) {
                        if (headIn.exists(field))
                            account.setValue(field, headIn.getString(field));
                    }
                    account.post();
                }
            }
            // The user post and the account post are committed together here.
            tx.commit();
        }
        // Reached only after the commit, when no exception left the transaction block; it also
        // runs with an empty userId.
        UserListCache.clear(userId);
        return new DataSet().setState(1);
    }
}

package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiCurrentUser;

/**
 * The logins of the users of an account set (currentuser).
 */
@Component
@Scope("prototype")
public class SvrCurrentUser implements ApiCurrentUser {

    /**
     * The logins of one account set from CurDate_From up to, but not including, CurDate_To, with
     * the user's code and name.
     */
    @Override
    @Description("查询帐套的用户登录明细")
    @DataValidate(value = "CorpCode_", name = "帐套代码")
    public DataSet Search(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select c.Account_ as Code_,u.Name_,c.LoginTime_,c.LogoutTime_ from %s c", "currentuser");
        // A left join, so logins of users missing from s_userinfo are still listed, with an empty
        // name.
        query.add("left join %s u on u.Code_=c.Account_", "s_userinfo");
        // CorpCode_ is required, so the list is always limited to one account set.
        var where = query.addWhere().eq("c.CorpNo_", headIn.getString("CorpCode_"));
        if (headIn.hasValue("CurDate_From"))
            where.gte("c.LoginTime_", headIn.getDatetime("CurDate_From"));
        if (headIn.hasValue("CurDate_To"))
            where.lt("c.LoginTime_", headIn.getDatetime("CurDate_To"));
        where.build();
        query.add("order by c.LoginTime_");
        query.openReadonly();
        // State 1 marks success for the caller.
        return query.disableStorage().setState(1);
    }
}

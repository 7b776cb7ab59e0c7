package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Datetime.DateType;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiUserLog;

/**
 * Login statistics: the logins (currentuser) counted per account set and day.
 */
@Component
@Scope("prototype")
public class SvrUserLog implements ApiUserLog {
    /** At most this many days after BeginDate_ are counted, so there are at most 31 day columns. */
    private static final int MAX_DAYS = 30;

    /**
     * One row per account set that logged in between BeginDate_ and EndDate_ (whole days), with
     * its company, contact and customer service, and in D1, D2 ... the number of logins on the
     * first, second ... day. A day without logins is left without a value.
     */
    @Override
    @Description("用户登录统计")
    @DataValidate(value = "BeginDate_", name = "起始日期")
    @DataValidate(value = "EndDate_", name = "截止日期")
    public DataSet GetLoginCount(IHandle handle, DataRow headIn) {
        Datetime begin = headIn.getDatetime("BeginDate_").toDayStart();
        // Days between the two day starts, capped at MAX_DAYS. A begin and end 3 days apart give
        // days = 3, so D1..D4 are filled. An end before the begin gives no day columns and no
        // logins.
        int days = Math.min(headIn.getDatetime("EndDate_").toDayStart().subtract(DateType.Day, begin), MAX_DAYS);

        DataSet dataOut = new DataSet();
        dataOut.fields().add("CorpCode_").setName(Lang.as("企业编号"));
        dataOut.fields().add("CorpName_").setName(Lang.as("企业名称"));
        dataOut.fields().add("Contact_").setName(Lang.as("企业负责人"));
        dataOut.fields().add("CusService_").setName(Lang.as("客服人员"));
        for (int i = 1; i <= days + 1; i++)
            dataOut.fields().add("D" + i).setName(String.valueOf(begin.inc(DateType.Day, i - 1).getDay()));

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select c.CorpNo_,o.Name_,o.Contact_,o.CusService_,date(c.LoginTime_) as Day_,count(*) as Total_");
        query.add("from %s c left join %s o on o.CorpNo_=c.CorpNo_", "currentuser", "ourinfo");
        SqlWhere where = query.addWhere();
        where.gte("c.LoginTime_", begin).lt("c.LoginTime_", begin.inc(DateType.Day, days + 1));
        if (headIn.hasValue("VineCorp_"))
            where.eq("c.CorpNo_", headIn.getString("VineCorp_"));
        if (headIn.hasValue("CusService_"))
            where.eq("o.CusService_", headIn.getString("CusService_"));
        where.build();
        if (headIn.hasValue("SearchText_")) {
            String text = "%" + headIn.getString("SearchText_") + "%";
            // The text starts with "and": the date conditions always make a where clause to add
            // to. The pattern is bound three times, once per like.
            query.add("and (c.CorpNo_ like ? or o.ShortName_ like ? or o.Name_ like ?)");
            for (int i = 0; i < 3; i++)
                query.sql().addParam(text);
        }
        query.add("group by c.CorpNo_,o.Name_,o.Contact_,o.CusService_,date(c.LoginTime_)");
        // The order by CorpNo_ is needed. The loop starts a new output row whenever the account
        // set changes, so unsorted rows would split one account set over several rows.
        query.add("order by c.CorpNo_,Day_");
        query.openReadonly();

        while (query.fetch()) {
            // On an empty result eof() is true, so the first fetched row always appends.
            if (dataOut.eof() || !dataOut.getString("CorpCode_").equals(query.getString("CorpNo_"))) {
                dataOut.append();
                dataOut.setValue("CorpCode_", query.getString("CorpNo_"));
                dataOut.setValue("CorpName_", query.getString("Name_"));
                dataOut.setValue("Contact_", query.getString("Contact_"));
                dataOut.setValue("CusService_", query.getString("CusService_"));
            }
            // The day's column index: the begin day gives 1, and the where keeps it within
            // 1..days+1.
            int day = query.getDatetime("Day_").toDayStart().subtract(DateType.Day, begin) + 1;
            dataOut.setValue("D" + day, query.getInt("Total_"));
        }
        return dataOut.setState(1);
    }
}

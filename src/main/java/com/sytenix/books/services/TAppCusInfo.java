/*
 * Answers two read-only lookups: one customer of a given account set by its code, and the areas of
 * the national area table, filtered either by UID_ or by the four area levels. Both hand back the
 * opened query itself as the result, with state 1 and disableStorage. Each gives a message instead
 * when the lookup named a single record that is not there.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 客户资料（cusinfo）与全国地市区域（s_base_area）的查询，经 CrmServices.TAppCusInfo 调用
 */
@Component
@Scope("prototype")
public class TAppCusInfo {

    @Description("按帐套下载单个客户资料")
    public DataSet DownloadSingleByCorpNo(IHandle handle, DataRow headIn) {
        String corpNo = headIn.getString("CorpNo_");
        String code = headIn.getString("Code_");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "cusinfo");
        // CorpNo_ and Code_ are taken from the head as given; neither is validated, so an empty
        // one is still compared.
        query.addWhere().eq("CorpNo_", corpNo).eq("Code_", code).build();
        query.openReadonly();
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("客户资料不存在，%s"), code));
        return query.setState(1).disableStorage();
    }

    /**
     * The areas whose UID_ the head gives, or else those of the province, city, district and
     * street given (an empty one is not filtered on), with the names of the users who added and
     * last changed them.
     */
    @Description("查询全国地市区域")
    public DataSet download_BaseArea(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select a.*,u1.Name_ as UpdateName,u2.Name_ as AppName from %s a", "s_base_area");
        query.add("left join %s u1 on u1.Code_=a.UpdateUser_", "s_userinfo");
        query.add("left join %s u2 on u2.Code_=a.AppUser_", "s_userinfo");
        SqlWhere where = query.addWhere();
        // A given UID_ overrides the area fields, which are then ignored.
        if (headIn.hasValue("UID_")) {
            where.eq("a.UID_", headIn.getInt("UID_"));
        } else {
            for (String field : new String[] { "Area1_", "Area2_", "Area3_", "Area4_" }) {
                if (headIn.hasValue(field))
                    where.eq("a." + field, headIn.getString(field));
            }
        }
        where.build();
        query.add("order by a.Area1_,a.Area2_,a.Area3_,a.Area4_");
        // MaxRecord_ caps how many rows are read; without it setMaximum is not called.
        if (headIn.hasValue("MaxRecord_"))
            query.setMaximum(headIn.getInt("MaxRecord_"));
        query.openReadonly();
        // Only a UID_ lookup treats no rows as an error; an area filter that finds nothing returns
        // an empty set with state 1.
        if (headIn.hasValue("UID_") && query.eof())
            return new DataSet().setMessage(Lang.as("该区域不存在！"));
        return query.setState(1).disableStorage();
    }
}

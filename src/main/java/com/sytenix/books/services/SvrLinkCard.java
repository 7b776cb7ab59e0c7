/*
 * Lists link cards with the short names of the upstream and downstream companies, filtered by the
 * optional head values. The field filters go into the where clause first. SearchLink then appends
 * a text condition over six columns, because it has to know whether the clause is still empty.
 * MaxRecord_ caps the rows, and the result is copied record by record into a new DataSet. A card
 * asked for by number that is not found returns a message instead of an empty list.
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

import site.diteng.csp.api.ApiLinkCard;

/**
 * 互联卡（linkcard）查询：一张卡把上游帐套与下游帐套连接起来。
 */
@Component
@Scope("prototype")
public class SvrLinkCard implements ApiLinkCard {

    /** The cards matching the filters; a card asked for by its number (CardNo_ other than *) must exist. */
    @Description("查询互联卡")
    @Override
    public DataSet download(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select c.*,s.ShortName_ as SupName,u.ShortName_ as CusName from %s c", "linkcard");
        query.add("left join %s s on s.CorpNo_=c.SupCode_", "ourinfo");
        // The downstream join applies only when CusCode_ is not empty; cards without a downstream
        // company get a null CusName.
        query.add("left join %s u on u.CorpNo_=c.CusCode_ and c.CusCode_<>''", "ourinfo");
        SqlWhere where = query.addWhere();
        // 卡号为 * 时不限
        String cardNo = headIn.getString("CardNo_");
        // An empty CardNo_ or * puts no condition on the card number.
        if (!cardNo.isEmpty() && !"*".equals(cardNo))
            where.eq("c.CardNo_", cardNo);
        if (headIn.hasValue("AppDate_From"))
            where.gte("c.AppDate_", headIn.getDatetime("AppDate_From").toDayStart());
        if (headIn.hasValue("AppDate_To"))
            where.lte("c.AppDate_", headIn.getDatetime("AppDate_To").toDayEnd());
        if (headIn.hasValue("SupCode_"))
            where.eq("c.SupCode_", headIn.getString("SupCode_"));
        if (headIn.hasValue("CusCode_"))
            where.eq("c.CusCode_", headIn.getString("CusCode_"));
        if (headIn.hasValue("Final_"))
            where.eq("c.Final_", headIn.getBoolean("Final_"));
        where.build();
        // Called after build so SearchLink sees whether any filter produced a where clause, and
        // starts with where or and to match.
        SearchLink.add(query, where, headIn.getString("SearchText_"), "c.CardNo_", "c.SupCode_", "c.CusCode_",
                "s.ShortName_", "u.ShortName_", "c.Remark_");
        query.add("order by c.CardNo_");
        if (headIn.hasValue("MaxRecord_"))
            query.setMaximum(headIn.getInt("MaxRecord_"));
        query.openReadonly();
        // An empty result is an error only when one specific card was asked for; an empty filtered
        // list is still state 1.
        if (query.eof() && !cardNo.isEmpty() && !"*".equals(cardNo))
            return new DataSet().setMessage(String.format(Lang.as("互联卡 %s 不存在"), cardNo));
        DataSet dataOut = new DataSet();
        for (DataRow row : query.records())
            dataOut.append().current().copyValues(row);
        return dataOut.setState(1);
    }
}

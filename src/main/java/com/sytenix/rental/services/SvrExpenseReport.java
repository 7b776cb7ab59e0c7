package com.sytenix.rental.services;

import static com.sytenix.rental.services.RentalSql.param;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.csp.api.ApiExpenseReport;

/**
 * 帐套消费统计: the 藤币 the accounts bought (payrecord) and spent (expenserecord), counting the
 * effective records (Status_ 1) only.
 */
@Component
@Scope("prototype")
public class SvrExpenseReport implements ApiExpenseReport {
    /**
     * Only records with this Status_ are counted.
     */
    private static final int EFFECTIVE = 1;
    @Autowired
    private OurInfoList ourInfoList;

    /**
     * One row per account and month YM (yyyy-MM) with payments or expenses dated between
     * TBDate_From and TBDate_To: the money paid (PayMoney_), the 藤币 bought (PayTcoin_) and spent
     * (Tcoin). Filtered by the account's status, payment type and search text (code or name).
     */
    @Override
    @Description("帐套消费统计")
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select t.CorpNo_,o.ShortName_,o.PaymentType_,t.YM,sum(t.PayMoney_) as PayMoney_");
        query.add(",sum(t.PayTcoin_) as PayTcoin_,sum(t.Tcoin) as Tcoin from (");
        // Each payment adds money and 藤币 bought with 0 spent, and each expense adds only the 藤币
        // spent, so the monthly sums keep them apart.
        param(query, "select CorpNo_,date_format(PayDate_,'%Y-%m') as YM,PayMoney_,PayTcoin_,0 as Tcoin"
                + " from payrecord where Status_=?", EFFECTIVE);
        // The date bounds are applied to each half separately, before the union.
        dates(query, headIn, "PayDate_");
        // union all keeps equal rows, so two identical payments are both counted, which a plain
        // union would merge.
        param(query, "union all select CorpNo_,date_format(ExpenseDate_,'%Y-%m'),0,0,ExpenseTcoin_"
                + " from expenserecord where Status_=?", EFFECTIVE);
        dates(query, headIn, "ExpenseDate_");
        // 1=1 lets every filter after it start with "and". When a status or payment type is given,
        // an account missing from ourinfo drops out.
        query.add(") t left join ourinfo o on o.CorpNo_=t.CorpNo_ where 1=1");
        if (headIn.hasValue("Status_"))
            param(query, "and o.Status_=?", headIn.getInt("Status_"));
        if (headIn.hasValue("PaymentType_"))
            param(query, "and o.PaymentType_=?", headIn.getInt("PaymentType_"));
        RentalSql.searchText(query, headIn.getString("SearchText_"), "t.CorpNo_", "o.ShortName_", "o.Name_");
        query.add("group by t.CorpNo_,o.ShortName_,o.PaymentType_,t.YM order by t.YM,t.CorpNo_");
        query.setMaximum(-1);
        query.openReadonly();
        return query.setState(1);
    }

    /** The effective expenses of the account CorpNo_ dated between TBDate_From and TBDate_To; Total in the head. */
    @Override
    @Description("帐套消费明细")
    @DataValidate(value = "CorpNo_", name = "帐套")
    public DataSet expenseDetail(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select e.*,ifnull(ua.Name_,e.AppUser_) as AppName_,ifnull(uu.Name_,e.UpdateUser_) as UpdateName_");
        query.add("from expenserecord e left join s_userinfo ua on ua.Code_=e.AppUser_");
        query.add("left join s_userinfo uu on uu.Code_=e.UpdateUser_");
        param(query, "where e.CorpNo_=? and e.Status_=?", headIn.getString("CorpNo_"), EFFECTIVE);
        dates(query, headIn, "e.ExpenseDate_");
        query.add("order by e.ExpenseDate_,e.UID_");
        query.setMaximum(-1);
        query.openReadonly();
        // The total covers every row read, over the same bounds as the list returned.
        double total = 0;
        for (DataRow row : query)
            total += row.getDouble("ExpenseTcoin_");
        DataSet dataOut = detail(handle, headIn, query);
        dataOut.head().setValue("Total", Utils.roundTo(total, -4));
        return dataOut;
    }

    /** The effective payments of the account CorpNo_ dated between TBDate_From and TBDate_To. */
    @Override
    @Description("帐套缴费明细")
    @DataValidate(value = "CorpNo_", name = "帐套")
    public DataSet payDetail(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select p.*,ifnull(ua.Name_,p.AppUser_) as AppName_,ifnull(uu.Name_,p.UpdateUser_) as UpdateName_");
        query.add("from payrecord p left join s_userinfo ua on ua.Code_=p.AppUser_");
        query.add("left join s_userinfo uu on uu.Code_=p.UpdateUser_");
        param(query, "where p.CorpNo_=? and p.Status_=?", headIn.getString("CorpNo_"), EFFECTIVE);
        dates(query, headIn, "p.PayDate_");
        query.add("order by p.PayDate_,p.UID_");
        query.setMaximum(-1);
        query.openReadonly();
        return detail(handle, headIn, query);
    }

    /** The records with the account and its short name in the head. */
    private DataSet detail(IHandle handle, DataRow headIn, MysqlQuery query) {
        DataSet dataOut = new DataSet();
        for (DataRow row : query)
            dataOut.append().current().copyValues(row);
        String corpNo = headIn.getString("CorpNo_");
        dataOut.head().setValue("CorpNo_", corpNo)
                .setValue("ShortName_", ourInfoList.getShortName(corpNo));
        dataOut.first();
        return dataOut.setState(1);
    }

    /** Adds the bounds TBDate_From and TBDate_To, those given, on the date field. */
    private static void dates(MysqlQuery query, DataRow headIn, String field) {
        // The bounds cover whole days, and each is applied only when given.
        if (headIn.hasValue("TBDate_From"))
            param(query, "and " + field + ">=?", headIn.getDatetime("TBDate_From").toDayStart());
        if (headIn.hasValue("TBDate_To"))
            param(query, "and " + field + "<=?", headIn.getDatetime("TBDate_To").toDayEnd());
    }
}

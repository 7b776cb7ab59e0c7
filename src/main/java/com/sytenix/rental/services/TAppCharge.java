/*
 * Serves the charge service calls. Most searches build one MysqlQuery from the filters in headIn,
 * adding each clause through RentalSql.param or searchText, and return the read-only result with
 * state 1; a refusal comes back from RentalSql.fail. Writes to payments and expenses use open,
 * find and stamp. A write that puts a record into effect or takes it out of effect runs checkout
 * in the same Transaction, so the status and the rebuilt checkoutrecord months commit together.
 * checkout reads both tables through monthSums, plus the account's AppDate_ and its charges;
 * balance, bills and urgePayment then read the months it wrote.
 */
package com.sytenix.rental.services;

import static com.sytenix.rental.services.RentalSql.fail;
import static com.sytenix.rental.services.RentalSql.param;
import static com.sytenix.rental.services.RentalSql.searchText;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import com.sytenix.rental.entity.Charges;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.config.ExpenseProjectEnum;
import site.diteng.common.admin.entity.UserMessageEntity;
import site.diteng.csp.api.ApiCharge;

/**
 * The platform's charges to its accounts (帐套): the yearly charge standards (charges), the
 * payments (payrecord) and expenses (expenserecord) registered for an account in 藤币, their
 * examination, and the monthly bills (checkoutrecord). A payment or expense is registered pending
 * (Status_ 0), then made effective (1) or void (2); only effective ones count in the bills. A bill
 * month holds the opening balance, the effective payments and expenses of the month, the closing
 * balance and the charge standard in force; {@link #callCharge} rebuilds an account's months, and
 * examining or voiding a record rebuilds them at once.
 */
@Component
@Scope("prototype")
public class TAppCharge implements ApiCharge {
    /** Status_ of payments and expenses: 待审核, 已生效, 已作废. */
    private static final int PENDING = 0;
    private static final int EFFECTIVE = 1;
    /**
     * VOID is final. changeStatus refuses any change from it, and deletePending and the modify
     * methods accept only PENDING records.
     */
    private static final int VOID = 2;

    // ---------------------------------------------------------------- accounts and standards

    @Override
    @Description("帐套列表，带当前收费标准")
    public DataSet Standard(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select o.CorpNo_,o.ShortName_,o.Status_,o.PaymentType_,o.AppDate_");
        // The same flag adds the select columns that name alias c and h and also the join that
        // defines c, so the two blocks must stay in step.
        boolean charge = headIn.getBoolean("charge");
        if (charge) {
            // the standard in force this month and the latest platform expense bill of the account
            query.add(",c.StartYM_,c.PayStandard_,c.Tcoin_,c.Free_,c.Remark_");
            query.add(",(select h.tb_no_ from t_expenserecord_h h where h.cus_corp_no_=o.CorpNo_");
            query.add("order by h.tb_date_ desc,h.UID_ desc limit 1) as tb_no_");
        }
        query.add("from ourinfo o");
        if (charge) {
            // The correlated max(StartYM_) picks one standard per account: the latest one not
            // after this month. For example, with standards 202301 and 202405 in month 202404 it
            // picks 202301. Because it is a left join, an account with no standard up to now keeps
            // null c columns.
            param(query, "left join charges c on c.CorpNo_=o.CorpNo_ and c.StartYM_=(select max(c2.StartYM_)"
                    + " from charges c2 where c2.CorpNo_=o.CorpNo_ and c2.StartYM_<=?)", currentYM());
        }
        query.add("where 1=1");
        if (headIn.hasValue("CorpNo_"))
            param(query, "and o.CorpNo_=?", headIn.getString("CorpNo_"));
        searchText(query, headIn.getString("SearchText_"), "o.CorpNo_", "o.ShortName_", "o.Name_");
        if (headIn.hasValue("Status_"))
            param(query, "and o.Status_=?", headIn.getInt("Status_"));
        if (headIn.hasValue("PaymentType_"))
            param(query, "and o.PaymentType_=?", headIn.getInt("PaymentType_"));
        // hasDate only tests that the text is not empty, so a blank date adds no bound; toDayStart
        // and toDayEnd make both ends whole inclusive days.
        if (hasDate(headIn, "DateFrom_"))
            param(query, "and o.AppDate_>=?", headIn.getDatetime("DateFrom_").toDayStart());
        if (hasDate(headIn, "DateTo_"))
            param(query, "and o.AppDate_<=?", headIn.getDatetime("DateTo_").toDayEnd());
        // With showCharges set, the list narrows to accounts that have no row in charges at all,
        // whatever the month.
        if (headIn.getBoolean("showCharges"))
            query.add("and not exists (select 1 from charges x where x.CorpNo_=o.CorpNo_)");
        query.add("order by o.CorpNo_");
        query.setMaximum(-1);
        query.openReadonly();
        return query.setState(1);
    }

    @Override
    @Description("帐套的收费标准")
    @DataValidate(value = "CorpNo_", name = "帐套")
    public DataSet Standard2(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select c.*,o.ShortName_");
        // a standard is final once a platform usage bill that takes effect has charged under it
        query.add(",exists(select 1 from t_expenserecord_h h where h.cus_corp_no_=c.CorpNo_");
        // expense_standard_ym_ is compared as text, so StartYM_ is cast to char; a standard
        // starting 202401 matches bills whose expense_standard_ym_ is '202401'.
        query.add("and h.expense_standard_ym_=cast(c.StartYM_ as char) and h.final_=1) as Final_");
        query.add("from charges c left join ourinfo o on o.CorpNo_=c.CorpNo_");
        // CorpNo_ is required by the validation, so the where clause always names the account;
        // UID_ and StartYM_ only narrow the result down to one standard.
        param(query, "where c.CorpNo_=?", headIn.getString("CorpNo_"));
        if (headIn.hasValue("UID_"))
            param(query, "and c.UID_=?", headIn.getInt("UID_"));
        if (headIn.hasValue("StartYM_"))
            param(query, "and c.StartYM_=?", headIn.getString("StartYM_"));
        query.add("order by c.StartYM_");
        query.openReadonly();
        return query.setState(1);
    }

    @Override
    @Description("增加收费标准")
    @DataValidates({ @DataValidate(value = "CorpNo_", name = "帐套"),
            @DataValidate(value = "StartYM_", name = "起始年月") })
    public DataSet ChargesAppend(IHandle handle, DataRow headIn) {
        String corpNo = headIn.getString("CorpNo_");
        if (!existsCorp(handle, corpNo))
            return fail(Lang.as("帐套 %s 不存在"), corpNo);
        // yearMonth gives null for any text that is not six digits of a year and a month 01 to 12,
        // such as "2024-01" or "202413".
        Integer startYM = yearMonth(headIn.getString("StartYM_"));
        if (startYM == null)
            return fail(Lang.as("起始年月 %s 有误，应为 yyyyMM"), headIn.getString("StartYM_"));
        // Charges is opened on its key, CorpNo_ and StartYM_, so a second standard for the same
        // account and month is refused before the insert.
        EntityOne<Charges> one = EntityOne.open(handle, Charges.class, corpNo, startYM);
        if (one.isPresent())
            return fail(Lang.as("帐套 %s 已有起始年月为 %s 的收费标准"), corpNo, startYM);
        Datetime now = new Datetime();
        // orElseInsert runs the setter only for the new entity. StartYM_ and CorpNo_ come from the
        // key the entity was opened with.
        Charges item = one.orElseInsert(entity -> {
            entity.setPayStandard_(headIn.getDouble("PayStandard_"));
            entity.setTcoin_(headIn.getDouble("Tcoin_"));
            // a standard registered here is in force; no page examines standards
            entity.setStatus_(Charges.StatusEnum.已生效);
            entity.setRemark_(headIn.getString("Remark_"));
            entity.setFree_(headIn.getBoolean("Free_"));
            entity.setAppUser_(handle.getUserCode());
            entity.setAppDate_(now);
            entity.setUpdateUser_(handle.getUserCode());
            entity.setUpdateDate_(now);
        });
        DataSet dataOut = new DataSet();
        // The reply is a single row loaded from the inserted entity.
        dataOut.append().current().loadFromEntity(item);
        return dataOut.setState(1);
    }

    @Override
    @Description("修改收费标准")
    @DataValidates({ @DataValidate(value = "UID_", name = "收费标准编号"),
            @DataValidate(value = "StartYM_", name = "起始年月") })
    public DataSet Maintain(IHandle handle, DataRow headIn) {
        String uid = headIn.getString("UID_");
        EntityOne<Charges> one = EntityOne.open(handle, Charges.class, where -> where.eq("UID_", uid));
        if (one.isEmpty())
            return fail(Lang.as("没有找到UID为%s的收费标准"), uid);
        Integer startYM = yearMonth(headIn.getString("StartYM_"));
        if (startYM == null)
            return fail(Lang.as("起始年月 %s 有误，应为 yyyyMM"), headIn.getString("StartYM_"));
        Charges item = one.get();
        // The duplicate check runs only when StartYM_ changes. Posting a standard back with its
        // own month therefore does not collide with itself, while moving it from 202401 onto an
        // existing 202407 is refused.
        if (!startYM.equals(item.getStartYM_())
                && EntityOne.open(handle, Charges.class, item.getCorpNo_(), startYM).isPresent())
            return fail(Lang.as("帐套 %s 已有起始年月为 %s 的收费标准"), item.getCorpNo_(), startYM);
        item.setStartYM_(startYM);
        item.setPayStandard_(headIn.getDouble("PayStandard_"));
        item.setTcoin_(headIn.getDouble("Tcoin_"));
        item.setRemark_(headIn.getString("Remark_"));
        item.setFree_(headIn.getBoolean("Free_"));
        item.setUpdateUser_(handle.getUserCode());
        item.setUpdateDate_(new Datetime());
        // Only the charges row is written. checkoutrecord months keep the Tcoin_, Free_ and
        // PaymentDate_ they were built with until checkout runs again for the account.
        one.post(item);
        DataSet dataOut = new DataSet();
        dataOut.append().current().loadFromEntity(item);
        return dataOut.setState(1);
    }

    @Override
    @Description("删除收费标准")
    @DataValidate(value = "UID_", name = "收费标准编号")
    public DataSet ChargesDelete(IHandle handle, DataRow headIn) {
        String uid = headIn.getString("UID_");
        EntityOne<Charges> one = EntityOne.open(handle, Charges.class, where -> where.eq("UID_", uid));
        if (one.isEmpty())
            return fail(Lang.as("没有找到UID为%s的收费标准"), uid);
        // As with Maintain, bills already built are not touched by the delete.
        one.delete();
        return new DataSet().setState(1);
    }

    @Override
    @Description("修改帐套当前收费标准的备注")
    @DataValidate(value = "CorpNo_", name = "帐套")
    public DataSet updataRemark(IHandle handle, DataRow headIn) {
        String corpNo = headIn.getString("CorpNo_");
        // standardYM finds the standard in force this month. Only that standard's remark changes;
        // earlier standards and ones starting later are left as they are.
        Integer startYM = standardYM(handle, corpNo, Integer.parseInt(currentYM()));
        if (startYM == null)
            return fail(Lang.as("帐套 %s 没有生效中的收费标准"), corpNo);
        EntityOne.open(handle, Charges.class, corpNo, startYM).update(item -> {
            item.setRemark_(headIn.getString("Remark_"));
            item.setUpdateUser_(handle.getUserCode());
            item.setUpdateDate_(new Datetime());
        });
        return new DataSet().setState(1);
    }

    @Override
    @Description("帐套的收费标准横向列表，每帐套前4个标准")
    public DataSet getChargeList(IHandle handle, DataRow headIn) {
        // This query is opened with open rather than openReadonly because StartYM1 to StartYM4,
        // Tcoin1 and the other numbered columns are written into its rows below; it is set
        // read-only only afterwards.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select o.CorpNo_,o.ShortName_,o.PaymentType_,o.Status_,o.AppDate_ from ourinfo o where 1=1");
        accountFilter(query, headIn);
        query.add("order by o.CorpNo_");
        query.setMaximum(-1);
        query.open();

        MysqlQuery charges = new MysqlQuery(handle);
        charges.add("select c.CorpNo_,c.StartYM_,c.Tcoin_,c.Free_ from charges c");
        charges.add("inner join ourinfo o on o.CorpNo_=c.CorpNo_ where 1=1");
        // The same account filter is used on both queries, so the standards fetched belong exactly
        // to the listed accounts.
        accountFilter(charges, headIn);
        charges.add("order by c.CorpNo_,c.StartYM_");
        charges.setMaximum(-1);
        charges.openReadonly();
        // The standards are grouped by account in a LinkedHashMap; each list keeps the StartYM_
        // order of the query.
        Map<String, List<DataRow>> items = new LinkedHashMap<>();
        for (DataRow row : charges)
            items.computeIfAbsent(row.getString("CorpNo_"), key -> new ArrayList<>()).add(row);

        query.first();
        while (query.fetch()) {
            List<DataRow> list = items.getOrDefault(query.getString("CorpNo_"), List.of());
            // At most the earliest four standards are spread into numbered columns. An account
            // with six standards shows its first four, and one with none gets none of these
            // columns set.
            for (int i = 0; i < 4 && i < list.size(); i++) {
                query.setValue("StartYM" + (i + 1), list.get(i).getString("StartYM_"));
                query.setValue("Tcoin" + (i + 1), list.get(i).getDouble("Tcoin_"));
                query.setValue("Free" + (i + 1), list.get(i).getBoolean("Free_"));
            }
        }
        query.setReadonly(true);
        return query.setState(1);
    }

    @Override
    @Description("帐套状态报表：登录次数与余额")
    public DataSet getOurInfoStatus(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        // The derived table t makes the aliases Total and EndAmount_ usable in the outer where
        // clause.
        query.add("select * from (select o.CorpNo_,o.ShortName_,o.PaymentType_,o.Status_");
        // Total is the account's summed login count, and ifnull turns an account with no
        // loginclient rows into 0. EndAmount_ below is likewise the closing balance of the latest
        // bill month, or 0 when the account has none.
        query.add(",ifnull((select sum(l.Count_) from loginclient l where l.CorpNo_=o.CorpNo_),0) as Total");
        query.add(",ifnull((select k.EndAmount_ from checkoutrecord k where k.CorpNo_=o.CorpNo_");
        query.add("order by k.CheckOutYM_ desc limit 1),0) as EndAmount_");
        query.add("from ourinfo o where 1=1");
        if (headIn.hasValue("Status_"))
            param(query, "and o.Status_=?", headIn.getInt("Status_"));
        if (headIn.hasValue("PaymentType_"))
            param(query, "and o.PaymentType_=?", headIn.getInt("PaymentType_"));
        query.add(") t where 1=1");
        // Large alone: at least that many logins; with Small: from Large to Small
        if (headIn.hasValue("Large"))
            param(query, "and t.Total>=?", Utils.strToIntDef(headIn.getString("Large").trim(), 0));
        if (headIn.hasValue("Small"))
            param(query, "and t.Total<=?", Utils.strToIntDef(headIn.getString("Small").trim(), 0));
        // -1, 0 and 1 pick owing, nil and in-credit balances. Any other value, including empty,
        // adds no filter. These codes differ from the 0/1/2 codes that bills uses for the same
        // column.
        switch (headIn.getString("EndAmountStatus")) {
        case "-1" -> query.add("and t.EndAmount_<0");
        case "0" -> query.add("and t.EndAmount_=0");
        case "1" -> query.add("and t.EndAmount_>0");
        default -> {
        }
        }
        query.add("order by t.CorpNo_");
        query.setMaximum(-1);
        query.openReadonly();
        return query.setState(1);
    }

    // ---------------------------------------------------------------- expenses

    @Override
    @Description("查询消费记录")
    public DataSet ExpenseSearch(IHandle handle, DataRow headIn) {
        // ExpenseDate_ is the field that the TBDate_From and TBDate_To bounds and the sort order
        // apply to.
        return records(handle, headIn, "expenserecord", "ExpenseDate_");
    }

    @Override
    @Description("登记消费")
    @DataValidates({ @DataValidate(value = "CorpNo_", name = "帐套"),
            @DataValidate(value = "ExpenseTcoin_", name = "消费金额") })
    public DataSet ExpenseAppend(IHandle handle, DataRow headIn) {
        String corpNo = headIn.getString("CorpNo_");
        if (!existsCorp(handle, corpNo))
            return fail(Lang.as("帐套 %s 不存在"), corpNo);
        // number trims and parses the text: " 12.5 " gives 12.5, while "12a" gives null and fails
        // the call.
        Double tcoin = number(headIn.getString("ExpenseTcoin_"));
        if (tcoin == null)
            return fail(Lang.as("消费金额 %s 不是数字"), headIn.getString("ExpenseTcoin_"));
        // Opening on UID_ 0 gives a query over expenserecord's columns to append the new row into;
        // UID_ itself is not set here.
        MysqlQuery query = open(handle, "expenserecord", "UID_", 0);
        Datetime now = new Datetime();
        query.append();
        query.setValue("CorpNo_", corpNo);
        // ExpenseDate_ is the time of registration, so monthSums places the expense in the month
        // it was registered, not the month it was examined.
        query.setValue("ExpenseDate_", now);
        query.setValue("ExpenseProject_", headIn.getInt("ExpenseProject_"));
        query.setValue("ExpenseTcoin_", tcoin);
        // A pending expense is not counted in any bill until ExpenseExamine makes it effective.
        query.setValue("Status_", PENDING);
        query.setValue("Remark_", headIn.getString("Remark_"));
        stamp(handle, query, now, true);
        query.post();
        return query.setState(1);
    }

    @Override
    @Description("修改待审核的消费记录")
    @DataValidate(value = "UID_", name = "消费记录")
    public DataSet ExpenseModify(IHandle handle, DataRow headIn) {
        MysqlQuery query = open(handle, "expenserecord", "UID_", headIn.getInt("UID_"));
        if (query.eof())
            return fail(Lang.as("找不到消费记录 %s"), headIn.getString("UID_"));
        // Only a pending expense may change, because an effective one is already in the bill
        // months.
        if (query.getInt("Status_") != PENDING)
            return fail(Lang.as("消费记录已审核或作废，不可修改"));
        // ExpenseTcoin_ is parsed and written on every modify, so the call needs a numeric amount
        // even when the amount stays the same.
        Double tcoin = number(headIn.getString("ExpenseTcoin_"));
        if (tcoin == null)
            return fail(Lang.as("消费金额 %s 不是数字"), headIn.getString("ExpenseTcoin_"));
        query.edit();
        // exists is used rather than hasValue, so a field that is sent empty still overwrites, and
        // Remark_ "" clears the remark.
        if (headIn.exists("ExpenseProject_"))
            query.setValue("ExpenseProject_", headIn.getInt("ExpenseProject_"));
        query.setValue("ExpenseTcoin_", tcoin);
        if (headIn.exists("Remark_"))
            query.setValue("Remark_", headIn.getString("Remark_"));
        stamp(handle, query, new Datetime(), false);
        query.post();
        return query.setState(1);
    }

    @Override
    @Description("删除待审核的消费记录")
    @DataValidate(value = "UID_", name = "消费记录")
    public DataSet ExpenseDelete(IHandle handle, DataRow headIn) {
        return deletePending(handle, "expenserecord", headIn, Lang.as("找不到消费记录 %s"),
                Lang.as("消费记录已审核或作废，不可删除"));
    }

    @Override
    @Description("审核消费记录，使其生效")
    @DataValidate(value = "UID_", name = "消费记录")
    public DataSet ExpenseExamine(IHandle handle, DataRow headIn) {
        // Effective can only be reached from pending, and the account's bills are rebuilt in the
        // same transaction.
        return changeStatus(handle, "expenserecord", headIn, EFFECTIVE, Lang.as("找不到消费记录 %s"),
                Lang.as("只有待审核的消费记录才可以审核"));
    }

    @Override
    @Description("作废消费记录")
    @DataValidate(value = "UID_", name = "消费记录")
    public DataSet ExpenseCancel(IHandle handle, DataRow headIn) {
        // Voiding is allowed from pending or effective. From effective, the bills are rebuilt so
        // the amount leaves its month.
        return changeStatus(handle, "expenserecord", headIn, VOID, Lang.as("找不到消费记录 %s"),
                Lang.as("消费记录已作废"));
    }

    // ---------------------------------------------------------------- payments

    @Override
    @Description("查询缴费记录")
    public DataSet SearchPay(IHandle handle, DataRow headIn) {
        return payments(handle, headIn);
    }

    @Override
    @Description("缴费审核列表")
    public DataSet ExaminePay(IHandle handle, DataRow headIn) {
        // Same search as SearchPay; the examine list narrows to pending records only when Status_
        // 0 is passed.
        return payments(handle, headIn);
    }

    @Override
    @Description("帐套的缴费记录")
    @DataValidate(value = "CorpNo_", name = "帐套")
    public DataSet payDetail(IHandle handle, DataRow headIn) {
        // A fresh row holding only CorpNo_ is passed, so any other filter in headIn is ignored.
        return payments(handle, DataRow.of("CorpNo_", headIn.getString("CorpNo_")));
    }

    @Override
    @Description("登记缴费")
    @DataValidate(value = "CorpNo_", name = "帐套")
    public DataSet Append(IHandle handle, DataRow headIn) {
        String corpNo = headIn.getString("CorpNo_");
        if (!existsCorp(handle, corpNo))
            return fail(Lang.as("帐套 %s 不存在"), corpNo);
        MysqlQuery query = open(handle, "payrecord", "UID_", 0);
        Datetime now = new Datetime();
        query.append();
        query.setValue("CorpNo_", corpNo);
        // The bill month follows PayDate_, so a payment dated back lands in that earlier month
        // once it becomes effective.
        query.setValue("PayDate_", hasDate(headIn, "PayDate_") ? headIn.getDatetime("PayDate_") : now);
        query.setValue("PayProject_", headIn.getInt("PayProject_"));
        query.setValue("PayType_", headIn.getInt("PayType_"));
        query.setValue("PayMoney_", headIn.getDouble("PayMoney_"));
        // Only PayTcoin_ enters the bills, through monthSums. PayMoney_ is kept with the record
        // but not summed.
        query.setValue("PayTcoin_", headIn.getDouble("PayTcoin_"));
        query.setValue("Status_", PENDING);
        query.setValue("Remark_", headIn.getString("Remark_"));
        stamp(handle, query, now, true);
        query.post();
        return query.setState(1);
    }

    /**
     * Changes a pending payment: the fields headIn holds among PayDate_, PayType_, PayMoney_,
     * PayTcoin_ and Remark_. With Status_ 1 it also examines it, which rebuilds the account's
     * bills.
     */
    @Override
    @Description("修改或审核待审核的缴费记录")
    @DataValidate(value = "UID_", name = "缴费记录")
    public DataSet Modify(IHandle handle, DataRow headIn) {
        // The edit and any rebuild commit together at tx.commit; the early returns happen before
        // anything is written.
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery query = find(handle, "payrecord", headIn);
            if (query.eof())
                return fail(Lang.as("找不到缴费记录 %s"), headIn.getString("UID_"));
            if (query.getInt("Status_") != PENDING)
                return fail(Lang.as("缴费记录已审核或作废，不可修改"));
            query.edit();
            if (hasDate(headIn, "PayDate_"))
                query.setValue("PayDate_", headIn.getDatetime("PayDate_"));
            if (headIn.exists("PayType_"))
                query.setValue("PayType_", headIn.getInt("PayType_"));
            if (headIn.exists("PayMoney_"))
                query.setValue("PayMoney_", headIn.getDouble("PayMoney_"));
            if (headIn.exists("PayTcoin_"))
                query.setValue("PayTcoin_", headIn.getDouble("PayTcoin_"));
            if (headIn.exists("Remark_"))
                query.setValue("Remark_", headIn.getString("Remark_"));
            // Only Status_ 1 examines the payment here; any other value, 2 included, leaves the
            // status alone, and voiding goes through PayCancel.
            boolean examine = headIn.hasValue("Status_") && headIn.getInt("Status_") == EFFECTIVE;
            if (examine)
                query.setValue("Status_", EFFECTIVE);
            stamp(handle, query, new Datetime(), false);
            query.post();
            // checkout runs after post, inside the same transaction, so monthSums already sees
            // this payment as effective.
            if (examine)
                checkout(handle, query.getString("CorpNo_"));
            tx.commit();
            return query.setState(1);
        }
    }

    @Override
    @Description("删除待审核的缴费记录")
    @DataValidate(value = "UID_", name = "缴费记录")
    public DataSet Delete(IHandle handle, DataRow headIn) {
        return deletePending(handle, "payrecord", headIn, Lang.as("找不到缴费记录 %s"),
                Lang.as("缴费记录已审核或作废，不可删除"));
    }

    @Override
    @Description("作废缴费记录")
    @DataValidate(value = "UID_", name = "缴费记录")
    public DataSet PayCancel(IHandle handle, DataRow headIn) {
        return changeStatus(handle, "payrecord", headIn, VOID, Lang.as("找不到缴费记录 %s"), Lang.as("缴费记录已作废"));
    }

    @Override
    @Description("帐套当前余额")
    @DataValidate(value = "CorpNo_", name = "帐套")
    public DataSet QueryCharge(IHandle handle, DataRow headIn) {
        String corpNo = headIn.getString("CorpNo_");
        if (!existsCorp(handle, corpNo))
            return fail(Lang.as("帐套 %s 不存在"), corpNo);
        DataSet dataOut = new DataSet();
        dataOut.append();
        dataOut.setValue("CorpNo_", corpNo);
        // The balance is the latest bill month's EndAmount_ from the last rebuild; pending records
        // and records dated after that month are not in it.
        dataOut.setValue("EndAmount_", balance(handle, corpNo));
        return dataOut.setState(1);
    }

    /**
     * Adjusts account balances from imported rows (CorpNo_, Tcoin_, Remark_): each row becomes an
     * effective payment of Tcoin_ 藤币 (negative lowers the balance) and the account's bills are
     * rebuilt. Gives one record per row: success and msg.
     */
    @Override
    @Description("帐套余额调整")
    public DataSet accountAdjustment(IHandle handle, DataSet dataIn) {
        DataSet dataOut = new DataSet();
        dataIn.first();
        while (dataIn.fetch()) {
            String corpNo = dataIn.getString("CorpNo_");
            // The amount is parsed before the account check, but a bad account is reported first.
            Double tcoin = number(dataIn.getString("Tcoin_"));
            dataOut.append();
            dataOut.setValue("CorpNo_", corpNo);
            if (!existsCorp(handle, corpNo)) {
                dataOut.setValue("success", false);
                dataOut.setValue("msg", String.format(Lang.as("帐套 %s 不存在"), corpNo));
                continue;
            }
            if (tcoin == null) {
                dataOut.setValue("success", false);
                dataOut.setValue("msg", String.format(Lang.as("帐套 %s 的调整藤币 %s 不是数字"), corpNo,
                        dataIn.getString("Tcoin_")));
                continue;
            }
            // Each valid row gets its own transaction, so rows already done stay committed even
            // when a later row fails.
            try (Transaction tx = new Transaction(handle)) {
                MysqlQuery query = open(handle, "payrecord", "UID_", 0);
                Datetime now = new Datetime();
                query.append();
                query.setValue("CorpNo_", corpNo);
                query.setValue("PayDate_", now);
                query.setValue("PayProject_", ExpenseProjectEnum.其他.ordinal());
                query.setValue("PayTcoin_", tcoin);
                // The adjustment is effective at once, without examination. For example, a balance
                // of 100 with Tcoin_ -30 adds -30 to this month's InAmount_, and the closing
                // balance becomes 70.
                query.setValue("Status_", EFFECTIVE);
                String remark = dataIn.getString("Remark_");
                query.setValue("Remark_", Utils.isEmpty(remark) ? Lang.as("帐套余额调整") : remark);
                stamp(handle, query, now, true);
                query.post();
                checkout(handle, corpNo);
                tx.commit();
            }
            dataOut.setValue("success", true);
            // The balance is read after the commit from the rebuilt months; "0.##" shows at most
            // two decimals, e.g. 70.5.
            dataOut.setValue("msg", String.format(Lang.as("帐套 %s 调整 %s 藤币，余额 %s"), corpNo,
                    Utils.formatFloat("0.##", tcoin), Utils.formatFloat("0.##", balance(handle, corpNo))));
        }
        return dataOut.setState(1);
    }

    // ---------------------------------------------------------------- bills

    @Override
    @Description("帐套账单（本帐套或指定帐套），可按年月")
    public DataSet clientBill(IHandle handle, DataRow headIn) {
        DataRow filter = new DataRow();
        // Without CorpNo_ the bill is for the caller's own account. The filter holds only CorpNo_
        // and YM_, so the other filters of bills stay off.
        filter.setValue("CorpNo_", headIn.hasValue("CorpNo_") ? headIn.getString("CorpNo_") : handle.getCorpNo());
        // Here "search" stands in for YM_ and names a month, not text to match against accounts.
        filter.setValue("YM_", headIn.hasValue("YM_") ? headIn.getString("YM_") : headIn.getString("search"));
        return bills(handle, filter);
    }

    @Override
    @Description("帐套账单的缴费明细")
    public DataSet clientBillDetailP(IHandle handle, DataRow headIn) {
        // This call reads the account from CorpNo, not CorpNo_, and defaults to the caller's own
        // account.
        return detailPay(handle, headIn, headIn.hasValue("CorpNo") ? headIn.getString("CorpNo") : handle.getCorpNo());
    }

    @Override
    @Description("帐套账单的消费明细")
    public DataSet clientBillDetailE(IHandle handle, DataRow headIn) {
        return detailExpense(handle, headIn,
                headIn.hasValue("CorpNo") ? headIn.getString("CorpNo") : handle.getCorpNo());
    }

    @Override
    @Description("平台费用账单")
    public DataSet serviceBill(IHandle handle, DataRow headIn) {
        // headIn goes through whole, so every filter of bills applies, and without CorpNo_ the
        // months of all accounts are listed.
        return bills(handle, headIn);
    }

    @Override
    @Description("平台费用账单的缴费明细")
    @DataValidate(value = "CorpNo", name = "帐套")
    public DataSet serviceBillDetailP(IHandle handle, DataRow headIn) {
        return detailPay(handle, headIn, headIn.getString("CorpNo"));
    }

    @Override
    @Description("平台费用账单的消费明细")
    @DataValidate(value = "CorpNo", name = "帐套")
    public DataSet serviceBillDetailE(IHandle handle, DataRow headIn) {
        return detailExpense(handle, headIn, headIn.getString("CorpNo"));
    }

    @Override
    @Description("帐套某月的应用商店订购明细")
    @DataValidate(value = "YM_", name = "年月")
    public DataSet getOrderMenu(IHandle handle, DataRow headIn) {
        // YM_ must be a valid yyyyMM month, and monthOf gives its first day.
        Datetime month = monthOf(headIn.getString("YM_"));
        if (month == null)
            return fail(Lang.as("年月 %s 有误，应为 yyyyMM"), headIn.getString("YM_"));
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select MenuCode_,MenuName_,MenuPrice_,OrderDate_ from menuorder");
        param(query, "where CorpNo_=?", headIn.hasValue("CorpNo_") ? headIn.getString("CorpNo_") : handle.getCorpNo());
        // The range runs from the first day of the month to the end of its last day, so for 202402
        // it covers every order dated in February 2024.
        param(query, "and OrderDate_>=?", month.toMonthBof());
        param(query, "and OrderDate_<=?", month.toMonthEof().toDayEnd());
        query.add("order by OrderDate_,UID_");
        query.setMaximum(-1);
        query.openReadonly();
        return query.setState(1);
    }

    /**
     * 藤币应收统计: the latest bill month of each account whose next payment falls in PaymentDate_
     * (yyyyMM, all accounts when empty). Tcoin_ is the standard due then, nothing when it is free;
     * TotalTcoin_ what is still to collect after the balance; PadPayment_ the balance owed.
     */
    @Override
    @Description("藤币应收统计")
    public DataSet urgePayment(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select k.*,o.ShortName_,o.PaymentType_,o.Status_ as CorpStatus_,o.AppDate_");
        query.add(",case when k.EndAmount_<0 then -k.EndAmount_ else 0 end as PadPayment_");
        // TotalTcoin_ is the standard due minus the balance, never below 0. With Tcoin_ 1200: a
        // balance of 300 gives 900, a balance of -200 gives 1400, and a balance of 1500 gives 0. A
        // free standard counts as 0 due.
        query.add(",greatest(case when k.Free_=1 then 0 else ifnull(k.Tcoin_,0) end-k.EndAmount_,0) as TotalTcoin_");
        query.add("from checkoutrecord k left join ourinfo o on o.CorpNo_=k.CorpNo_");
        // Only each account's latest bill month is kept, found through the correlated
        // max(CheckOutYM_).
        query.add("where k.CheckOutYM_=(select max(k2.CheckOutYM_) from checkoutrecord k2 where k2.CorpNo_=k.CorpNo_)");
        if (headIn.hasValue("PaymentDate_"))
            param(query, "and k.PaymentDate_=?", headIn.getString("PaymentDate_"));
        query.add("order by k.CorpNo_");
        query.setMaximum(-1);
        query.openReadonly();
        return query.setState(1);
    }

    // ---------------------------------------------------------------- recalculation

    /**
     * Rebuilds the bill months of the account CorpNo_, or of every account when it is empty, then
     * leaves the user a message that it is done. Run in the background by {@link AsyncCallCharge}.
     */
    @Description("回算帐套账单")
    public DataSet callCharge(IHandle handle, DataRow headIn) {
        List<String> corpNos = new ArrayList<>();
        if (headIn.hasValue("CorpNo_")) {
            corpNos.add(headIn.getString("CorpNo_"));
        } else {
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select CorpNo_ from ourinfo order by CorpNo_");
            query.setMaximum(-1);
            query.openReadonly();
            for (DataRow row : query)
                corpNos.add(row.getString("CorpNo_"));
        }
        DataSet dataOut = new DataSet();
        for (String corpNo : corpNos) {
            // Each account is rebuilt and committed on its own, so accounts already done stay
            // committed if a later one fails.
            try (Transaction tx = new Transaction(handle)) {
                int months = checkout(handle, corpNo);
                tx.commit();
                // One output row per account, holding the number of months built.
                dataOut.append().setValue("CorpNo_", corpNo).setValue("Months_", months);
            }
        }
        // With one account the message names it; otherwise it gives the count, which is 0 when
        // ourinfo is empty.
        String content = corpNos.size() == 1 ? String.format(Lang.as("帐套 %s 的账单回算完成"), corpNos.get(0))
                : String.format(Lang.as("%d 个帐套的账单回算完成"), corpNos.size());
        // The query on UID_ 0 serves only to insert a new message; it goes to the calling user's
        // account and user code with status 0.
        EntityMany.open(handle, UserMessageEntity.class, where -> where.eq("UID_", 0)).insert(item -> {
            item.setCorpNo_(handle.getCorpNo());
            item.setUserCode_(handle.getUserCode());
            item.setSubject_(Lang.as("账单回算完成"));
            item.setContent_(content);
            item.setStatus_(0);
            item.setAppDate_(new Datetime());
        });
        return dataOut.setState(1);
    }

    /**
     * Rebuilds the account's checkoutrecord months, from the month it was opened (or its first
     * effective record, when earlier) to this month: the opening balance is the month before's
     * closing one, InAmount_ the effective payments' 藤币, OutAmount_ the effective expenses'; the
     * standard in force is the latest starting in or before the month, and the next payment month
     * the start of the next standard, or a year after the standard in force. Months outside that
     * span are removed. Returns the number of months.
     */
    int checkout(IHandle handle, String corpNo) {
        // Both maps are keyed by the yyyyMM month as an int and hold only effective amounts.
        Map<Integer, Double> in = monthSums(handle, "payrecord", "PayDate_", "PayTcoin_", corpNo);
        Map<Integer, Double> out = monthSums(handle, "expenserecord", "ExpenseDate_", "ExpenseTcoin_", corpNo);

        MysqlQuery corp = new MysqlQuery(handle);
        param(corp, "select AppDate_ from ourinfo where CorpNo_=?", corpNo);
        corp.openReadonly();
        // The first month starts at the account's AppDate_, or null when there is no such row or
        // the date is empty.
        Integer first = corp.eof() || !hasDate(corp.current(), "AppDate_") ? null
                : Integer.valueOf(corp.getDatetime("AppDate_").getYearMonth());
        // An effective record dated earlier moves the start back; for example, AppDate_ in 202303
        // with a payment in 202211 makes the first month 202211.
        for (Integer ym : in.keySet())
            first = first == null || ym < first ? ym : first;
        for (Integer ym : out.keySet())
            first = first == null || ym < first ? ym : first;

        MysqlQuery standards = new MysqlQuery(handle);
        param(standards, "select StartYM_,Tcoin_,Free_ from charges where CorpNo_=? order by StartYM_", corpNo);
        standards.setMaximum(-1);
        standards.openReadonly();

        MysqlQuery book = new MysqlQuery(handle);
        param(book, "select * from checkoutrecord where CorpNo_=?", corpNo);
        book.setMaximum(-1);
        // In batch-save mode the edits, appends and deletes below are written together by save().
        book.setBatchSave(true);
        book.open();

        // No month after the current one is built, so an effective record dated later than this
        // month counts in no bill yet.
        int last = Integer.parseInt(currentYM());
        int months = 0;
        if (first != null) {
            double balance = 0;
            // month and ym advance together: ym is recomputed from month after each one-month
            // step, which carries 202312 over to 202401.
            Datetime month = monthOf(String.valueOf(first));
            for (int ym = first; ym <= last; month = month.inc(Datetime.DateType.Month, 1), ym = Integer
                    .parseInt(month.getYearMonth())) {
                double init = balance;
                double pay = in.getOrDefault(ym, 0.0);
                double expense = out.getOrDefault(ym, 0.0);
                // Each month's balance is rounded to four decimals before it becomes the next
                // month's opening balance. For example, an opening of 100 with payments of 50 and
                // expenses of 30.5 closes at 119.5.
                balance = Utils.roundTo(init + pay - expense, -4);
                // An existing month row is edited in place and a missing one appended, so
                // rebuilding twice gives the same rows.
                if (book.locate("CheckOutYM_", ym)) {
                    book.edit();
                } else {
                    book.append();
                    book.setValue("CorpNo_", corpNo);
                    book.setValue("CheckOutYM_", ym);
                }
                book.setValue("InitAmount_", init);
                book.setValue("InAmount_", pay);
                book.setValue("OutAmount_", expense);
                book.setValue("EndAmount_", balance);
                DataRow standard = null;
                Integer next = null;
                // Since standards are sorted by StartYM_, the loop keeps the last start not after
                // ym and the first start after it; for ym 202402 with starts 202301 and 202405 the
                // standard is 202301 and the next is 202405.
                for (DataRow row : standards) {
                    if (row.getInt("StartYM_") <= ym)
                        standard = row;
                    else if (next == null)
                        next = row.getInt("StartYM_");
                }
                book.setValue("CharsgeYM_", standard == null ? null : standard.getInt("StartYM_"));
                book.setValue("Tcoin_", standard == null ? null : standard.getDouble("Tcoin_"));
                book.setValue("Free_", standard != null && standard.getBoolean("Free_"));
                // With no later standard, the next payment falls twelve months after the
                // standard's start, so 202405 gives 202505. With no standard at all, PaymentDate_
                // stays null.
                if (next == null && standard != null)
                    next = Integer.valueOf(monthOf(standard.getString("StartYM_")).inc(Datetime.DateType.Month, 12)
                            .getYearMonth());
                book.setValue("PaymentDate_", next);
                months++;
            }
        }
        // Stored months before the first month or after this month are removed. When first is
        // null, meaning no AppDate_ and no effective record, all of the account's months are
        // removed.
        book.first();
        while (!book.eof()) {
            int ym = book.getInt("CheckOutYM_");
            if (first == null || ym < first || ym > last)
                book.delete();
            else
                book.next();
        }
        book.save();
        // This counts the months built; a span from 202211 to 202404 gives 18.
        return months;
    }

    // ---------------------------------------------------------------- helpers

    /** Deletes the record headIn's UID_ names, only while it is pending. */
    private DataSet deletePending(IHandle handle, String table, DataRow headIn, String notFound, String notPending) {
        // The lookup also checks CorpNo_ when headIn holds it, so a UID_ belonging to another
        // account reports not found.
        MysqlQuery query = find(handle, table, headIn);
        if (query.eof())
            return fail(notFound, headIn.getString("UID_"));
        if (query.getInt("Status_") != PENDING)
            return fail(notPending);
        query.delete();
        return new DataSet().setState(1);
    }

    private DataSet payments(IHandle handle, DataRow headIn) {
        return records(handle, headIn, "payrecord", "PayDate_");
    }

    /** Payments or expenses with the account's short name and the users' names, as the search asks. */
    private DataSet records(IHandle handle, DataRow headIn, String table, String dateField) {
        MysqlQuery query = new MysqlQuery(handle);
        // AppName_ and UpdateName_ fall back to the user code when no s_userinfo row matches it.
        query.add("select r.*,o.ShortName_,ifnull(ua.Name_,r.AppUser_) as AppName_");
        query.add(",ifnull(uu.Name_,r.UpdateUser_) as UpdateName_");
        // The table name is formatted into the SQL; the callers pass only the literals payrecord
        // and expenserecord.
        query.add("from %s r left join ourinfo o on o.CorpNo_=r.CorpNo_", table);
        query.add("left join s_userinfo ua on ua.Code_=r.AppUser_ left join s_userinfo uu on uu.Code_=r.UpdateUser_");
        query.add("where 1=1");
        if (headIn.hasValue("UID_"))
            param(query, "and r.UID_=?", headIn.getInt("UID_"));
        if (headIn.hasValue("CorpNo_"))
            param(query, "and r.CorpNo_=?", headIn.getString("CorpNo_"));
        searchText(query, headIn.getString("SearchText_"), "r.CorpNo_", "o.ShortName_", "r.Remark_");
        if (headIn.hasValue("Status_"))
            param(query, "and r.Status_=?", headIn.getInt("Status_"));
        if (hasDate(headIn, "TBDate_From"))
            param(query, "and r." + dateField + ">=?", headIn.getDatetime("TBDate_From").toDayStart());
        if (hasDate(headIn, "TBDate_To"))
            param(query, "and r." + dateField + "<=?", headIn.getDatetime("TBDate_To").toDayEnd());
        if (hasDate(headIn, "UpdateDate_From"))
            param(query, "and r.UpdateDate_>=?", headIn.getDatetime("UpdateDate_From").toDayStart());
        if (hasDate(headIn, "UpdateDate_To"))
            param(query, "and r.UpdateDate_<=?", headIn.getDatetime("UpdateDate_To").toDayEnd());
        // The results are oldest first by the table's own date, with UID_ settling ties on the
        // same date.
        query.add("order by r.%s,r.UID_", dateField);
        query.setMaximum(-1);
        query.openReadonly();
        return query.setState(1);
    }

    /**
     * Bill months with the account's names: filters CorpNo_, YM_ (one month), YMFrom_ and YMEnd_,
     * search (code or name), Status_ and PaymentType_ of the account, EndAmount_ (0 nil, 1 in
     * credit, 2 owing) and PaymentDate_. PadPayment_ is the balance owed; PayCorpNo_ and
     * PayShortName_ the account that pays for it, InnerRemark_ its internal remark.
     */
    private DataSet bills(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select k.*,o.ShortName_,o.PaymentType_,o.AppDate_,o.InnerRemark_,o.PayCorpNo_");
        query.add(",ifnull(p.ShortName_,'') as PayShortName_");
        query.add(",case when k.EndAmount_<0 then -k.EndAmount_ else 0 end as PadPayment_");
        query.add("from checkoutrecord k left join ourinfo o on o.CorpNo_=k.CorpNo_");
        // An empty PayCorpNo_ joins no payer, so PayShortName_ becomes '' through ifnull.
        query.add("left join ourinfo p on p.CorpNo_=o.PayCorpNo_ and o.PayCorpNo_<>'' where 1=1");
        if (headIn.hasValue("CorpNo_"))
            param(query, "and k.CorpNo_=?", headIn.getString("CorpNo_"));
        if (headIn.hasValue("YM_"))
            param(query, "and k.CheckOutYM_=?", headIn.getString("YM_"));
        if (headIn.hasValue("YMFrom_"))
            param(query, "and k.CheckOutYM_>=?", headIn.getString("YMFrom_"));
        if (headIn.hasValue("YMEnd_"))
            param(query, "and k.CheckOutYM_<=?", headIn.getString("YMEnd_"));
        searchText(query, headIn.getString("search"), "k.CorpNo_", "o.ShortName_", "o.Name_");
        if (headIn.hasValue("Status_"))
            param(query, "and o.Status_=?", headIn.getInt("Status_"));
        if (headIn.hasValue("PaymentType_"))
            param(query, "and o.PaymentType_=?", headIn.getInt("PaymentType_"));
        // 0, 1 and 2 pick nil, in-credit and owing balances; any other value adds no filter.
        switch (headIn.getString("EndAmount_")) {
        case "0" -> query.add("and k.EndAmount_=0");
        case "1" -> query.add("and k.EndAmount_>0");
        case "2" -> query.add("and k.EndAmount_<0");
        default -> {
        }
        }
        if (headIn.hasValue("PaymentDate_"))
            param(query, "and k.PaymentDate_=?", headIn.getString("PaymentDate_"));
        query.add("order by k.CorpNo_,k.CheckOutYM_ desc");
        query.setMaximum(-1);
        query.openReadonly();
        return query.setState(1);
    }

    /** The account's effective payments between FromDate and ToDate (each bound when given). */
    private DataSet detailPay(IHandle handle, DataRow headIn, String corpNo) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select p.CorpNo_,o.ShortName_,p.PayDate_,p.PayProject_,p.PayType_,p.PayMoney_,p.PayTcoin_");
        query.add(",p.Remark_");
        query.add("from payrecord p left join ourinfo o on o.CorpNo_=p.CorpNo_");
        // Only effective payments are listed, the same ones checkout sums into InAmount_.
        param(query, "where p.CorpNo_=? and p.Status_=?", corpNo, EFFECTIVE);
        if (hasDate(headIn, "FromDate"))
            param(query, "and p.PayDate_>=?", headIn.getDatetime("FromDate").toDayStart());
        if (hasDate(headIn, "ToDate"))
            param(query, "and p.PayDate_<=?", headIn.getDatetime("ToDate").toDayEnd());
        query.add("order by p.PayDate_,p.UID_");
        query.setMaximum(-1);
        query.openReadonly();
        return query.setState(1);
    }

    /** The account's effective expenses between FromDate and ToDate (each bound when given). */
    private DataSet detailExpense(IHandle handle, DataRow headIn, String corpNo) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select e.CorpNo_,o.ShortName_,e.ExpenseDate_,e.ExpenseProject_,e.ExpenseTcoin_,e.Remark_");
        query.add("from expenserecord e left join ourinfo o on o.CorpNo_=e.CorpNo_");
        // Only effective expenses are listed, the same ones checkout sums into OutAmount_.
        param(query, "where e.CorpNo_=? and e.Status_=?", corpNo, EFFECTIVE);
        if (hasDate(headIn, "FromDate"))
            param(query, "and e.ExpenseDate_>=?", headIn.getDatetime("FromDate").toDayStart());
        if (hasDate(headIn, "ToDate"))
            param(query, "and e.ExpenseDate_<=?", headIn.getDatetime("ToDate").toDayEnd());
        query.add("order by e.ExpenseDate_,e.UID_");
        query.setMaximum(-1);
        query.openReadonly();
        return query.setState(1);
    }

    /**
     * Sets a payment's or expense's status: to effective only from pending, to void from any other
     * status. A change into or out of effective rebuilds the account's bills.
     */
    private DataSet changeStatus(IHandle handle, String table, DataRow headIn, int status, String notFound,
            String wrongStatus) {
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery query = find(handle, table, headIn);
            if (query.eof())
                return fail(notFound, headIn.getString("UID_"));
            int old = query.getInt("Status_");
            // A move to effective needs a pending record, and a move to void needs any status
            // except void. Effective to void is therefore allowed, while pending to effective
            // twice is refused.
            if (status == EFFECTIVE ? old != PENDING : old == VOID)
                return fail(wrongStatus);
            query.edit();
            query.setValue("Status_", status);
            stamp(handle, query, new Datetime(), false);
            query.post();
            // A rebuild is needed only when effective amounts change: pending to void skips it,
            // while effective to void and pending to effective run it.
            if (old == EFFECTIVE || status == EFFECTIVE)
                checkout(handle, query.getString("CorpNo_"));
            tx.commit();
            return query.setState(1);
        }
    }

    /** The record of the table by UID_, and by CorpNo_ too when headIn holds it. */
    private MysqlQuery find(IHandle handle, String table, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        // UID_ is read as an int; adding CorpNo_ keeps a caller from reaching another account's
        // record.
        param(query, "select * from " + table + " where UID_=?", headIn.getInt("UID_"));
        if (headIn.hasValue("CorpNo_"))
            param(query, "and CorpNo_=?", headIn.getString("CorpNo_"));
        query.open();
        return query;
    }

    private MysqlQuery open(IHandle handle, String table, String field, Object value) {
        MysqlQuery query = new MysqlQuery(handle);
        // The field and table are joined into the SQL text, and only the value is passed as a
        // parameter.
        param(query, "select * from " + table + " where " + field + "=?", value);
        query.open();
        return query;
    }

    /** Sets who changed the record and when; on a new one also who registered it. */
    private static void stamp(IHandle handle, MysqlQuery query, Datetime now, boolean insert) {
        // On insert AppDate_ and UpdateDate_ get the same moment, so a new record shows identical
        // registration and change times.
        if (insert) {
            query.setValue("AppUser_", handle.getUserCode());
            query.setValue("AppDate_", now);
        }
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", now);
    }

    /** The effective amounts of the account's records, summed by month yyyyMM of the date field. */
    private Map<Integer, Double> monthSums(IHandle handle, String table, String dateField, String amountField,
            String corpNo) {
        MysqlQuery query = new MysqlQuery(handle);
        // %% escapes the format's percent signs, so MySQL receives '%Y%m' and YM_ comes out as
        // text like '202404', which getInt then reads.
        query.add("select date_format(%s,'%%Y%%m') as YM_,sum(%s) as Amount_ from %s", dateField, amountField, table);
        param(query, "where CorpNo_=? and Status_=?", corpNo, EFFECTIVE);
        // Rows with a null date are left out, so they fall into no month.
        query.add("and %s is not null group by YM_", dateField);
        query.setMaximum(-1);
        query.openReadonly();
        Map<Integer, Double> items = new LinkedHashMap<>();
        for (DataRow row : query)
            items.put(row.getInt("YM_"), row.getDouble("Amount_"));
        return items;
    }

    /** The closing balance of the account's latest bill month; 0 when it has none. */
    private double balance(IHandle handle, String corpNo) {
        MysqlQuery query = new MysqlQuery(handle);
        param(query, "select EndAmount_ from checkoutrecord where CorpNo_=? order by CheckOutYM_ desc", corpNo);
        // Rows are sorted newest first and only one is fetched, giving the latest month.
        query.setMaximum(1);
        query.openReadonly();
        return query.eof() ? 0 : query.getDouble("EndAmount_");
    }

    /** The start month of the account's standard in force in the month, or null. */
    private Integer standardYM(IHandle handle, String corpNo, int ym) {
        MysqlQuery query = new MysqlQuery(handle);
        // max() returns null when no standard starts by that month, so hasValue is false and the
        // method gives null.
        param(query, "select max(StartYM_) as StartYM_ from charges where CorpNo_=? and StartYM_<=?", corpNo, ym);
        query.openReadonly();
        return query.hasValue("StartYM_") ? query.getInt("StartYM_") : null;
    }

    private boolean existsCorp(IHandle handle, String corpNo) {
        MysqlQuery query = new MysqlQuery(handle);
        param(query, "select CorpNo_ from ourinfo where CorpNo_=?", corpNo);
        query.openReadonly();
        return !query.eof();
    }

    private static void accountFilter(MysqlQuery query, DataRow headIn) {
        searchText(query, headIn.getString("SearchText_"), "o.CorpNo_", "o.ShortName_", "o.Name_");
        if (headIn.hasValue("Status_"))
            param(query, "and o.Status_=?", headIn.getInt("Status_"));
        if (headIn.hasValue("PaymentType_"))
            param(query, "and o.PaymentType_=?", headIn.getInt("PaymentType_"));
    }

    private static boolean hasDate(DataRow row, String field) {
        return Utils.isNotEmpty(row.getString(field));
    }

    /** The month yyyyMM as an int, or null when the text is no such month. */
    private static Integer yearMonth(String text) {
        // The month is checked by monthOf before parsing, so the int conversion gets only six
        // valid digits.
        return monthOf(text) == null ? null : Integer.valueOf(text.trim());
    }

    /** The first day of the month yyyyMM, or null when the text is no such month. */
    private static Datetime monthOf(String text) {
        // The pattern needs four digits then 01 to 12, after trimming: " 202404 " passes, while
        // "202400" and "20244" fail.
        if (text == null || !text.trim().matches("\\d{4}(0[1-9]|1[0-2])"))
            return null;
        return new Datetime(text.trim());
    }

    private static Double number(String text) {
        try {
            // Text such as "1e3" also parses, as 1000.0, since Double.valueOf accepts that form.
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String currentYM() {
        // This gives this month as yyyyMM text; callers parse it to an int or bind it against
        // StartYM_.
        return new Datetime().getYearMonth();
    }
}

package com.sytenix.rental.services;

import static com.sytenix.rental.services.RentalSql.fail;
import static com.sytenix.rental.services.RentalSql.param;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import com.sytenix.rental.entity.ExpenserecordHEntity;
import com.sytenix.rental.services.book.IntegralLedger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.config.ExpenseProjectEnum;
import site.diteng.common.admin.entity.TBStatusEnum;
import site.diteng.common.admin.other.TBType;
import site.diteng.csp.api.ApiExpenseNew;

/**
 * 平台费用单: the bills (t_expenserecord_h) in which the platform charges a customer corp an amount
 * and gives it 云豆 (integral), with the lines (t_expenserecord_b) that spend them month by month.
 * The head's amount and integral are the sums of its lines. A bill is edited as a draft (未生效);
 * taking effect makes it final (final_), and then the integral books count its integral as added
 * and each used line (finish_) as spent. Every status change and carry-over rebuilds the integral
 * ledger of the customer corp.
 */
@Component
@Scope("prototype")
public class SvrExpenseNew implements ApiExpenseNew {

    /**
     * Filters are added only for the fields given. Bills are listed newest day first, and by
     * number within a day.
     */
    @Override
    @Description("查询平台费用单")
    public DataSet search(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        MysqlQuery query = select(handle);
        if (headIn.hasValue("cus_code_"))
            param(query, "and h.cus_code_=?", headIn.getString("cus_code_"));
        if (headIn.hasValue("cus_corp_no_"))
            param(query, "and h.cus_corp_no_=?", headIn.getString("cus_corp_no_"));
        if (headIn.hasValue("tb_date_from"))
            param(query, "and h.tb_date_>=?", headIn.getDatetime("tb_date_from").toDayStart());
        if (headIn.hasValue("tb_date_to"))
            param(query, "and h.tb_date_<=?", headIn.getDatetime("tb_date_to").toDayEnd());
        // -2 stands for every status
        if (headIn.hasValue("status_") && headIn.getInt("status_") != -2)
            param(query, "and h.status_=?", headIn.getInt("status_"));
        if (headIn.hasValue("expense_project_"))
            param(query, "and h.expense_project_=?", headIn.getInt("expense_project_"));
        RentalSql.searchText(query, headIn.getString("search_text_"), "h.tb_no_", "h.remark_");
        query.add("order by h.tb_date_ desc,h.tb_no_ desc");
        query.setMaximum(-1);
        query.openReadonly();
        return RentalSql.dates(query, "tb_date_").setState(1);
    }

    @Override
    @Description("增加平台费用单")
    @DataValidate(value = "cus_corp_no_", name = "帐套代码")
    public DataSet append(IHandle handle, DataSet dataIn) {
        String cusCorpNo = dataIn.head().getString("cus_corp_no_");
        DataRow corp = corp(handle, cusCorpNo);
        if (corp == null)
            return fail(Lang.as("帐套 %s 不存在"), cusCorpNo);
        Datetime now = new Datetime();
        MysqlQuery head = new MysqlQuery(handle);
        // 1=0 opens the table's columns without reading any row, so a new head can be appended.
        head.add("select * from t_expenserecord_h where 1=0");
        head.open();
        head.append();
        head.setValue("corp_no_", handle.getCorpNo());
        // The number is the next in the day's sequence, read from the largest number already
        // stored.
        head.setValue("tb_no_", newTBNo(handle, now));
        head.setValue("tb_", TBType.BY.name());
        head.setValue("tb_date_", now.toDayStart());
        head.setValue("cus_code_", corp.getString("OwnerCusCode_"));
        head.setValue("cus_corp_no_", cusCorpNo);
        head.setValue("expense_project_", ExpenseProjectEnum.平台使用费);
        head.setValue("record_type_", ExpenserecordHEntity.RecordTypeEnum.手工录入);
        head.setValue("status_", TBStatusEnum.未生效);
        head.setValue("final_", false);
        // true also sets the creator, which only a new head gets.
        stamp(handle, head, now, true);
        head.post();
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("tb_no_", head.getString("tb_no_"));
        return dataOut.setState(1);
    }

    @Override
    @Description("调出平台费用单")
    @DataValidate(value = "tb_no_", name = "单号")
    public DataSet download(IHandle handle, DataSet dataIn) {
        String tbNo = dataIn.head().getString("tb_no_");
        MysqlQuery head = select(handle);
        param(head, "and h.tb_no_=?", tbNo);
        head.openReadonly();
        if (head.eof())
            return fail(Lang.as("单据 %s 不存在"), tbNo);
        MysqlQuery body = new MysqlQuery(handle);
        param(body, "select * from t_expenserecord_b where corp_no_=? and tb_no_=? order by it_", handle.getCorpNo(),
                tbNo);
        body.setMaximum(-1);
        body.openReadonly();
        DataSet dataOut = new DataSet();
        dataOut.head().copyValues(head.current());
        // Only the day part of the bill date is sent back.
        if (dataOut.head().hasValue("tb_date_"))
            dataOut.head().setValue("tb_date_", dataOut.head().getFastDate("tb_date_"));
        for (DataRow row : RentalSql.dates(body, "bill_date_"))
            dataOut.append().current().copyValues(row);
        return dataOut.setState(1);
    }

    /**
     * Changes the head fields that are given and writes the lines: a line whose it_ the bill holds
     * is changed, any other is added after the last one. The head's totals follow the lines.
     */
    @Description("修改平台费用单")
    @DataValidate(value = "tb_no_", name = "单号")
    public DataSet modify(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String tbNo = headIn.getString("tb_no_");
        try (Transaction tx = new Transaction(handle)) {
            // The status is checked inside the transaction, so only a draft (未生效) is ever changed.
            MysqlQuery head = draft(handle, tbNo);
            if (head.isFail())
                return fail(head.message());
            head.edit();
            // The corp is looked up only when it changes, and cus_code_ always follows the new
            // corp's owning customer.
            if (headIn.hasValue("cus_corp_no_")
                    && !headIn.getString("cus_corp_no_").equals(head.getString("cus_corp_no_"))) {
                DataRow corp = corp(handle, headIn.getString("cus_corp_no_"));
                if (corp == null)
                    return fail(Lang.as("帐套 %s 不存在"), headIn.getString("cus_corp_no_"));
                head.setValue("cus_corp_no_", headIn.getString("cus_corp_no_"));
                head.setValue("cus_code_", corp.getString("OwnerCusCode_"));
            }
            // exists rather than hasValue, so an empty remark_ or subject_ clears the field, while
            // the fields below change only when a value is given.
            for (String field : new String[] { "remark_", "subject_" })
                if (headIn.exists(field))
                    head.setValue(field, headIn.getString(field));
            if (headIn.hasValue("tb_date_"))
                head.setValue("tb_date_", headIn.getDatetime("tb_date_").toDayStart());
            if (headIn.hasValue("expense_project_"))
                head.setValue("expense_project_", headIn.getInt("expense_project_"));

            MysqlQuery body = lines(handle, tbNo);
            for (DataRow row : dataIn) {
                // A row with no it_, a zero it_, or an it_ the bill lacks becomes a new line, and
                // a new line must have bill_date_.
                if (row.getInt("it_") > 0 && body.locate("it_", row.getInt("it_"))) {
                    body.edit();
                } else {
                    if (!row.hasValue("bill_date_"))
                        return fail(Lang.as("账单日期不允许为空"));
                    int it = body.records().stream().mapToInt(item -> item.getInt("it_")).max().orElse(0) + 1;
                    body.append();
                    body.setValue("corp_no_", handle.getCorpNo());
                    body.setValue("tb_no_", tbNo);
                    body.setValue("it_", it);
                }
                writeLine(body, row);
            }
            // The lines are saved before total, because total sums the lines as stored rather than
            // the rows in memory.
            body.save();
            total(handle, head, tbNo);
            stamp(handle, head, new Datetime(), false);
            head.post();
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    @Description("调出平台费用单的一条明细")
    @DataValidates({ @DataValidate(value = "tb_no_", name = "单号"), @DataValidate(value = "it_", name = "单序") })
    public DataSet downloadBody(IHandle handle, DataRow headIn) {
        String tbNo = headIn.getString("tb_no_");
        MysqlQuery query = new MysqlQuery(handle);
        param(query, "select b.*,h.final_ from t_expenserecord_b b inner join t_expenserecord_h h"
                + " on h.corp_no_=b.corp_no_ and h.tb_no_=b.tb_no_ where b.corp_no_=? and b.tb_no_=? and b.it_=?",
                handle.getCorpNo(), tbNo, headIn.getInt("it_"));
        query.openReadonly();
        if (query.eof())
            return fail(Lang.as("单据 %s 没有单序为 %s 的明细"), tbNo, headIn.getString("it_"));
        DataSet dataOut = new DataSet();
        dataOut.head().copyValues(query.current());
        return dataOut.setState(1);
    }

    @Description("修改平台费用单的一条明细")
    @DataValidates({ @DataValidate(value = "tb_no_", name = "单号"), @DataValidate(value = "it_", name = "单序") })
    public DataSet modifyBody(IHandle handle, DataRow headIn) {
        String tbNo = headIn.getString("tb_no_");
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery head = draft(handle, tbNo);
            if (head.isFail())
                return fail(head.message());
            MysqlQuery body = lines(handle, tbNo);
            // Only a line of a draft can be changed. finish_ can be set here by hand as well.
            if (!body.locate("it_", headIn.getInt("it_")))
                return fail(Lang.as("单据 %s 没有单序为 %s 的明细"), tbNo, headIn.getString("it_"));
            body.edit();
            writeLine(body, headIn);
            body.save();
            total(handle, head, tbNo);
            stamp(handle, head, new Datetime(), false);
            head.post();
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    @Description("删除平台费用单的一条明细")
    @DataValidates({ @DataValidate(value = "tb_no_", name = "单号"), @DataValidate(value = "it_", name = "单序") })
    public DataSet deleteBody(IHandle handle, DataRow headIn) {
        String tbNo = headIn.getString("tb_no_");
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery head = draft(handle, tbNo);
            if (head.isFail())
                return fail(head.message());
            MysqlQuery body = lines(handle, tbNo);
            if (!body.locate("it_", headIn.getInt("it_")))
                return fail(Lang.as("单据 %s 没有单序为 %s 的明细"), tbNo, headIn.getString("it_"));
            // The remaining lines keep their it_. A later new line takes the largest left plus
            // one.
            body.delete();
            body.save();
            total(handle, head, tbNo);
            stamp(handle, head, new Datetime(), false);
            head.post();
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /**
     * Moves the bill to status_: 已生效 from a draft (the bill becomes final at once, as the
     * platform's bills go through no sign-off), 已作废 from a draft, and back to a draft (未生效,
     * or 已送签 as the page posts it for a bill sent for signing) from an effective or sent bill.
     * work_flow_ tells whether the bill went into a sign-off; it never does here.
     */
    @Description("变更平台费用单状态")
    @DataValidates({ @DataValidate(value = "tb_no_", name = "单号"), @DataValidate(value = "status_", name = "状态") })
    public DataSet updateStatus(IHandle handle, DataRow headIn) throws Exception {
        String tbNo = headIn.getString("tb_no_");
        TBStatusEnum target = headIn.getEnum("status_", TBStatusEnum.class);
        Datetime from;
        String cusCorpNo;
        try (Transaction tx = new Transaction(handle)) {
            // The head is opened without the draft check, because undoing starts from an effective
            // or sent bill.
            MysqlQuery head = open(handle, tbNo);
            if (head.eof())
                return fail(Lang.as("单据 %s 不存在"), tbNo);
            TBStatusEnum status = head.getEnum("status_", TBStatusEnum.class);
            boolean final_;
            TBStatusEnum next;
            switch (target) {
            case 已生效 -> {
                if (status != TBStatusEnum.未生效)
                    return fail(Lang.as("单据 %s 不是未生效状态，不能生效"), tbNo);
                next = TBStatusEnum.已生效;
                final_ = true;
            }
            case 已作废 -> {
                if (status != TBStatusEnum.未生效)
                    return fail(Lang.as("单据 %s 不是未生效状态，不能作废"), tbNo);
                next = TBStatusEnum.已作废;
                final_ = false;
            }
            // Every target other than 已生效 and 已作废 undoes the bill, and it always goes back to 未生效.
            default -> {
                if (status != TBStatusEnum.已生效 && status != TBStatusEnum.已送签)
                    return fail(Lang.as("单据 %s 未生效，不需要撤销"), tbNo);
                next = TBStatusEnum.未生效;
                final_ = false;
            }
            }
            // The old final_ is read before the edit, to tell whether the bill enters or leaves
            // the books.
            boolean counted = head.getBoolean("final_");
            head.edit();
            head.setValue("status_", next);
            head.setValue("final_", final_);
            stamp(handle, head, new Datetime(), false);
            head.post();
            tx.commit();
            // the ledger changes only when the bill enters or leaves the books
            from = counted != final_ ? firstDate(handle, head) : null;
            cusCorpNo = head.getString("cus_corp_no_");
        }
        // The rebuild runs after the commit, outside the transaction. If it fails, the status
        // change still stands.
        if (from != null)
            IntegralLedger.rebuild(handle, cusCorpNo, from);
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("tb_no_", tbNo).setValue("work_flow_", false);
        return dataOut.setState(1);
    }

    /**
     * Carries the effective bills over to this day: every unused line of them dated today or
     * earlier becomes used, for the customer corp corp_no_, or for every one when it is empty.
     * The ledger of each corp touched is rebuilt from the month of its earliest carried line.
     * carried_ is the number of lines.
     */
    @Description("结转平台费用单")
    public DataSet carry(IHandle handle, DataRow headIn) throws Exception {
        String corpNo = headIn.getString("corp_no_");
        Map<String, Datetime> corps = new LinkedHashMap<>();
        int carried = 0;
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery body = new MysqlQuery(handle);
            param(body, "select b.*,h.cus_corp_no_ from t_expenserecord_b b inner join t_expenserecord_h h"
                    + " on h.corp_no_=b.corp_no_ and h.tb_no_=b.tb_no_"
                    + " where b.corp_no_=? and h.status_=? and h.final_=1 and b.finish_=0 and b.bill_date_<=?",
                    handle.getCorpNo(), TBStatusEnum.已生效.ordinal(), new Datetime().toDayEnd());
            if (Utils.isNotEmpty(corpNo))
                param(body, "and h.cus_corp_no_=?", corpNo);
            body.setMaximum(-1);
            body.setBatchSave(true);
            body.open();
            while (body.fetch()) {
                String corp = body.getString("cus_corp_no_");
                Datetime date = body.getDatetime("bill_date_");
                // Each corp keeps the earliest bill date among its carried lines. The map keeps
                // the order in which the corps first appear.
                if (!corps.containsKey(corp) || date.before(corps.get(corp)))
                    corps.put(corp, date);
                body.edit();
                body.setValue("finish_", true);
                carried++;
            }
            body.save();
            tx.commit();
        }
        // Rebuilding happens after the commit, once per corp touched. When no line was carried,
        // nothing is rebuilt and carried_ is 0.
        for (Map.Entry<String, Datetime> item : corps.entrySet())
            IntegralLedger.rebuild(handle, item.getKey(), item.getValue());
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("carried_", carried);
        return dataOut.setState(1);
    }

    /** The heads of the bills with the names of the customer, the corp and the users. */
    private static MysqlQuery select(IHandle handle) {
        MysqlQuery query = new MysqlQuery(handle);
        // When no name is found, the code is shown instead.
        query.add("select h.*,ifnull(c.ShortName_,h.cus_code_) as cus_name_");
        query.add(",ifnull(o.ShortName_,h.cus_corp_no_) as cus_corp_name_");
        query.add(",ifnull(uc.Name_,h.create_user_) as create_name_,ifnull(uu.Name_,h.update_user_) as update_name_");
        query.add("from t_expenserecord_h h");
        // The customer is looked up under this corp, while the customer corp is looked up by its
        // own number.
        query.add("left join cusinfo c on c.CorpNo_=h.corp_no_ and c.Code_=h.cus_code_");
        query.add("left join ourinfo o on o.CorpNo_=h.cus_corp_no_");
        query.add("left join s_userinfo uc on uc.Code_=h.create_user_");
        query.add("left join s_userinfo uu on uu.Code_=h.update_user_");
        param(query, "where h.corp_no_=?", handle.getCorpNo());
        return query;
    }

    /** The head of the bill, open for writing; empty when there is none. */
    private static MysqlQuery open(IHandle handle, String tbNo) {
        MysqlQuery head = new MysqlQuery(handle);
        param(head, "select * from t_expenserecord_h where corp_no_=? and tb_no_=?", handle.getCorpNo(), tbNo);
        head.open();
        return head;
    }

    /** The head of the bill when it is a draft; otherwise a failed query with the reason. */
    private static MysqlQuery draft(IHandle handle, String tbNo) {
        MysqlQuery head = open(handle, tbNo);
        if (head.eof())
            head.setMessage(String.format(Lang.as("单据 %s 不存在"), tbNo));
        else if (head.getEnum("status_", TBStatusEnum.class) != TBStatusEnum.未生效)
            head.setMessage(String.format(Lang.as("单据 %s 不是未生效状态，不允许修改"), tbNo));
        else
            head.setState(1);
        return head;
    }

    /** The lines of the bill, open for writing all together on save. */
    private static MysqlQuery lines(IHandle handle, String tbNo) {
        MysqlQuery body = new MysqlQuery(handle);
        param(body, "select * from t_expenserecord_b where corp_no_=? and tb_no_=? order by it_", handle.getCorpNo(),
                tbNo);
        body.setMaximum(-1);
        body.setBatchSave(true);
        body.open();
        return body;
    }

    /** Writes the line fields the row holds. */
    private static void writeLine(MysqlQuery body, DataRow row) {
        // bill_date_ changes only when given and can never be cleared. The other fields change
        // whenever they are present, even when empty.
        if (row.hasValue("bill_date_"))
            body.setValue("bill_date_", row.getDatetime("bill_date_").toDayStart());
        if (row.exists("subject_"))
            body.setValue("subject_", row.getString("subject_"));
        if (row.exists("amount_"))
            body.setValue("amount_", row.getDouble("amount_"));
        if (row.exists("integral_"))
            body.setValue("integral_", row.getDouble("integral_"));
        if (row.exists("finish_"))
            body.setValue("finish_", row.getBoolean("finish_"));
        if (row.exists("remark_"))
            body.setValue("remark_", row.getString("remark_"));
    }

    /** Sets the head's amount and integral to the sums of the bill's lines as stored. */
    private static void total(IHandle handle, MysqlQuery head, String tbNo) {
        MysqlQuery sum = new MysqlQuery(handle);
        // ifnull makes a bill with no lines total 0 rather than null.
        param(sum, "select ifnull(sum(amount_),0) as amount_,ifnull(sum(integral_),0) as integral_"
                + " from t_expenserecord_b where corp_no_=? and tb_no_=?", handle.getCorpNo(), tbNo);
        sum.openReadonly();
        // The head is left in edit, and the caller posts it.
        head.edit();
        // -4 keeps four decimals, so the sums carry no floating-point residue.
        head.setValue("amount_", Utils.roundTo(sum.getDouble("amount_"), -4));
        head.setValue("integral_", Utils.roundTo(sum.getDouble("integral_"), -4));
    }

    /** The earliest of the bill's date and its lines' dates. */
    private static Datetime firstDate(IHandle handle, MysqlQuery head) {
        Datetime first = head.getDatetime("tb_date_");
        MysqlQuery query = new MysqlQuery(handle);
        param(query, "select min(bill_date_) as bill_date_ from t_expenserecord_b where corp_no_=? and tb_no_=?",
                handle.getCorpNo(), head.getString("tb_no_"));
        query.openReadonly();
        // min is null when there are no lines. An empty bill date gives way to the lines' date.
        if (query.hasValue("bill_date_") && (first.isEmpty() || query.getDatetime("bill_date_").before(first)))
            first = query.getDatetime("bill_date_");
        // When neither date exists, the ledger is rebuilt from now.
        return first.isEmpty() ? new Datetime() : first;
    }

    /** The company of the customer corp, or null. */
    static DataRow corp(IHandle handle, String corpNo) {
        MysqlQuery query = new MysqlQuery(handle);
        param(query, "select CorpNo_,ShortName_,OwnerCusCode_ from ourinfo where CorpNo_=?", corpNo);
        query.openReadonly();
        return query.eof() ? null : query.current();
    }

    /** A new bill number, BY and the day yyMMdd followed by a sequence of four digits. */
    static String newTBNo(IHandle handle, Datetime date) {
        // The day's date loses its dashes and the first two digits of the year, giving yyMMdd.
        String prefix = TBType.BY.name() + date.getDate().replace("-", "").substring(2);
        MysqlQuery query = new MysqlQuery(handle);
        param(query, "select max(tb_no_) as tb_no_ from t_expenserecord_h where corp_no_=? and tb_no_ like ?",
                handle.getCorpNo(), prefix + "%");
        query.openReadonly();
        String last = query.getString("tb_no_");
        // With prefix P, a largest number P0007 gives P0008. When there is none, or the suffix is
        // not numeric, the sequence starts at P0001.
        int seq = last.length() > prefix.length() ? Utils.strToIntDef(last.substring(prefix.length()), 0) : 0;
        return prefix + String.format("%04d", seq + 1);
    }

    /** Sets who changed the head and when; on a new one also who created it. */
    static void stamp(IHandle handle, MysqlQuery head, Datetime now, boolean insert) {
        if (insert) {
            head.setValue("create_user_", handle.getUserCode());
            head.setValue("create_time_", now);
        }
        head.setValue("update_user_", handle.getUserCode());
        head.setValue("update_time_", now);
    }
}

/*
 * Manages account sets, which are ourinfo rows keyed by CorpNo_. It creates accounts with a
 * generated number, modifies, downloads, searches, stops and deletes them, and reports their
 * resources and logins. Append and Modify share copyFields, which writes only the fields the form
 * sent. open hands an editable single-account query to the methods that work on one account.
 * Status changes go through setStatus, which stores the CorpStatus ordinal and stamps the updating
 * user and time. Append, batchStop and delete do their writes inside a Transaction and commit at
 * the end.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.core.DataValidate;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.OurInfoEntity.CorpStatus;
import site.diteng.common.admin.other.Original;
import site.diteng.csp.api.ApiOurInfo;

/**
 * 帐套资料（ourinfo）：增加、修改、查询、停用、删除帐套，统计帐套资源与登录情况
 */
@Component
@Scope("prototype")
public class SvrOurInfo implements ApiOurInfo {
    /**
     * The account table that open, newCorpNo and every search read.
     */
    private static final String TABLE = "ourinfo";
    /** The first number given when no six-digit account number exists yet. */
    private static final int FIRST_CORP_NO = 100001;

    /** Text fields that append and modify copy from headIn as they are. */
    private static final String[] TEXT_FIELDS = { "ShortName_", "Name_", "Contact_", "Tel_", "ManagerPhone_",
            "Area1_", "Area2_", "Area3_", "Area4_", "Address_", "CusService_", "Fax_", "Industry_", "IndustryCode_",
            "Currency_", "QQ_", "PhoneArea_", "CorpMailbox_", "PostalCode_", "Website_", "Brand_", "MainGoods_",
            "Logistics_", "FastMail_", "Remark_", "PayCorpNo_", "InnerRemark_", "CorpNation_" };
    /** Number fields that append and modify copy from headIn. */
    private static final String[] INT_FIELDS = { "Status_", "PaymentType_", "RegisterType_", "MaxUserNum_",
            "MaxRegisterNum_", "attestCategory_" };
    /** Yes/no fields that append and modify copy from headIn. */
    private static final String[] BOOLEAN_FIELDS = { "IsGroup_", "IsNetGoods_", "AllowVisualDesign_" };

    /** Resources counted by getResource: table, account column, subject. */
    private static final String[][] RESOURCES = { { "s_userinfo", "CorpNo_", "用户帐号" },
            { "userroles", "CorpNo_", "用户角色" }, { "vineoptions", "CorpNo_", "帐套参数" },
            { "cusinfo", "CorpNo_", "客户资料" }, { "charges", "CorpNo_", "收费标准" },
            { "chargerecord", "CorpNo_", "收费记录" }, { "t_expenserecord_h", "corp_no_", "费用单据" } };

    /**
     * Requires the industry version to exist, draws a new account number, fills the row and
     * returns the number in the first record with state 1.
     */
    @Description("增加帐套")
    @DataValidate(value = "ShortName_", name = "企业简称")
    @DataValidate(value = "Name_", name = "企业全称")
    @DataValidate(value = "IndustryCode_", name = "行业版本")
    @DataValidate(value = "PaymentType_", name = "客户付费类别")
    @Override
    public DataSet Append(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String industryCode = headIn.getString("IndustryCode_");
        // 产业类别取自行业版本
        MysqlQuery industry = new MysqlQuery(handle);
        industry.add("select Original_ from %s", "s_industry");
        industry.addWhere().eq("Code_", industryCode).build();
        industry.openReadonly();
        // An unknown industry code stops the call before any transaction opens or any number is
        // drawn.
        if (industry.eof())
            return new DataSet().setMessage(String.format(Lang.as("行业版本 %s 不存在"), industryCode));

        // The number is read and the row inserted within the same transaction.
        try (Transaction tx = new Transaction(handle)) {
            String corpNo = newCorpNo(handle);
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select * from %s", TABLE);
            query.addWhere().eq("CorpNo_", corpNo).build();
            // Opening by the new number normally finds no row; it gives append the table's columns
            // to fill.
            query.open();
            query.append();
            query.setValue("CorpNo_", corpNo);
            // copyFields never touches Original_, the owner or the stamps, so the lines after it
            // are the only source of those values.
            copyFields(headIn, query);
            // The product line is taken from the industry version, never from headIn.
            query.setValue("Original_", industry.getInt("Original_"));
            // On creation the owner customer comes from CusCode_, whereas Modify reads
            // OwnerCusCode_.
            query.setValue("OwnerCusCode_", headIn.getString("CusCode_"));
            query.setValue("AppUser_", handle.getUserCode());
            query.setValue("AppDate_", new Datetime());
            query.setValue("UpdateUser_", handle.getUserCode());
            query.setValue("UpdateDate_", new Datetime());
            query.post();
            tx.commit();

            DataSet dataOut = new DataSet();
            dataOut.append().setValue("CorpNo_", corpNo);
            // State 1 marks success; callers read CorpNo_ from the first record.
            return dataOut.setState(1);
        }
    }

    /** The next six-digit account number: one above the largest in use. */
    private String newCorpNo(IHandle handle) {
        // Reads the largest existing number and adds one.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select max(CorpNo_) as CorpNo_ from %s", TABLE);
        // Only codes of exactly six digits count. Among such codes the string maximum equals the
        // numeric maximum, so longer or lettered codes cannot push the maximum up.
        query.add("where CorpNo_ regexp '^[0-9]{6}$'");
        query.openReadonly();
        int last = query.getInt("CorpNo_");
        // Example: a largest code of 100057 gives 100058. If the read value is 0, Math.max lifts
        // the result to 100001.
        return String.valueOf(Math.max(last + 1, FIRST_CORP_NO));
    }

    /** Copies the fields a form sends from headIn to the current record; fields absent stay as they are. */
    private void copyFields(DataRow headIn, DataSet target) {
        // exists, not hasValue, is the test here, so a field the form sends blank still overwrites
        // the stored value.
        for (String field : TEXT_FIELDS) {
            if (headIn.exists(field))
                target.setValue(field, headIn.getString(field));
        }
        for (String field : INT_FIELDS) {
            if (headIn.exists(field))
                target.setValue(field, headIn.getInt(field));
        }
        for (String field : BOOLEAN_FIELDS) {
            if (headIn.exists(field))
                target.setValue(field, headIn.getBoolean(field));
        }
        // The pages send these two under other names.
        if (headIn.exists("UPControl_"))
            target.setValue("UpControl_", headIn.getBoolean("UPControl_"));
        if (headIn.exists("authentication_"))
            target.setValue("Authentication_", headIn.getBoolean("authentication_"));
        // The coordinates use hasValue instead, so a blank coordinate keeps the stored one.
        if (headIn.hasValue("Longitude_"))
            target.setValue("Longitude_", headIn.getDouble("Longitude_"));
        if (headIn.hasValue("Latitude_"))
            target.setValue("Latitude_", headIn.getDouble("Latitude_"));
    }

    @Description("修改帐套")
    @DataValidate(value = "CorpNo_", name = "帐套代码")
    @Override
    public DataSet Modify(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String corpNo = headIn.getString("CorpNo_");
        // open returns the account row in an editable query.
        MysqlQuery query = open(handle, corpNo);
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("帐套 %s 不存在"), corpNo));
        query.edit();
        copyFields(headIn, query);
        // The owner is copied under its own name here, unlike Append, which takes CusCode_.
        if (headIn.exists("OwnerCusCode_"))
            query.setValue("OwnerCusCode_", headIn.getString("OwnerCusCode_"));
        // Every modify stamps UpdateDate_, which searchStopCorp treats as the account's last
        // change.
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
        query.post();
        return new DataSet().setState(1);
    }

    /**
     * Editable single-account query by CorpNo_, shared by Modify, download, DisableOurCode,
     * batchStop and delete; most of them edit or delete through it.
     */
    private MysqlQuery open(IHandle handle, String corpNo) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        query.addWhere().eq("CorpNo_", corpNo).build();
        query.open();
        return query;
    }

    @Description("下载帐套资料")
    @Override
    public DataSet download(IHandle handle, String corpNo) {
        if (Utils.isEmpty(corpNo))
            return new DataSet().setMessage(Lang.as("帐套代码不允许为空"));
        MysqlQuery query = open(handle, corpNo);
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("帐套 %s 不存在"), corpNo));
        DataSet dataOut = new DataSet();
        // The result holds one record that copies the account row.
        dataOut.append().current().copyValues(query.current());
        // 代交企业简称
        String payCorpNo = query.getString("PayCorpNo_");
        // PayShortName_ stays blank when no paying account is set or it is not found, so the field
        // is always present.
        String payShortName = "";
        if (!Utils.isEmpty(payCorpNo)) {
            MysqlQuery pay = open(handle, payCorpNo);
            if (!pay.eof())
                payShortName = pay.getString("ShortName_");
        }
        dataOut.setValue("PayShortName_", payShortName);
        return dataOut.setState(1);
    }

    @Description("查询帐套")
    @Override
    public DataSet search(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        MysqlQuery query = new MysqlQuery(handle);
        // The left join keeps accounts whose industry code has no s_industry row; their
        // IndustryName_ is then null.
        query.add("select o.*,i.Name_ as IndustryName_ from %s o", TABLE);
        query.add("left join %s i on i.Code_=o.IndustryCode_", "s_industry");
        SqlWhere where = query.addWhere();
        appDate(where, headIn, "AppDate_From", "AppDate_To");
        if (headIn.hasValue("Status_"))
            where.eq("o.Status_", headIn.getInt("Status_"));
        if (headIn.hasValue("Original_"))
            where.eq("o.Original_", headIn.getInt("Original_"));
        if (headIn.hasValue("IndustryCode_"))
            where.eq("o.IndustryCode_", headIn.getString("IndustryCode_"));
        if (headIn.hasValue("PaymentType_"))
            where.eq("o.PaymentType_", headIn.getInt("PaymentType_"));
        if (headIn.hasValue("CusService_"))
            where.eq("o.CusService_", headIn.getString("CusService_"));
        if (headIn.hasValue("OwnerCusCode_"))
            where.eq("o.OwnerCusCode_", headIn.getString("OwnerCusCode_"));
        // 上游商家：以其为上游的下游帐套；下游商家：以其为下游的上游帐套
        if (headIn.hasValue("SupCode_"))
            where.in("o.CorpNo_", linked(handle, "SupCode_", headIn.getString("SupCode_"), "CusCode_"));
        // When SupCode_ and CusCode_ are both sent, both in conditions apply, so only accounts on
        // both lists remain.
        if (headIn.hasValue("CusCode_"))
            where.in("o.CorpNo_", linked(handle, "CusCode_", headIn.getString("CusCode_"), "SupCode_"));
        where.build();
        SearchLink.add(query, where, headIn.getString("SearchText_"), "o.CorpNo_", "o.ShortName_", "o.Name_",
                "o.Contact_", "o.Tel_", "o.ManagerPhone_");
        query.add("order by o.CorpNo_");
        if (headIn.hasValue("MaxRecord_"))
            query.setMaximum(headIn.getInt("MaxRecord_"));
        query.openReadonly();
        DataSet dataOut = new DataSet();
        // Each row is copied, and the name of its product line is added.
        for (DataRow row : query.records()) {
            DataRow item = dataOut.append().current();
            item.copyValues(row);
            // Original_ is used as an index into the Original enum's declaration order. A stored
            // value outside 0 to count minus one throws ArrayIndexOutOfBoundsException.
            item.setValue("OriginalName", Original.values()[row.getInt("Original_")].name());
        }
        return dataOut.setState(1);
    }

    /** The creation date within the day range the two fields give; either may be empty. */
    private static void appDate(SqlWhere where, DataRow headIn, String fromField, String toField) {
        // toDayStart and toDayEnd widen the dates to whole days, so the same date in both fields
        // selects that entire day.
        if (headIn.hasValue(fromField))
            where.gte("o.AppDate_", headIn.getDatetime(fromField).toDayStart());
        if (headIn.hasValue(toField))
            where.lte("o.AppDate_", headIn.getDatetime(toField).toDayEnd());
    }

    /** The accounts on the other side of the link cards whose field equals the code. */
    private List<String> linked(IHandle handle, String field, String code, String other) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select %s from %s", other, "linkcard");
        // Cards whose other side is blank are skipped.
        query.addWhere().eq(field, code).neq(other, "").build();
        query.openReadonly();
        // distinct drops repeat accounts when several cards join the same pair; the list feeds a
        // where.in.
        return query.records().stream().map(row -> row.getString(other)).distinct().toList();
    }

    /**
     * Both values are compared for exact equality; no partial match is made.
     */
    @Description("按负责人手机与企业全称查询帐套")
    @Override
    public DataSet queryByMobileAndName(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        query.addWhere()
                .eq("ManagerPhone_", headIn.getString("ManagerPhone_"))
                .eq("Name_", headIn.getString("Name_"))
                .build();
        query.openReadonly();
        DataSet dataOut = new DataSet();
        for (DataRow row : query.records())
            dataOut.append().current().copyValues(row);
        return dataOut.setState(1);
    }

    @Description("停用帐套")
    @Override
    public DataSet DisableOurCode(IHandle handle, String corpNo) {
        MysqlQuery query = open(handle, corpNo);
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("帐套 %s 不存在"), corpNo));
        // Stops the account by storing the stopped status.
        setStatus(handle, query, CorpStatus.停止使用);
        return new DataSet().setState(1);
    }

    /**
     * Stores the ordinal, so CorpStatus declaration order must keep matching the numbers already
     * stored. The query must already be positioned on the account row, as open leaves it.
     */
    private void setStatus(IHandle handle, MysqlQuery query, CorpStatus status) {
        query.edit();
        query.setValue("Status_", status.ordinal());
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
        query.post();
    }

    @Description("批量停用帐套")
    @Override
    public DataSet batchStop(IHandle handle, DataSet dataIn) {
        // Every account in the records is stopped within one transaction.
        try (Transaction tx = new Transaction(handle)) {
            for (DataRow row : dataIn.records()) {
                String corpNo = row.getString("CorpNo_");
                MysqlQuery query = open(handle, corpNo);
                // A missing account returns the message before tx.commit is reached.
                if (query.eof())
                    return new DataSet().setMessage(String.format(Lang.as("帐套 %s 不存在"), corpNo));
                setStatus(handle, query, CorpStatus.停止使用);
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    @Description("删除帐套")
    @Override
    public DataSet delete(IHandle handle, String corpNo) {
        MysqlQuery query = open(handle, corpNo);
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("帐套 %s 不存在"), corpNo));
        // 只有未启用或已停用的帐套可以删除
        CorpStatus status = query.current().getEnum("Status_", CorpStatus.class);
        // getEnum maps the stored number onto CorpStatus; only pending-review and stopped accounts
        // pass.
        if (status != CorpStatus.待审核 && status != CorpStatus.停止使用)
            return new DataSet().setMessage(String.format(Lang.as("帐套 %s 未停用，不允许删除"), corpNo));
        try (Transaction tx = new Transaction(handle)) {
            // The account's users and parameters are deleted first, then the account row, all in
            // one transaction.
            for (String table : new String[] { "s_userinfo", "vineoptions" }) {
                MysqlQuery items = new MysqlQuery(handle);
                items.add("select * from %s", table);
                items.addWhere().eq("CorpNo_", corpNo).build();
                items.open();
                // This loop ends only when delete leaves the query at eof, so each delete must
                // move on to the next row.
                while (!items.eof())
                    items.delete();
            }
            query.delete();
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    @Description("统计帐套占用资源")
    @Override
    public DataSet getResource(IHandle handle, String corpNo) {
        if (Utils.isEmpty(corpNo))
            return new DataSet().setMessage(Lang.as("帐套代码不允许为空"));
        DataSet dataOut = new DataSet();
        // Adds one output row per RESOURCES entry, in array order: translated subject, count, and
        // table name in Remark_. item[1] carries the column because t_expenserecord_h names it
        // corp_no_.
        for (String[] item : RESOURCES) {
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select count(*) as Num_ from %s", item[0]);
            query.addWhere().eq(item[1], corpNo).build();
            query.openReadonly();
            dataOut.append();
            dataOut.setValue("Subject_", Lang.as(item[2]));
            dataOut.setValue("Num_", query.getInt("Num_"));
            dataOut.setValue("Remark_", item[0]);
        }
        // Link cards are counted apart because the account may sit on either side. Example: three
        // cards as supplier and two as customer give 5, and a card with the account on both sides
        // counts once.
        MysqlQuery cards = new MysqlQuery(handle);
        cards.add("select count(*) as Num_ from %s", "linkcard");
        cards.add("where SupCode_=? or CusCode_=?");
        cards.sql().addParam(corpNo).addParam(corpNo);
        cards.openReadonly();
        dataOut.append();
        dataOut.setValue("Subject_", Lang.as("互联卡"));
        dataOut.setValue("Num_", cards.getInt("Num_"));
        dataOut.setValue("Remark_", "linkcard");
        return dataOut.setState(1);
    }

    @Description("查询未使用或停用达3个月以上的帐套")
    @Override
    public DataSet searchStopCorp(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        // The last change is UpdateDate_, else AppDate_, else a fixed early date, so rows missing
        // both still pass the three-month test.
        SqlWhere where = query.addWhere();
        // Without Status_, both pending-review and stopped accounts are listed.
        if (headIn.hasValue("Status_"))
            where.eq("Status_", headIn.getInt("Status_"));
        else
            where.in("Status_", List.of(CorpStatus.待审核.ordinal(), CorpStatus.停止使用.ordinal()));
        // 三个月以来没有变动
        where.lt("coalesce(UpdateDate_,AppDate_,'2000-01-01')", new Datetime().inc(Datetime.DateType.Month, -3));
        where.build();
        SearchLink.add(query, where, headIn.getString("SearchText_"), "CorpNo_", "ShortName_", "Name_",
                "Contact_", "Tel_");
        query.add("order by CorpNo_");
        query.openReadonly();
        DataSet dataOut = new DataSet();
        for (DataRow row : query.records())
            dataOut.append().current().copyValues(row);
        return dataOut.setState(1);
    }

    @Description("帐套使用状态检查")
    @Override
    public DataSet longUnused(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select o.*,i.Name_ as IndustryName_,");
        // A correlated subquery gives each account its latest login from currentuser, or null when
        // it has none.
        query.add("(select max(c.LoginTime_) from %s c where c.CorpNo_=o.CorpNo_) as LastLoginTime_", "currentuser");
        query.add("from %s o left join %s i on i.Code_=o.IndustryCode_", TABLE, "s_industry");
        SqlWhere where = query.addWhere();
        // This range uses DateFrom_ and DateTo_, not the field names search uses.
        appDate(where, headIn, "DateFrom_", "DateTo_");
        if (headIn.hasValue("Status_"))
            where.eq("o.Status_", headIn.getInt("Status_"));
        if (headIn.hasValue("Original_"))
            where.eq("o.Original_", headIn.getInt("Original_"));
        if (headIn.hasValue("IndustryCode_"))
            where.eq("o.IndustryCode_", headIn.getString("IndustryCode_"));
        where.build();
        SearchLink.add(query, where, headIn.getString("SearchText_"), "o.CorpNo_", "o.ShortName_", "o.Name_");
        query.add("order by o.CorpNo_");
        if (headIn.hasValue("MaxRecord_"))
            query.setMaximum(headIn.getInt("MaxRecord_"));
        query.openReadonly();
        // 最后登录（从未登录时按建档时间）在三个月以前的帐套做标记
        Datetime limit = new Datetime().inc(Datetime.DateType.Month, -3);
        DataSet dataOut = new DataSet();
        for (DataRow row : query.records()) {
            DataRow item = dataOut.append().current();
            item.copyValues(row);
            Datetime last = row.getDatetime("LastLoginTime_");
            if (last.isEmpty())
                last = row.getDatetime("AppDate_");
            // The mark is also true when neither time exists. Example: an account never logged in
            // and created five months ago is marked.
            item.setValue("mark_", last.isEmpty() || last.before(limit));
        }
        return dataOut.setState(1);
    }

    @Description("帐套最近十次登录明细")
    @Override
    public DataSet longUnusedDetail(IHandle handle, String corpNo) {
        if (Utils.isEmpty(corpNo))
            return new DataSet().setMessage(Lang.as("帐套代码不允许为空"));
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select c.*,o.Name_ as CorpName_,u.Name_ from %s c", "currentuser");
        query.add("left join %s o on o.CorpNo_=c.CorpNo_", TABLE);
        // Left joins keep logins whose account or user row is gone; their names come back null.
        query.add("left join %s u on u.Code_=c.Account_", "s_userinfo");
        query.add("where c.CorpNo_=?");
        query.sql().addParam(corpNo);
        // The newest ten currentuser rows, one per login.
        query.add("order by c.LoginTime_ desc limit 10");
        query.openReadonly();
        DataSet dataOut = new DataSet();
        for (DataRow row : query.records())
            dataOut.append().current().copyValues(row);
        return dataOut.setState(1);
    }
}

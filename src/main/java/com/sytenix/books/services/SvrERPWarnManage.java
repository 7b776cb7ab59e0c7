/*
 * Maintains warning templates in s_erp_warnh and passes their switch-off on to the warnings in
 * s_erp_warnb. search filters by state and by a text over code, name and remark. appendWarnh
 * numbers a new template after the highest WH code. downloadWarnh and mofidyWarnh find one
 * template by Code_ through the shared open helper. When the new Enabled_ is DISABLED, mofidyWarnh
 * also switches off every still-enabled warning with that WarnhCode_, all in one transaction. The
 * class holds no state beyond its constants.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * ERP预警管理: the templates of the warnings and reports the ERP runs (s_erp_warnh), and the
 * warnings made from them (s_erp_warnb, by WarnhCode_).
 */
@Component
@Scope("prototype")
public class SvrERPWarnManage {
    /**
     * Template table; warning rows in BODY point to a template through WarnhCode_.
     */
    private static final String TABLE = "s_erp_warnh";
    private static final String BODY = "s_erp_warnb";
    /** Enabled_ of a template or warning that is switched off. */
    private static final int DISABLED = 0;
    /** Codes are this prefix and a sequence of five digits. */
    private static final String PREFIX = "WH";

    @Description("查询报表执行模板")
    public DataSet search(IHandle handle, DataRow headIn) {
        BuildQuery builder = new BuildQuery(handle);
        builder.add("select * from %s", TABLE);
        // Enabled_ of -2, or no Enabled_ at all, lists every template; any other value, such as 0,
        // lists only templates in that state.
        if (headIn.hasValue("Enabled_") && headIn.getInt("Enabled_") != -2)
            builder.byField("Enabled_", headIn.getInt("Enabled_"));
        if (headIn.hasValue("SearchText_"))
            builder.byLink(new String[] { "Code_", "Name_", "Remark_" }, headIn.getString("SearchText_"));
        builder.setOrderText("order by Code_");
        return builder.openReadonly().disableStorage().setOk();
    }

    /** Adds the template under the next free code. */
    @Description("增加报表执行模板")
    @DataValidates({ @DataValidate(value = "Name_", message = "模板名称不允许为空！"),
            @DataValidate(value = "Sql_", message = "SQL语句不允许为空！"),
            @DataValidate(value = "FieldContrast_", message = "栏位对照不允许为空！") })
    public DataSet appendWarnh(IHandle handle, DataRow headIn) {
        SqlQuery last = new SqlQuery(handle);
        // The LIKE parameter is the prefix plus %, so only codes that start with WH count toward
        // the maximum.
        last.add("select max(Code_) as Code_ from %s where Code_ like ?", TABLE).sql().addParam(PREFIX + "%");
        last.openReadonly();
        String max = last.getString("Code_");
        // A max of WH00041 gives substring 00041, which parses to 41, so next is 42. An empty max,
        // meaning no WH code exists yet, starts the count at 1.
        int next = max.isEmpty() ? 1 : Integer.parseInt(max.substring(PREFIX.length())) + 1;
        // %05d pads to five digits, so 42 becomes WH00042; from 100000 on, the number is simply
        // wider.
        String code = String.format("%s%05d", PREFIX, next);

        Datetime now = new Datetime();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        // A filter on UID_ 0 opens the table for the append below; the new row is written by post.
        query.addWhere().eq("UID_", 0).build();
        query.open();
        query.append();
        query.setValue("Code_", code);
        query.setValue("Name_", headIn.getString("Name_"));
        query.setValue("Enabled_", headIn.getInt("Enabled_"));
        query.setValue("Type_", headIn.getInt("Type_"));
        query.setValue("Level_", headIn.getInt("Level_"));
        query.setValue("Source_", headIn.getInt("Source_"));
        query.setValue("Sql_", headIn.getString("Sql_"));
        query.setValue("FieldContrast_", headIn.getString("FieldContrast_"));
        query.setValue("Remark_", headIn.getString("Remark_"));
        // On creation the adding user and time fill both the App and the Update columns.
        query.setValue("AppUser_", handle.getUserCode());
        query.setValue("AppDate_", now);
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", now);
        query.post();
        DataSet dataOut = new DataSet();
        // The head carries back the code the template was given, since the caller did not choose
        // it.
        dataOut.head().setValue("Code_", code);
        return dataOut.setOk();
    }

    @Description("下载报表执行模板")
    @DataValidate(value = "Code_", message = "模板代码不允许为空！")
    public DataSet downloadWarnh(IHandle handle, DataRow headIn) {
        MysqlQuery query = open(handle, headIn.getString("Code_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("报表执行模板 %s 不存在"), headIn.getString("Code_")));
        // On success the template row itself is the result.
        return query.disableStorage().setOk();
    }

    /**
     * Saves the name, state, SQL, field names and remark of the template; switching it off switches
     * off its warnings too.
     */
    @Description("修改报表执行模板")
    @DataValidates({ @DataValidate(value = "Code_", message = "模板代码不允许为空！"),
            @DataValidate(value = "Name_", message = "模板名称不允许为空！"),
            @DataValidate(value = "Sql_", message = "SQL语句不允许为空！"),
            @DataValidate(value = "FieldContrast_", message = "栏位对照不允许为空！") })
    public DataSet mofidyWarnh(IHandle handle, DataRow headIn) {
        String code = headIn.getString("Code_");
        MysqlQuery query = open(handle, code);
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("报表执行模板 %s 不存在"), code));
        Datetime now = new Datetime();
        // commit is reached only when the template post and every warning post have succeeded, so
        // the template and its warnings are saved together.
        try (Transaction tx = new Transaction(handle)) {
            query.edit();
            query.setValue("Name_", headIn.getString("Name_"));
            query.setValue("Enabled_", headIn.getInt("Enabled_"));
            query.setValue("Sql_", headIn.getString("Sql_"));
            query.setValue("FieldContrast_", headIn.getString("FieldContrast_"));
            query.setValue("Remark_", headIn.getString("Remark_"));
            query.setValue("UpdateUser_", handle.getUserCode());
            query.setValue("UpdateDate_", now);
            query.post();
            // Only switching off passes to the warnings; saving any other Enabled_ leaves the
            // warnings as they are.
            if (headIn.getInt("Enabled_") == DISABLED) {
                MysqlQuery body = new MysqlQuery(handle);
                body.add("select * from %s", BODY);
                // Warnings that are already off are skipped, so their UpdateUser_ and UpdateDate_
                // keep their earlier values.
                body.addWhere().eq("WarnhCode_", code).neq("Enabled_", DISABLED).build();
                body.open();
                // fetch steps through each selected warning in turn, and each one is edited and
                // posted on its own.
                while (body.fetch()) {
                    body.edit();
                    body.setValue("Enabled_", DISABLED);
                    body.setValue("UpdateUser_", handle.getUserCode());
                    body.setValue("UpdateDate_", now);
                    body.post();
                }
            }
            tx.commit();
        }
        return new DataSet().setOk();
    }

    /**
     * Opened editable because mofidyWarnh edits the row it returns; eof means no template has the
     * code.
     */
    private MysqlQuery open(IHandle handle, String code) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        query.addWhere().eq("Code_", code).build();
        query.open();
        return query;
    }
}

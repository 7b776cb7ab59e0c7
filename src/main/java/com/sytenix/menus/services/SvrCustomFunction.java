/*
 * Lists, adds, changes and deletes custom function registrations in one table. Each path addresses
 * a record by its generated UID_, which callers pass and receive as Code_. modify and delete share
 * open to load the record, and append and modify share copy to write the four editable fields.
 * Both append and modify stamp the update user and date; append also stamps the adding user.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.csp.api.ApiCustomFunction;

/**
 * 客制化功能登记（s_custom_function）：每个公司别的客制化功能；Code_ 即记录的 UID_。
 */
@Component
@Scope("prototype")
public class SvrCustomFunction implements ApiCustomFunction {
    private static final String TABLE = "s_custom_function";
    @Autowired
    private OurInfoList ourInfoList;

    /**
     * Registrations, newest first, with Code_ and the short name of the company; a Code_ that finds
     * none is an error.
     */
    @Description("查询客制化功能")
    @Override
    public DataSet search(IHandle handle, DataRow headIn) {
        BuildQuery builder = new BuildQuery(handle);
        // Code_ is matched against UID_ as the head's text. CustomCorpNo_ narrows the list to one
        // company, and searchText_ goes to byLink with the company, menu, content and remark
        // columns.
        if (headIn.hasValue("Code_"))
            builder.byField("UID_", headIn.getString("Code_"));
        if (headIn.hasValue("CustomCorpNo_"))
            builder.byField("CustomCorpNo_", headIn.getString("CustomCorpNo_"));
        if (headIn.hasValue("searchText_"))
            builder.byLink(new String[] { "CustomCorpNo_", "Menu_", "Content_", "Remark_" },
                    headIn.getString("searchText_"));
        if (headIn.hasValue("MaxRecord_"))
            builder.setMaximum(headIn.getInt("MaxRecord_"));
        builder.add("select * from %s", TABLE);
        builder.setOrderText("order by UID_ desc");
        MysqlQuery query = builder.open();
        // Only a lookup by Code_ treats no rows as an error; other filters may return an empty
        // set.
        if (headIn.hasValue("Code_") && query.eof())
            return new DataSet().setMessage(String.format(Lang.as("客制化功能 %s 不存在"), headIn.getString("Code_")));
        query.disableStorage();
        // Each row gets Code_ as the text of its UID_ and ShortName_ from OurInfoList for its
        // CustomCorpNo_.
        while (query.fetch()) {
            query.setValue("Code_", query.getString("UID_"));
            query.setValue("ShortName_", ourInfoList.getShortName(query.getString("CustomCorpNo_")));
        }
        // The fetch loop leaves the cursor past the last row; first() moves it back so callers
        // start at the first record.
        query.first();
        return query.setState(1);
    }

    /** Registers a custom function; the head of the result gives its UID_. */
    @Description("增加客制化功能")
    @DataValidates({ @DataValidate(value = "CustomCorpNo_", name = "公司别"),
            @DataValidate(value = "Menu_", name = "所属菜单"), @DataValidate(value = "Content_", name = "功能描述") })
    @Override
    public DataSet append(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        // where 1=0 opens an empty result that carries the table's columns, only so that a row can
        // be appended and posted.
        query.add("select * from %s where 1=0", TABLE);
        query.open();
        query.append();
        copy(headIn, query);
        query.setValue("AppUser_", handle.getUserCode());
        query.setValue("AppDate_", new Datetime());
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
        query.post();
        DataSet dataOut = new DataSet();
        // Read after post, so it holds the UID_ the new row received; callers use it as the Code_.
        dataOut.head().setValue("UID_", query.getInt("UID_"));
        return dataOut.setState(1);
    }

    @Description("修改客制化功能")
    @DataValidates({ @DataValidate(value = "Code_", name = "代码"), @DataValidate(value = "CustomCorpNo_", name = "公司别"),
            @DataValidate(value = "Menu_", name = "所属菜单"), @DataValidate(value = "Content_", name = "功能描述") })
    @Override
    public DataSet modify(IHandle handle, DataRow headIn) {
        MysqlQuery query = open(handle, headIn.getString("Code_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("客制化功能 %s 不存在"), headIn.getString("Code_")));
        // AppUser_ and AppDate_ stay as first written; only the update stamp changes.
        query.edit();
        copy(headIn, query);
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
        query.post();
        return new DataSet().setState(1);
    }

    @Description("删除客制化功能")
    @DataValidate(value = "Code_", name = "代码")
    @Override
    public DataSet delete(IHandle handle, DataRow headIn) {
        // Shares open with modify, so Code_ is looked up as UID_ the same way.
        MysqlQuery query = open(handle, headIn.getString("Code_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("客制化功能 %s 不存在"), headIn.getString("Code_")));
        query.delete();
        return new DataSet().setState(1);
    }

    /**
     * Writes the four editable fields, overwriting each with the head's value. Remark_ has no
     * validation, so whatever the head gives for it is stored.
     */
    private static void copy(DataRow headIn, MysqlQuery query) {
        query.setValue("CustomCorpNo_", headIn.getString("CustomCorpNo_"));
        query.setValue("Menu_", headIn.getString("Menu_"));
        query.setValue("Content_", headIn.getString("Content_"));
        query.setValue("Remark_", headIn.getString("Remark_"));
    }

    /**
     * Opened for editing, not read-only, because modify and delete change or remove the row it
     * finds.
     */
    private static MysqlQuery open(IHandle handle, String code) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        query.addWhere().eq("UID_", code).build();
        query.open();
        return query;
    }
}

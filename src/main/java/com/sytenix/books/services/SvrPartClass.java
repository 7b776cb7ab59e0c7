package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiPartClass;

/**
 * The product top classes (s_part_class): each belongs to an industry; a class code is unique
 * on the platform.
 */
@Component
@Scope("prototype")
public class SvrPartClass implements ApiPartClass {
    private static final String TABLE = "s_part_class";

    /**
     * Adds a class. It fails when Code_ is already taken, in any industry.
     */
    @Override
    @Description("增加商品大类")
    @DataValidate(value = "Industry_", name = "大类组别")
    @DataValidate(value = "Code_", name = "大类代码")
    @DataValidate(value = "Name_", name = "大类名称")
    public DataSet Append(IHandle handle, DataRow headIn) {
        String code = headIn.getString("Code_");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        query.addWhere().eq("Code_", code).build();
        query.open();
        // The lookup does not filter by industry, so a code is unique across the whole platform.
        if (!query.eof())
            return new DataSet().setMessage(String.format(Lang.as("大类代码 %s 已存在，不允许重复！"), code));
        query.append();
        query.setValue("Industry_", headIn.getString("Industry_"));
        query.setValue("Code_", code);
        query.setValue("Name_", headIn.getString("Name_"));
        // The logo is stored as sent, possibly empty, unlike Modify, which keeps the old one.
        query.setValue("Class1Logo_", headIn.getString("Class1Logo_"));
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
        query.setValue("AppUser_", handle.getUserCode());
        query.setValue("AppDate_", new Datetime());
        query.post();
        return new DataSet().setState(1);
    }

    /** The industries that have classes, each once, in name order. */
    @Override
    @Description("行业列表")
    public DataSet GetIndustryList(IHandle handle) {
        MysqlQuery query = new MysqlQuery(handle);
        // Each industry appears once however many classes it has.
        query.add("select distinct Industry_ from %s", TABLE);
        query.add("order by Industry_");
        query.openReadonly();
        return query.disableStorage().setState(1);
    }

    /**
     * Changes the industry and name of the class of Code_; its logo only when a new one is given.
     */
    @Override
    @Description("修改商品大类")
    @DataValidate(value = "Code_", name = "大类代码")
    @DataValidate(value = "Name_", name = "大类名称")
    public DataSet Modify(IHandle handle, DataRow headIn) {
        String code = headIn.getString("Code_");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        query.addWhere().eq("Code_", code).build();
        query.open();
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("大类代码 %s 不存在！"), code));
        query.edit();
        // An empty Industry_ keeps the current industry; Name_ is required and always replaced.
        if (headIn.hasValue("Industry_"))
            query.setValue("Industry_", headIn.getString("Industry_"));
        query.setValue("Name_", headIn.getString("Name_"));
        if (headIn.hasValue("Class1Logo_"))
            query.setValue("Class1Logo_", headIn.getString("Class1Logo_"));
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
        query.post();
        return new DataSet().setState(1);
    }

    /**
     * The classes of Industry_, with Name_ contained in the name and Code_ equal to the code ("*"
     * or empty: any code), at most MaxRecord_ of them, with the names of the users who last changed
     * and created them. A code given that no class has fails with a message.
     */
    @Override
    @Description("查询商品大类")
    public DataSet SearchClass1(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select p.*,u1.Name_ as UpdateName_,u2.Name_ as AppName_ from %s p", TABLE);
        query.add("left join %s u1 on u1.Code_=p.UpdateUser_", "s_userinfo");
        query.add("left join %s u2 on u2.Code_=p.AppUser_", "s_userinfo");
        SqlWhere where = query.addWhere();
        if (headIn.hasValue("Industry_"))
            where.eq("p.Industry_", headIn.getString("Industry_"));
        String code = headIn.getString("Code_");
        // byCode also decides below whether an empty result counts as an error.
        boolean byCode = !code.isEmpty() && !"*".equals(code);
        if (byCode)
            where.eq("p.Code_", code);
        if (headIn.hasValue("Name_"))
            where.like("p.Name_", headIn.getString("Name_"));
        where.build();
        query.add("order by p.Industry_,p.Code_");
        // A zero, negative or absent MaxRecord_ sets no limit.
        if (headIn.getInt("MaxRecord_") > 0)
            query.setMaximum(headIn.getInt("MaxRecord_"));
        query.openReadonly();
        // A class asked for by its code must exist: the edit pages open it this way.
        if (byCode && query.eof())
            return new DataSet().setMessage(String.format(Lang.as("大类代码 %s 不存在！"), code));
        return query.disableStorage().setState(1);
    }
}

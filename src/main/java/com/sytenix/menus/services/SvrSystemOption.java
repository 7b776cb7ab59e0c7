/*
 * Maintains system options in s_option and the industries each option belongs to in
 * s_option_industry. An option's code must match a Spring bean implementing IOption, found by
 * option through the bean ID that Application derives from the code. append refuses codes without
 * such a bean and takes the option's name from the bean's title. defaultValue supplies the
 * starting Value_ of each new industry row. search, download and searchOptionIndustry read;
 * append, modify and modifyOptionIndustry write, the last in one transaction. Lookups of an
 * unknown code return a message instead of state 1.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import java.util.HashSet;
import java.util.Set;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.SystemOptionEntity;
import site.diteng.common.admin.entity.SystemOptionEntity.OptionCategory;
import site.diteng.common.admin.entity.SystemOptionEntity.OptionStatus;
import site.diteng.csp.api.ApiSystemOption;

/**
 * 系统参数（s_option）与其所属行业（s_option_industry）。
 */
@Component
@Scope("prototype")
public class SvrSystemOption implements ApiSystemOption {

    /** The option class of the code (a bean named after its simple class name), or null. */
    static IOption option(String code) {
        ApplicationContext context = SpringBean.context();
        String beanId = Application.getBeanIdOfClassCode(code);
        // A bean with that ID must both exist and implement IOption. A bean of another type yields
        // null, just like a missing one.
        if (context.containsBean(beanId) && context.getBean(beanId) instanceof IOption option)
            return option;
        return null;
    }

    /** The default value of the option of the code, or "" when no option class has that code. */
    static String defaultValue(String code) {
        IOption option = option(code);
        // "" stands in for the default of a code that has no option class.
        return option == null ? "" : option.getDefault();
    }

    @Description("查询系统参数")
    @Override
    public DataSet search(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        BuildQuery builder = new BuildQuery(handle);
        // The text in code_ is matched against both code_ and name_.
        if (headIn.hasValue("code_"))
            builder.byLink(new String[] { "code_", "name_" }, headIn.getString("code_"));
        if (headIn.hasValue("status_"))
            builder.byField("status_", headIn.getInt("status_"));
        builder.add("select * from %s", "s_option");
        builder.setOrderText("order by group_,index_,code_");
        return builder.openReadonly().setState(1);
    }

    @Description("下载一个系统参数")
    @DataValidate(value = "code_", name = "代码")
    @Override
    public DataSet download(IHandle handle, DataSet dataIn) {
        String code = dataIn.head().getString("code_");
        EntityOne<SystemOptionEntity> one = EntityOne.open(handle, SystemOptionEntity.class, code);
        if (one.isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("系统参数 %s 不存在"), code));
        DataSet dataOut = new DataSet();
        // The option goes out as the only record, not in the head.
        dataOut.append().current().copyValues(one.current());
        return dataOut.setState(1);
    }

    /** Adds an option; its code must name an option class, whose title becomes its name. */
    @Description("增加系统参数")
    @DataValidates({ @DataValidate(value = "no_", name = "编号"), @DataValidate(value = "code_", name = "代码"),
            @DataValidate(value = "group_", name = "分组"), @DataValidate(value = "index_", name = "排序") })
    @Override
    public DataSet append(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String code = headIn.getString("code_");
        IOption option = option(code);
        // The class check comes before the existence check, so a code without a class never gets a
        // row, even a new one.
        if (option == null)
            return new DataSet().setMessage(String.format(Lang.as("系统参数 %s 没有对应的Java类"), code));
        EntityOne<SystemOptionEntity> one = EntityOne.open(handle, SystemOptionEntity.class, code);
        if (one.isPresent())
            return new DataSet().setMessage(String.format(Lang.as("系统参数 %s 已存在"), code));
        // After the isPresent check the entity is always empty here, so orElseInsert always
        // inserts.
        one.orElseInsert(item -> {
            item.setNo_(headIn.getString("no_"));
            item.setCode_(code);
            // The name comes from the option class's title, never from the input.
            item.setName_(option.getTitle());
            item.setGroup_(headIn.getString("group_"));
            item.setIndex_(headIn.getInt("index_"));
            // category_ defaults to 系统通用 when absent, and status_ always starts as 使用中.
            item.setCategory_(headIn.hasValue("category_") ? headIn.getEnum("category_", OptionCategory.class)
                    : OptionCategory.系统通用);
            item.setStatus_(OptionStatus.使用中);
            item.setRemark_(headIn.getString("remark_"));
        });
        return new DataSet().setState(1);
    }

    @Description("修改系统参数")
    @DataValidates({ @DataValidate(value = "code_", name = "代码"), @DataValidate(value = "group_", name = "分组"),
            @DataValidate(value = "index_", name = "排序") })
    @Override
    public DataSet modify(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String code = headIn.getString("code_");
        EntityOne<SystemOptionEntity> one = EntityOne.open(handle, SystemOptionEntity.class, code);
        if (one.isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("系统参数 %s 不存在"), code));
        // no_, code_ and name_ are never changed here. group_, index_ and remark_ are always
        // overwritten, while category_ and status_ change only when sent.
        one.update(item -> {
            item.setGroup_(headIn.getString("group_"));
            item.setIndex_(headIn.getInt("index_"));
            if (headIn.hasValue("category_"))
                item.setCategory_(headIn.getEnum("category_", OptionCategory.class));
            if (headIn.hasValue("status_"))
                item.setStatus_(headIn.getEnum("status_", OptionStatus.class));
            item.setRemark_(headIn.getString("remark_"));
        });
        return new DataSet().setState(1);
    }

    /** Every industry, Checked_ marking those the option belongs to; the head gives the option. */
    @Description("系统参数所属行业")
    @DataValidate(value = "code_", name = "代码")
    @Override
    public DataSet searchOptionIndustry(IHandle handle, DataSet dataIn) {
        String code = dataIn.head().getString("code_");
        EntityOne<SystemOptionEntity> one = EntityOne.open(handle, SystemOptionEntity.class, code);
        if (one.isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("系统参数 %s 不存在"), code));
        MysqlQuery query = new MysqlQuery(handle);
        // The left join keeps every industry. set_code_ is non-null only where this option is
        // bound: with industries A and B and only B bound, A gets Checked_ false and B gets true.
        query.add("select i.Code_,i.Name_,oi.option_code_ as set_code_ from %s i", "s_industry");
        query.add("left join %s oi on oi.industry_code_=i.Code_ and oi.option_code_=?", "s_option_industry");
        // The option code is bound to the ? in the join condition; putting it in a where clause
        // would drop the industries that are not bound.
        query.sql().addParam(code);
        query.add("order by i.It_,i.Code_");
        query.open();
        query.disableStorage();
        while (query.fetch())
            query.setValue("Checked_", query.hasValue("set_code_"));
        query.first();
        // The head carries the option's code and name, so the page can show which option the
        // checks belong to.
        query.head().setValue("code_", code);
        query.head().setValue("name_", one.get().getName_());
        return query.setState(1);
    }

    /**
     * The option belongs to exactly the industries of the records (industry_code_): others are
     * removed, new ones take the option's default value and are visible.
     */
    @Description("保存系统参数所属行业")
    @DataValidate(value = "code_", name = "代码")
    @Override
    public DataSet modifyOptionIndustry(IHandle handle, DataSet dataIn) {
        String code = dataIn.head().getString("code_");
        if (EntityOne.open(handle, SystemOptionEntity.class, code).isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("系统参数 %s 不存在"), code));
        // A set makes repeated industry codes count once. Empty records mean every binding of the
        // option is deleted.
        Set<String> industries = new HashSet<>();
        for (DataRow row : dataIn.records())
            industries.add(row.getString("industry_code_"));
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select * from %s", "s_option_industry");
            query.addWhere().eq("option_code_", code).build();
            query.open();
            Set<String> kept = new HashSet<>();
            // Existing rows are kept when their industry is listed and deleted otherwise, and the
            // kept codes are remembered so they are not inserted again.
            while (query.fetch()) {
                if (industries.contains(query.getString("industry_code_")))
                    kept.add(query.getString("industry_code_"));
                else
                    query.delete();
            }
            // Only newly listed industries get a row; kept rows keep their Value_ and Visible_.
            // For example, existing {A, B} and input {B, C} delete A, leave B unchanged and insert
            // C.
            for (String industry : industries) {
                if (kept.contains(industry))
                    continue;
                query.append();
                query.setValue("option_code_", code);
                query.setValue("industry_code_", industry);
                // Each new row starts from the class default, or "" when no option class has this
                // code.
                query.setValue("Value_", defaultValue(code));
                query.setValue("Visible_", true);
                query.post();
            }
            // All the deletes and inserts are committed together at this point.
            tx.commit();
        }
        return new DataSet().setState(1);
    }
}

/*
 * Manages industries and the data attached to each: the industry row in s_industry, its granted
 * menus in s_industry_menu, its system options in s_option_industry and its user options in
 * s_industry_user_option. Searches add display columns such as counts, role and origin names and
 * ownership flags to fetched rows. Saving menus or system options reconciles stored rows with the
 * incoming set inside one transaction: rows not in the set are deleted and missing ones appended.
 * User options are listed from option beans found in the Spring context, merged with any rows
 * stored for the industry.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.UserRolesInfoEntity;
import site.diteng.common.admin.other.Original;
import site.diteng.common.admin.services.cache.RolesList;
import site.diteng.common.admin.services.options.user.ShowBottomUP;
import site.diteng.common.admin.services.options.user.ShowInTallyUP;
import site.diteng.common.admin.services.options.user.ShowInUP;
import site.diteng.common.admin.services.options.user.ShowLogisticsArrangeUP;
import site.diteng.common.admin.services.options.user.ShowLogisticsOrderUP;
import site.diteng.common.admin.services.options.user.ShowOutTallyUP;
import site.diteng.common.admin.services.options.user.ShowOutUP;
import site.diteng.common.admin.services.options.user.ShowWholesaleUP;
import site.diteng.common.menus.entity.IndustryInfoEntity;
import site.diteng.csp.api.ApiIndustry;

/**
 * 系统行业管理：行业资料（s_industry）、行业授权菜单（s_industry_menu）、行业系统参数（s_option_industry）
 * 与行业用户参数（s_industry_user_option）。
 */
@Component
@Scope("prototype")
public class SvrIndustry implements ApiIndustry {
    /**
     * Shared by the delete, search and save of user options so all three touch the same table.
     */
    private static final String USER_OPTION_TABLE = "s_industry_user_option";
    /** User options whose value is a level: 0 no view, 1 view, 2 view and change. */
    private static final List<Class<?>> LEVEL_OPTIONS = List.of(ShowInUP.class, ShowOutUP.class,
            ShowWholesaleUP.class, ShowBottomUP.class, ShowOutTallyUP.class, ShowLogisticsOrderUP.class,
            ShowInTallyUP.class, ShowLogisticsArrangeUP.class);

    /**
     * Used only by search to turn DefRoleCode_ into a role name.
     */
    @Autowired
    private RolesList rolesList;

    @Description("行业清单（代码与名称）")
    @Override
    public DataSet list(IHandle handle, DataSet dataIn) {
        MysqlQuery query = new MysqlQuery(handle);
        // Lists every industry, in use or not, ordered by It_ then Code_; the query itself is
        // returned as the result.
        query.add("select Code_,Name_,Used_ from %s", "s_industry");
        query.add("order by It_,Code_");
        query.openReadonly();
        return query.setState(1);
    }

    @Description("查询行业，并统计帐套、系统角色与授权菜单数量")
    @Override
    public DataSet search(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        BuildQuery builder = new BuildQuery(handle);
        // SearchText_ may match either code or name; the Code_, Name_ and Used_ filters each
        // narrow the result further.
        if (headIn.hasValue("SearchText_"))
            builder.byLink(new String[] { "Code_", "Name_" }, headIn.getString("SearchText_"));
        if (headIn.hasValue("Code_"))
            builder.byLink(new String[] { "Code_" }, headIn.getString("Code_"));
        if (headIn.hasValue("Name_"))
            builder.byLink(new String[] { "Name_" }, headIn.getString("Name_"));
        if (headIn.hasValue("Used_"))
            builder.byField("Used_", headIn.getInt("Used_"));
        builder.add("select * from %s", "s_industry");
        builder.setOrderText("order by It_,Code_");
        MysqlQuery query = builder.open();
        // Storage is disabled before the loop below writes display-only columns such as corpNum
        // onto the fetched rows.
        query.disableStorage();

        // Counts account sets per industry code; an industry with none is absent from the map and
        // gets 0 below.
        Map<String, Integer> corpNums = count(handle, "select IndustryCode_ as code_,count(*) as num_ from ourinfo"
                + " group by IndustryCode_");
        MysqlQuery roles = new MysqlQuery(handle);
        roles.add("select IndustryCode_ as code_,count(*) as num_ from %s", "userroles");
        // Only system roles that are not disabled are counted.
        roles.addWhere()
                .eq("RoleType_", UserRolesInfoEntity.RoleTypeEnum.系统角色.ordinal())
                .eq("Disable_", false)
                .build();
        roles.add("group by IndustryCode_");
        Map<String, Integer> roleNums = count(roles);
        Map<String, Integer> menuNums = count(handle, "select IndustryCode_ as code_,count(*) as num_"
                + " from s_industry_menu group by IndustryCode_");
        while (query.fetch()) {
            String code = query.getString("Code_");
            int original = query.getInt("Original_");
            // Original_ is used as an index into the Original values; an out-of-range index such
            // as -1, or one equal to the number of values, gives an empty name instead of an
            // exception.
            query.setValue("OriginalName",
                    original >= 0 && original < Original.values().length ? Original.values()[original].name() : "");
            // The role name is looked up only when a default role code is set.
            query.setValue("DefRoleName_",
                    query.hasValue("DefRoleCode_") ? rolesList.getName(query.getString("DefRoleCode_")) : "");
            query.setValue("corpNum", corpNums.getOrDefault(code, 0));
            query.setValue("roleNum", roleNums.getOrDefault(code, 0));
            query.setValue("totalMenuNum", menuNums.getOrDefault(code, 0));
        }
        // Rewinds after the fetch loop so the caller reads from the first row.
        query.first();
        return query.setState(1);
    }

    /**
     * The SQL must alias its columns as code_ and num_, which the overload below reads.
     */
    private static Map<String, Integer> count(IHandle handle, String sql) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add(sql);
        return count(query);
    }

    /**
     * One entry per code comes from the group by; a repeated code would overwrite the earlier
     * count.
     */
    private static Map<String, Integer> count(MysqlQuery query) {
        query.openReadonly();
        Map<String, Integer> items = new HashMap<>();
        for (DataRow row : query.records())
            items.put(row.getString("code_"), row.getInt("num_"));
        return items;
    }

    @Description("下载一个行业的资料")
    @Override
    public DataSet download(IHandle handle, String industryCode) {
        // An empty code is refused before any query runs.
        if (Utils.isEmpty(industryCode))
            return new DataSet().setMessage(Lang.as("行业代码不允许为空"));
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "s_industry");
        query.addWhere().eq("Code_", industryCode).build();
        query.openReadonly();
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("行业 %s 不存在"), industryCode));
        return query.setState(1);
    }

    @Description("增加行业")
    @DataValidates({ @DataValidate(value = "Code_", name = "行业代码"),
            @DataValidate(value = "Name_", name = "行业名称") })
    @Override
    public DataSet append(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String code = headIn.getString("Code_");
        // Looks up by the industry code; an existing code returns a message rather than being
        // overwritten.
        EntityOne<IndustryInfoEntity> one = EntityOne.open(handle, IndustryInfoEntity.class, code);
        if (one.isPresent())
            return new DataSet().setMessage(String.format(Lang.as("行业代码 %s 已存在"), code));
        // The lambda fills the new entity before insert: a new industry is always in use and has
        // no default role.
        IndustryInfoEntity entity = one.orElseInsert(item -> {
            item.setCode_(code);
            item.setName_(headIn.getString("Name_"));
            item.setIt_(headIn.getInt("It_"));
            item.setManageAccount_(headIn.getString("ManageAccount_"));
            item.setOriginal_(headIn.getInt("Original_"));
            item.setUsed_(UsedEnum.使用中);
            item.setDefRoleCode_("");
            item.setADUrl_(headIn.getString("ADUrl_"));
        });
        DataSet dataOut = new DataSet();
        // Copies the inserted entity's fields into the single reply row.
        dataOut.append().current().loadFromEntity(entity);
        return dataOut.setState(1);
    }

    /**
     * Changes the fields headIn carries. ADUrl_ "delete" removes the ad image; Original_ is written
     * only when given a value.
     */
    @Description("修改行业")
    @DataValidate(value = "Code_", name = "行业代码")
    @Override
    public DataSet modify(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String code = headIn.getString("Code_");
        // exists means the field is present and hasValue that it is non-empty, so a present but
        // empty Name_ is refused while an absent Name_ leaves the name unchanged.
        if (headIn.exists("Name_") && !headIn.hasValue("Name_"))
            return new DataSet().setMessage(Lang.as("行业名称不允许为空"));
        EntityOne<IndustryInfoEntity> one = EntityOne.open(handle, IndustryInfoEntity.class, code);
        if (one.isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("行业 %s 不存在"), code));
        // Each field is written only when headIn carries it, so a partial head changes only those
        // fields.
        one.update(item -> {
            if (headIn.exists("It_"))
                item.setIt_(headIn.getInt("It_"));
            if (headIn.exists("Name_"))
                item.setName_(headIn.getString("Name_"));
            if (headIn.exists("ManageAccount_"))
                item.setManageAccount_(headIn.getString("ManageAccount_"));
            // Used_ and Original_ use hasValue, so an empty value leaves them alone; the other
            // fields use exists, so an empty string clears them, e.g. DefRoleCode_ "" removes the
            // default role.
            if (headIn.hasValue("Used_"))
                item.setUsed_(headIn.getEnum("Used_", UsedEnum.class));
            if (headIn.exists("DefRoleCode_"))
                item.setDefRoleCode_(headIn.getString("DefRoleCode_"));
            if (headIn.hasValue("Original_"))
                item.setOriginal_(headIn.getInt("Original_"));
            if (headIn.exists("ADUrl_"))
                item.setADUrl_("delete".equals(headIn.getString("ADUrl_")) ? "" : headIn.getString("ADUrl_"));
        });
        return new DataSet().setState(1);
    }

    @Description("修改行业排序")
    @DataValidates({ @DataValidate(value = "Code_", name = "行业代码"), @DataValidate(value = "It_", name = "排序") })
    @Override
    public DataSet modifyIt(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String code = headIn.getString("Code_");
        EntityOne<IndustryInfoEntity> one = EntityOne.open(handle, IndustryInfoEntity.class, code);
        if (one.isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("行业 %s 不存在"), code));
        // Changes only the sort order It_; other fields stay as they are.
        one.update(item -> item.setIt_(headIn.getInt("It_")));
        return new DataSet().setState(1);
    }

    /** Deletes an industry with its menu grants and its system and user options. */
    @Description("删除行业")
    @Override
    public DataSet delete(IHandle handle, String industryCode) {
        // A missing industry returns a message before the transaction opens, so nothing is
        // deleted.
        EntityOne<IndustryInfoEntity> one = EntityOne.open(handle, IndustryInfoEntity.class, industryCode);
        if (one.isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("行业 %s 不存在"), industryCode));
        // The three child-table deletes and the industry delete share one transaction, and commit
        // runs only after all four succeed.
        try (Transaction tx = new Transaction(handle)) {
            deleteRows(handle, "s_industry_menu", "IndustryCode_", industryCode);
            deleteRows(handle, "s_option_industry", "industry_code_", industryCode);
            deleteRows(handle, USER_OPTION_TABLE, "IndustryCode_", industryCode);
            one.delete();
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /**
     * Each delete removes the current row, so the loop runs until no matching row is left.
     */
    private static void deleteRows(IHandle handle, String table, String field, String value) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", table);
        query.addWhere().eq(field, value).build();
        query.open();
        while (!query.eof())
            query.delete();
    }

    /** Every menu of a module, with owned_menu_ marking those the industry is granted. */
    @Description("行业授权菜单")
    @Override
    public DataSet searchMenu(IHandle handle, String industryCode) {
        if (Utils.isEmpty(industryCode))
            return new DataSet().setMessage(Lang.as("行业代码不允许为空"));
        MysqlQuery query = new MysqlQuery(handle);
        // The left join keeps every menu; owned_code_ is filled only where the industry has a
        // grant for that menu.
        query.add("select m.Code_,m.Name_,m.Module_,m.Group_,m.It_,m.OrderType_,m.Element_,m.Hide_,m.Remark_,");
        query.add("im.MenuCode_ as owned_code_ from %s m", "s_menus");
        query.add("left join %s im on im.MenuCode_=m.Code_ and im.IndustryCode_=?", "s_industry_menu");
        query.sql().addParam(industryCode);
        // Menus with an empty Module_ are left out of the list.
        query.addWhere().neq("m.Module_", "").build();
        query.add("order by m.Module_,m.Group_,m.It_,m.Code_");
        query.open();
        query.disableStorage();
        // The number of granted menus is returned in the head as owned_num_.
        int owned = 0;
        while (query.fetch()) {
            boolean ownedMenu = query.hasValue("owned_code_");
            query.setValue("owned_menu_", ownedMenu);
            if (ownedMenu)
                owned++;
        }
        // Rewinds after the fetch loop so the caller reads from the first menu.
        query.first();
        query.head().setValue("owned_num_", owned);
        return query.setState(1);
    }

    /** Grants the industry exactly the menus listed, within the module of the head. */
    @Description("保存行业在一个模组中的授权菜单")
    @DataValidates({ @DataValidate(value = "IndustryCode_", name = "行业代码"),
            @DataValidate(value = "Module_", name = "菜单模组") })
    @Override
    public DataSet setMenus(IHandle handle, DataSet dataIn) {
        String industryCode = dataIn.head().getString("IndustryCode_");
        if (EntityOne.open(handle, IndustryInfoEntity.class, industryCode).isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("行业 %s 不存在"), industryCode));
        // Duplicate MenuCode_ values collapse, so each menu is granted at most once.
        Set<String> menus = new HashSet<>();
        for (DataRow row : dataIn.records())
            menus.add(row.getString("MenuCode_"));
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select im.* from %s im", "s_industry_menu");
            query.add("inner join %s m on m.Code_=im.MenuCode_", "s_menus");
            // Only grants whose menu lies in the head's module are read, so grants in other
            // modules are untouched. For example, with grants A and B in the module and a request
            // for A and C, B is deleted, A kept and C appended.
            query.addWhere().eq("im.IndustryCode_", industryCode).eq("m.Module_", dataIn.head().getString("Module_"))
                    .build();
            query.open();
            Set<String> kept = new HashSet<>();
            while (query.fetch()) {
                if (menus.contains(query.getString("MenuCode_")))
                    kept.add(query.getString("MenuCode_"));
                else
                    query.delete();
            }
            // Appends each requested menu that had no grant, reusing the same query.
            for (String menu : menus) {
                if (kept.contains(menu))
                    continue;
                query.append();
                query.setValue("IndustryCode_", industryCode);
                query.setValue("MenuCode_", menu);
                query.post();
            }
            // Deletes and inserts become visible together only on this commit.
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    @Description("系统参数的分组")
    @Override
    public DataSet searchGroup(IHandle handle, String industryCode) {
        // The industry code is not used; the distinct groups of all system options are returned.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select distinct group_ from %s", "s_option");
        query.add("order by group_");
        query.openReadonly();
        return query.setState(1);
    }

    /**
     * Every system option, with the industry's value and visibility; checkbox is set on those the
     * industry has.
     */
    @Description("行业系统参数")
    @DataValidate(value = "IndustryCode_", name = "行业代码")
    @Override
    public DataSet searchIndustrySystemOption(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        BuildQuery builder = new BuildQuery(handle);
        // The left join keeps every option; set_code_ is filled only where the industry has that
        // option.
        builder.add("select o.code_,o.name_,o.group_,o.index_,oi.Value_,oi.Visible_,oi.option_code_ as set_code_");
        builder.add("from %s o left join %s oi on oi.option_code_=o.code_ and oi.industry_code_=?", "s_option",
                "s_option_industry");
        // The industry code fills the ? in the join clause.
        builder.dataSet().sql().addParam(headIn.getString("IndustryCode_"));
        if (headIn.hasValue("group_"))
            builder.byField("o.group_", headIn.getString("group_"));
        if (headIn.hasValue("SearchText_"))
            builder.byLink(new String[] { "o.code_", "o.name_" }, headIn.getString("SearchText_"));
        builder.setOrderText("order by o.group_,o.index_,o.code_");
        MysqlQuery query = builder.open();
        query.disableStorage();
        // checkbox is set only on options the industry has; other rows get no checkbox value.
        while (query.fetch()) {
            if (query.hasValue("set_code_"))
                query.setValue("checkbox", true);
        }
        query.first();
        return query.setState(1);
    }

    @Description("下载行业的一个系统参数")
    @Override
    public DataSet downloadIndustrySystemOption(IHandle handle, String industryCode, String optionCode) {
        MysqlQuery query = new MysqlQuery(handle);
        // The inner join returns a row only when the industry has the option and the option
        // exists.
        query.add("select oi.option_code_ as Code_,o.name_ as Name_,oi.Value_,oi.Visible_ from %s oi",
                "s_option_industry");
        query.add("inner join %s o on o.code_=oi.option_code_", "s_option");
        query.addWhere().eq("oi.industry_code_", industryCode).eq("oi.option_code_", optionCode).build();
        query.openReadonly();
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("行业 %s 没有设置系统参数 %s"), industryCode,
                    optionCode));
        return query.setState(1);
    }

    @Description("修改行业的一个系统参数的值与可见")
    @DataValidates({ @DataValidate(value = "industry_code_", name = "行业代码"),
            @DataValidate(value = "option_code_", name = "参数代码") })
    @Override
    public DataSet modifyIndustrySystemOption(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "s_option_industry");
        query.addWhere().eq("industry_code_", headIn.getString("industry_code_"))
                .eq("option_code_", headIn.getString("option_code_")).build();
        // The row is opened for editing and must already exist; this method never creates one.
        query.open();
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("行业 %s 没有设置系统参数 %s"),
                    headIn.getString("industry_code_"), headIn.getString("option_code_")));
        query.edit();
        query.setValue("Value_", headIn.getString("Value_"));
        query.setValue("Visible_", headIn.getBoolean("Visible_"));
        query.post();
        return new DataSet().setState(1);
    }

    /**
     * The industry has exactly the system options of the comma-separated codes (none when null):
     * others are removed, new ones take the option's default value and are visible.
     */
    @Description("保存行业的系统参数")
    @Override
    public DataSet modifySystemOption(IHandle handle, String industryCode, String optionCode) {
        if (Utils.isEmpty(industryCode))
            return new DataSet().setMessage(Lang.as("行业代码不允许为空"));
        if (EntityOne.open(handle, IndustryInfoEntity.class, industryCode).isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("行业 %s 不存在"), industryCode));
        Set<String> codes = new HashSet<>();
        // A null code string gives an empty set, so every option of the industry is removed. Empty
        // pieces are dropped, e.g. "a,,b," gives {a, b}.
        if (optionCode != null)
            Arrays.stream(optionCode.split(",")).filter(Utils::isNotEmpty).forEach(codes::add);
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select * from %s", "s_option_industry");
            query.addWhere().eq("industry_code_", industryCode).build();
            query.open();
            Set<String> kept = new HashSet<>();
            // Reconciles the same way as setMenus, but across all of the industry's system
            // options.
            while (query.fetch()) {
                if (codes.contains(query.getString("option_code_")))
                    kept.add(query.getString("option_code_"));
                else
                    query.delete();
            }
            for (String code : codes) {
                if (kept.contains(code))
                    continue;
                query.append();
                query.setValue("option_code_", code);
                query.setValue("industry_code_", industryCode);
                // A newly added option starts with the default value from SvrSystemOption.
                query.setValue("Value_", SvrSystemOption.defaultValue(code));
                query.setValue("Visible_", true);
                query.post();
            }
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    /**
     * Every user option (the option classes of the user options), with the value, visibility and
     * order the industry gives it, else the option's default, visible, order 0. Code_ narrows it
     * to one option.
     */
    @Description("行业用户参数")
    @DataValidate(value = "IndustryCode_", name = "行业代码")
    @Override
    public DataSet searchIndustryUserOption(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        // The industry's stored rows are read once and looked up for each option.
        MysqlQuery stored = new MysqlQuery(handle);
        stored.add("select * from %s", USER_OPTION_TABLE);
        stored.addWhere().eq("IndustryCode_", headIn.getString("IndustryCode_")).build();
        stored.openReadonly();
        DataSet dataOut = new DataSet();
        // userOptions is sorted by key, but the final order is set by setSort below.
        for (IOption option : userOptions().values()) {
            String code = option.getKey();
            if (headIn.hasValue("Code_") && !code.equals(headIn.getString("Code_")))
                continue;
            // Null when the industry has no stored row for this option.
            DataRow row = stored.lookup("Code_", code);
            String value = row != null ? row.getString("Value_") : option.getDefault();
            dataOut.append();
            dataOut.setValue("Code_", code);
            dataOut.setValue("Name_", option.getTitle());
            dataOut.setValue("Value_", value);
            dataOut.setValue("ValueName", valueName(code, value));
            // Without a stored row the option counts as visible, with order 0.
            dataOut.setValue("Visible_", row == null || row.getBoolean("Visible_"));
            dataOut.setValue("It_", row == null ? 0 : row.getInt("It_"));
        }
        // Sorts by It_, then Code_: options without a stored row share It_ 0 and fall in code
        // order.
        dataOut.setSort("It_", "Code_");
        return dataOut.setState(1);
    }

    /** The option beans of the user-options package, by their key. */
    private static Map<String, IOption> userOptions() {
        // A TreeMap keeps keys sorted; a later bean with the same key replaces the earlier one.
        Map<String, IOption> items = new java.util.TreeMap<>();
        String pkg = ShowInUP.class.getPackageName();
        for (IOption option : SpringBean.context().getBeansOfType(IOption.class).values()) {
            // getUserClass looks past a Spring proxy subclass to the user's class, so only beans
            // whose class lies in ShowInUP's package are taken.
            if (org.springframework.util.ClassUtils.getUserClass(option).getPackageName().equals(pkg))
                items.put(option.getKey(), option);
        }
        return items;
    }

    /**
     * "on" and "off" become the open and closed text for any option. For a code equal to the
     * simple name of a class in LEVEL_OPTIONS, "0", "1" and "2" become the no-view, view, and
     * view-and-change texts. Any other value is returned as it is.
     */
    private static String valueName(String code, String value) {
        if ("on".equals(value))
            return Lang.as("开");
        if ("off".equals(value))
            return Lang.as("关");
        if (LEVEL_OPTIONS.stream().anyMatch(item -> item.getSimpleName().equals(code))) {
            switch (value) {
            case "0":
                return Lang.as("不允许查看");
            case "1":
                return Lang.as("允许查看");
            case "2":
                return Lang.as("允许查看、修改");
            default:
                return value;
            }
        }
        return value;
    }

    /**
     * Saves the industry's value of each user option in the records; Visible_ and It_ are changed
     * only where a record gives them.
     */
    @Description("修改行业用户参数")
    @DataValidate(value = "IndustryCode_", name = "行业代码")
    @Override
    public DataSet modifyIndustryUserOption(IHandle handle, DataSet dataIn) {
        String industryCode = dataIn.head().getString("IndustryCode_");
        if (EntityOne.open(handle, IndustryInfoEntity.class, industryCode).isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("行业 %s 不存在"), industryCode));
        try (Transaction tx = new Transaction(handle)) {
            for (DataRow row : dataIn.records()) {
                // Opens one query per record, so each option code is matched on its own.
                MysqlQuery query = new MysqlQuery(handle);
                query.add("select * from %s", USER_OPTION_TABLE);
                query.addWhere().eq("IndustryCode_", industryCode).eq("Code_", row.getString("Code_")).build();
                query.open();
                // A missing row is created and visible by default, and may be overridden below.
                if (query.eof()) {
                    query.append();
                    query.setValue("IndustryCode_", industryCode);
                    query.setValue("Code_", row.getString("Code_"));
                    query.setValue("Visible_", true);
                } else
                    query.edit();
                // Value_ is always written, even when empty, while Visible_ and It_ change only
                // when the record gives a value.
                query.setValue("Value_", row.getString("Value_"));
                if (row.hasValue("Visible_"))
                    query.setValue("Visible_", row.getBoolean("Visible_"));
                if (row.hasValue("It_"))
                    query.setValue("It_", row.getInt("It_"));
                query.post();
            }
            // All records are saved together on this commit.
            tx.commit();
        }
        return new DataSet().setState(1);
    }
}

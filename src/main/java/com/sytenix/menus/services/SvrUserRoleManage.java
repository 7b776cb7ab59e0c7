/*
 * Handles queries and changes on role rows in the userroles table: filtered role lists, per-role
 * usage counts, users under a role, derived company roles, reordering, and a transactional
 * downgrade that turns one system role into per-company roles attached to another system role.
 * Read methods take optional filters from the head row of dataIn, run one main query, then fill
 * extra columns row by row from the autowired caches or from aggregate maps built once per call.
 * downgrade runs every write inside a single Transaction, getting new role codes from
 * buildCorpRole and permissions from UserRoleTool.copyRoleSet. modifyIt clears rolesList after
 * writing, so that getRoleSetMenuNum does not read stale role data.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;

import com.sytenix.menus.entity.MenuRoleSetEntity;
import com.sytenix.menus.entity.RoleDataCardEntity;
import com.sytenix.menus.utils.UserRoleTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PathVariable;

import site.diteng.common.admin.entity.HistoryLevel;
import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.entity.UserInfoEntity;
import site.diteng.common.admin.entity.UserRolesInfoEntity;
import site.diteng.common.admin.other.IndustryMenuTool;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.IndustryList;
import site.diteng.common.admin.services.cache.MenuList;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.admin.services.cache.RolesList;
import site.diteng.common.admin.services.cache.UserList;
import site.diteng.common.menus.entity.IndustryInfoEntity;
import site.diteng.common.menus.entity.MenuInfoEntity;
import site.diteng.common.menus.utils.MenuCacheTool;
import site.diteng.csp.api.ApiUserRoleManage;

/**
 * Prototype-scoped Spring component, so each bean lookup gets its own instance carrying the
 * autowired caches below; every public method takes the IHandle used for database access.
 */
@LastModified(name = "王小明", date = "2023-12-15")
@Component
@Description("系统用户角色管理")
@Scope("prototype")
public class SvrUserRoleManage implements ApiUserRoleManage {
    /**
     * Used only in downgrade, to record the validation and working exceptions it catches before it
     * turns them into a message DataSet.
     */
    private static Logger log = LoggerFactory.getLogger(SvrUserRoleManage.class);

    /**
     * getRoleSetMenuNum uses it to list a module's menus, resolve menu codes, and apply its permit
     * and forbid checks.
     */
    @Autowired
    private MenuList menuList;
    /**
     * Supplies company short names in getRoleUser and a company's industry code in getCorpRoles.
     */
    @Autowired
    private OurInfoList ourInfoList;
    /**
     * Role lookup by code in getRoleSetMenuNum; modifyIt clears it.
     */
    @Autowired
    private RolesList rolesList;
    /**
     * downgrade flushes each user whose role code it changes.
     */
    @Autowired
    private UserList userList;
    /**
     * search uses it to turn IndustryCode_ into the IndustryName_ column.
     */
    @Autowired
    private IndustryList industryList;

    /**
     * Returns enabled roles of type 系统角色 or 模组 that have a non-empty, non-null IndustryCode_, then
     * narrows them with any head fields that are supplied.
     */
    public DataSet search(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        DataRow headIn = dataIn.head();
        DataSet dataSet = EntityQuery
                .findDataSet(handle, UserRolesInfoEntity.class, where -> {
                    where.in("RoleType_",
                            List.of(UserRolesInfoEntity.RoleTypeEnum.系统角色, UserRolesInfoEntity.RoleTypeEnum.模组));
                    where.eq("Disable_", false);// 不查询禁用的角色
                    where.neq("IndustryCode_", "")
                            .isNull("IndustryCode_", false);

                    // Each optional filter is added only when the head holds a value; a supplied
                    // Disable_ adds a second condition on that column next to the fixed Disable_ =
                    // false above.
                    if (headIn.hasValue("IndustryCode_"))
                        where.eq("IndustryCode_", headIn.getString("IndustryCode_"));
                    if (headIn.hasValue("RoleType_"))
                        where.eq("RoleType_", headIn.getInt("RoleType_"));
                    if (headIn.hasValue("Disable_"))
                        where.eq("Disable_", headIn.getBoolean("Disable_"));
                }).disableStorage();

        // Walks every row and writes the cached industry name into IndustryName_, keyed by the
        // row's IndustryCode_.
        while (dataSet.fetch()) {
            String industryCode = industryList.getName(dataSet.getString("IndustryCode_"));
            dataSet.setValue("IndustryName_", industryCode);
        }
        // Sorting happens in memory after the query, by It_ first and then Name_.
        dataSet.setSort(new String[]{"It_", "Name_"});
        return dataSet.setOk();
    }

    /**
     * Lists roles with System_ true, filtered by head fields, and adds counts per role: users,
     * common menus, usable menus, permissions, data cards and derived company roles.
     */
    public DataSet searchAll(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        DataRow headIn = dataIn.head();
        var f = new BuildQuery(handle);
        f.add("select * from %s ", "userroles");
        f.byField("System_", true);
        // The search text goes to byLink over both Code_ and Name_, while Code_ and Name_ given
        // alone each go to byLink on their own column.
        if (headIn.hasValue("SearchText_"))
            f.byLink(new String[]{"Code_", "Name_"}, headIn.getString("SearchText_"));
        if (headIn.hasValue("IndustryCode_"))
            f.byField("IndustryCode_", headIn.getString("IndustryCode_"));
        if (headIn.hasValue("RoleType_"))
            f.byField("RoleType_", headIn.getInt("RoleType_"));

        if (headIn.hasValue("Code_"))
            f.byLink(new String[]{"Code_"}, headIn.getString("Code_"));
        if (headIn.hasValue("Name_"))
            f.byLink(new String[]{"Name_"}, headIn.getString("Name_"));
        if (headIn.hasValue("CorpType_"))
            f.byField("CorpType_", headIn.getInt("CorpType_"));
        if (headIn.hasValue("Default_"))
            f.byField("Default_", headIn.getBoolean("Default_"));
        if (headIn.hasValue("Disable_")) {
            f.byField("Disable_", headIn.getBoolean("Disable_"));
        }
        // Used_ is mapped onto the Disable_ column: 已停用 gives Disable_ = true and any other
        // UsedEnum value gives false. If Disable_ is also supplied, both conditions apply to the
        // same column.
        if (headIn.hasValue("Used_")) {
            f.byField("Disable_", headIn.getEnum("Used_", UsedEnum.class) == UsedEnum.已停用);
        }
        // The column stores the enum's ordinal, so 企业角色 and 用户角色 are excluded by their ordinal
        // numbers. Roles without an industry code are dropped too.
        f.byParam(String.format(""
                        + "RoleType_ <> %s\n"
                        + "and RoleType_ <> %s\n"
                        + "and IndustryCode_ <> ''\n"
                        + "and IndustryCode_ is not null\n",
                UserRolesInfoEntity.RoleTypeEnum.企业角色.ordinal(), UserRolesInfoEntity.RoleTypeEnum.用户角色.ordinal())
        );
        f.setOrderText("order by IndustryCode_,It_");
        DataSet query = f.openReadonly();
        // The code set serves only as an emptiness test; an empty result returns a new OK DataSet
        // instead of the query.
        Set<String> codeList = query.records().stream()
                .map(item -> item.getString("Code_"))
                .collect(Collectors.toSet());
        if (Utils.isEmpty(codeList)) {
            return new DataSet().setOk();
        }
        // These aggregates are loaded once for all roles and keyed by role code. A role missing
        // from a map shows 0 below.
        Map<String, Integer> roleOftenMenuNumMap = getRoleOftenMenuNumMap(handle);//角色常用功能
        BatchCache<IndustryInfoEntity> industries = EntityQuery.findBatch(handle, IndustryInfoEntity.class);
        EntityMany<RoleDataCardEntity> cards = EntityMany.open(handle, RoleDataCardEntity.class);//角色业务 数据大屏
        Map<String, Integer> roleRoleProcNumMap = getRoleRoleProcNumMap(handle);//角色权限数量
        Map<String, Long> cardNums = new HashMap<>();
        // For each distinct role code the whole card list is streamed again and counted; for
        // example, cards for roles A, A and B give {A=2, B=1}.
        Set<String> cardRoleCodes = cards.stream().map(RoleDataCardEntity::getRole_code_).collect(Collectors.toSet());
        for (String roleCode : cardRoleCodes) {
            Long count = cards.stream().filter(card -> card.getRole_code_().equals(roleCode)).count();
            cardNums.put(roleCode, count);
        }
        Map<String, Integer> items = getRoleNum(handle);

        // userNum and menuUsableNum are computed per row by separate lookups (getRoleUserNum,
        // getRoleSetMenuNum). The other counts come from the maps built above.
        while (query.fetch()) {
            String industryCode = query.getString("IndustryCode_");
            String roleCode = query.getString("Code_");
            // The industry name comes from the batch-loaded IndustryInfoEntity cache, keyed by the
            // row's IndustryCode_.
            query.setValue("IndustryName_", industries.getOrDefault(IndustryInfoEntity::getName_, industryCode));
            query.setValue("userNum", getRoleUserNum(handle, roleCode));
            query.setValue("menuOftenNum", roleOftenMenuNumMap.getOrDefault(roleCode, 0));//角色 常用功能 数量
            query.setValue("menuUsableNum", getRoleSetMenuNum(handle, industryCode, roleCode));// 角色可用功能数量
            query.setValue("proc_num_", roleRoleProcNumMap.getOrDefault(roleCode, 0));// 角色 可用权限数量
            query.setValue("card_num_", cardNums.getOrDefault(roleCode, 0L)); // 角色业务数据大屏数量
            query.setValue("role_num_", items.getOrDefault(roleCode, 0));//派生的企业角色数量
        }
        query.setSort(new String[]{"It_", "Name_"});
        // Finishes with setState(1) rather than the setOk used by the other methods.
        return query.setState(1);
    }

    /**
     * Counts useraccess rows per RoleCode_. Grouping by RoleCode_ gives one row per code, so
     * Collectors.toMap sees no duplicate key; it would throw IllegalStateException on one.
     */
    private Map<String, Integer> getRoleRoleProcNumMap(IHandle handle) {
        var f = new MysqlQuery(handle);
        f.add("select RoleCode_,count(*) as proc_size_ from %s", "useraccess");
        f.add("group by RoleCode_");
        f.openReadonly();
        return f.records().stream()
                .collect(Collectors.toMap(
                        row -> row.getString("RoleCode_"),
                        row -> row.getInt("proc_size_")
                ));
    }

    /**
     * Counts 企业角色 rows per AdminRole_, leaving out rows whose Code_ equals their own AdminRole_.
     * For example, three company roles whose AdminRole_ is R give R=3.
     */
    private Map<String, Integer> getRoleNum(IHandle handle) {
        Map<String, Integer> items = new HashMap<>();
        var f = new MysqlQuery(handle);
        f.add("select AdminRole_, count(*) as Num_ from %s", "userroles");
        f.add("where Code_<>AdminRole_ and RoleType_ = %s", UserRolesInfoEntity.RoleTypeEnum.企业角色.ordinal());
        f.add("group by AdminRole_");
        f.openReadonly();
        f.records().forEach(row -> {
            items.put(row.getString("AdminRole_"), row.getInt("Num_"));
        });
        return items;
    }

    /**
     * Counts the menus a role can use. An unknown role code gives 0. A 模组 role counts the menus of
     * its DefModule_ that menuList.isPermit accepts, and gives 0 when DefModule_ is empty.
     */
    private Integer getRoleSetMenuNum(IHandle handle, String industryCode, String roleCode) {
        Optional<UserRolesInfoEntity> roles = rolesList.get(roleCode);
        if (roles.isEmpty()) {
            return 0;
        }
        UserRolesInfoEntity entity = roles.get();
        boolean isModuleRole = (entity.getRoleType_() == UserRolesInfoEntity.RoleTypeEnum.模组);
        if (isModuleRole) {
            // 模组
            String module = entity.getDefModule_();
            if (Utils.isEmpty(module)) {
                return 0;
            }
            return menuList.getModuleMenus(module).stream()
                    .map(MenuInfoEntity::getCode_)
                    .filter(menuList::isPermit)// 是否在可访问的模组列表
                    .mapToInt(item -> 1)
                    .sum();
        }
        // For other role types the menu set comes from the role's MenuRoleSetEntity rows, and the
        // industry code passed in from the caller's row is checked here.
        IndustryMenuTool industryTool = SpringBean.get(IndustryMenuTool.class).init(handle, industryCode);
        // AtomicInteger serves as a mutable counter, because the forEach lambda cannot assign to a
        // local int.
        AtomicInteger atomic = new AtomicInteger();
        List<String> list = EntityMany
                .open(handle, MenuRoleSetEntity.IX_RoleCode.class, roleCode).stream()
                .map(MenuRoleSetEntity::getMenuCode_)
                .toList();
        // A menu counts only if menuList knows its code and neither the industry tool nor menuList
        // forbids it. For example, five set menus with one unknown and one forbidden by industry
        // give 3.
        list.forEach(menuCode -> {
            Optional<MenuInfoEntity> menuOp = menuList.get(menuCode);
            if (menuOp.isEmpty()) {
                return;
            }
            // 由行业类型决定的权限
            if (industryTool.isForbid(menuCode)) {
                return;
            }
            if (menuList.isForbid(menuCode)) {
                return;
            }
            atomic.incrementAndGet();
        });
        return atomic.get();
    }

    /**
     * Counts s_role_often_menu rows per RoleCode_. Grouping keeps the keys unique, as toMap
     * requires.
     */
    private Map<String, Integer> getRoleOftenMenuNumMap(IHandle handle) {
        MysqlQuery bq = new MysqlQuery(handle);
        bq.add("select RoleCode_,count(*) menu_size_ from %s", "s_role_often_menu");
        bq.add("group by RoleCode_");
        bq.openReadonly();
        return bq.records().stream()
                .collect(Collectors.toMap(
                        row -> row.getString("RoleCode_"),
                        row -> row.getInt("menu_size_")
                ));
    }

    //角色用户数量
    private long getRoleUserNum(IHandle handle, String adminRole) {
        // Works in two steps: first collect the codes of all roles whose AdminRole_ is the given
        // role, then count enabled users whose RoleCode_ is in that set. An empty set returns 0
        // early, so no IN query runs with an empty list.
        Set<String> collect = EntityMany.open(handle, UserRolesInfoEntity.class,
                        (SqlWhere where) -> {
                            where.eq("AdminRole_", adminRole);
                        }).stream()
                .map(UserRolesInfoEntity::getCode_).collect(Collectors.toSet());
        if (collect.isEmpty()) {
            return 0;
        }
        return EntityMany.open(handle, UserInfoEntity.Index_UserCode.class, (SqlWhere where) -> {
                    where.eq("Enabled_", UserInfoEntity.EnableEnum.启用)
                            .in("RoleCode_", collect);
                }).stream()
                .count();
    }


    // 查询指定 角色 下的所有用户
    @DataValidate(value = "AdminRole_", name = "系统角色代码")
    public DataSet getRoleUser(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        // Resolves role codes in the same way as getRoleUserNum, but returns the enabled user rows
        // themselves. It gives an empty OK DataSet when no role points to AdminRole_.
        DataRow headIn = dataIn.head();
        String adminRole = headIn.getString("AdminRole_");
        Set<String> collect = EntityMany.open(handle, UserRolesInfoEntity.class,
                        (SqlWhere where) -> {
                            where.eq("AdminRole_", adminRole);
                        }).stream()
                .map(UserRolesInfoEntity::getCode_).collect(Collectors.toSet());
        if (collect.isEmpty())
            return new DataSet().setOk();

        DataSet dataSet = EntityMany.open(handle, UserInfoEntity.Index_UserCode.class,
                        (SqlWhere where) -> {
                            where.in("RoleCode_", collect)
                                    .eq("Enabled_", true);
                        })
                .dataSet();
        // The entity DataSet is made writable so that CorpName_ can be filled from the ourInfoList
        // short names.
        dataSet.setReadonly(false);
        dataSet.first();
        while (dataSet.fetch()) {
            String corpNo = dataSet.getString("CorpNo_");
            dataSet.setValue("CorpName_", ourInfoList.getShortName(corpNo));
        }
        dataSet.setSort(new String[]{"CorpNo_", "CorpName_"});
        return dataSet.setOk();
    }

    // 将发起方系统角色降级为企业角色，并挂靠到挂靠方系统角色
    @DataValidates({
            @DataValidate(value = "source_role_code_", name = "发起方系统角色代码"),
            @DataValidate(value = "target_role_code_", name = "挂靠方系统角色代码")
    })
    public DataSet downgrade(IHandle handle, DataRow headIn) {
        // The whole downgrade is one transaction. It disables the source role, checks that both
        // roles are 系统角色 whose Code_ equals StandardRole_, then, for each company that has users
        // on the source role, creates a 企业角色, copies permissions to it and moves those users onto
        // it. Finally it re-attaches the source's derived company roles and user roles to the
        // target.
        String sourceRoleCode = headIn.getString("source_role_code_");
        String targetRoleCode = headIn.getString("target_role_code_");

        // Only the path that reaches tx.commit() commits. The copy-failure return and the caught
        // exceptions leave the transaction uncommitted when it closes.
        try (Transaction tx = new Transaction(handle)) {
            // 判读 第一个 角色
            UserRolesInfoEntity sourceRoleEntity = EntityOne
                    .open(handle, UserRolesInfoEntity.class, sourceRoleCode)
                    .isEmptyThrow(() -> new WorkingException(Lang.as("%s 发起方角色代码不存在"), sourceRoleCode))
                    .update(item -> item.setDisable_(true))
                    .get();
            // The Disable_ update above is issued before these type checks, inside the same
            // transaction.
            if (sourceRoleEntity.getRoleType_() != UserRolesInfoEntity.RoleTypeEnum.系统角色) {
                throw new DataValidateException(Lang.as("发起方 只允许系统角色进行降级"));
            }
            if (!sourceRoleEntity.getCode_().equals(sourceRoleEntity.getStandardRole_())) {
                throw new DataValidateException(Lang.as("发起方 角色代码与标准代码不等"));
            }

            // 判读 第2个 角色
            UserRolesInfoEntity targetRoleEntity = EntityOne
                    .open(handle, UserRolesInfoEntity.class, targetRoleCode)
                    .isEmptyThrow(() -> new WorkingException(Lang.as("%s 挂靠方角色代码不存在"), targetRoleCode))
                    .get();

            if (targetRoleEntity.getRoleType_() != UserRolesInfoEntity.RoleTypeEnum.系统角色) {
                throw new DataValidateException(Lang.as("挂靠方 我挂靠方只能是系统角色"));
            }
            if (!targetRoleEntity.getCode_().equals(targetRoleEntity.getStandardRole_())) {
                throw new DataValidateException(Lang.as("挂靠方 角色代码与标准代码不等"));
            }

            // 查筛选 主体
            Set<String> corpList = EntityMany
                    .open(handle, UserInfoEntity.Index_UserCode.class, (SqlWhere where) -> {
                        where.eq("RoleCode_", sourceRoleCode);
                    }).stream()
                    .map(UserInfoEntity::getCorpNo_)
                    .collect(Collectors.toSet());

            // Iterates over the distinct company numbers of users whose RoleCode_ is the source
            // role; each company gets one new company role.
            for (String corpNo : corpList) {
                // The new code and order number are computed before the company's existence is
                // checked.
                CorpRoleRecord record = buildCorpRole(handle, corpNo);
                // 检查帐套是否存在
                final var corpNo_ = corpNo;
                // The company row supplies the IndustryCode_ given to the new role.
                OurInfoEntity ourInfo = EntityOne
                        .open(handle, OurInfoEntity.class, corpNo)
                        .isEmptyThrow(() -> new WorkingException(Lang.as("%s 帐套代码并不存在"), corpNo_))
                        .get();

                // 检查生成后的代码是否存在
                EntityOne
                        .open(handle, UserRolesInfoEntity.class, record.roleCode)
                        .isPresentThrow(() -> new WorkingException(Lang.as("%s 企业角色代码已存在"), record.roleCode))
                        .orElseInsert(item -> {
                            // 从 系统角色 中 复制 来的数据为 企业角色
                            item.setIndustryCode_(ourInfo.getIndustryCode_());
                            item.setRoleType_(UserRolesInfoEntity.RoleTypeEnum.企业角色);
                            item.setCorpNo_(corpNo_);
                            item.setCode_(record.roleCode);
                            // It_ is one above the highest It_ among this company's existing
                            // company roles, as computed by buildCorpRole.
                            item.setIt_(record.it());
                            item.setName_(sourceRoleEntity.getName_());
                            // The new role is its own standard role. AdminRole_ points at the
                            // target, so getRoleNum and derivatives count it under the target.
                            item.setStandardRole_(record.roleCode); // 两者标准角色相等
                            item.setAdminRole_(targetRoleCode); // 现在的 系统角色进行关联
                            item.setRemark_(String.format(Lang.as("%s 系统角色派生为企业角色"), sourceRoleCode));
                            item.setDisable_(false);
                            item.setSystem_(false);
                            // 记录 在历史中
                            HistoryLevel.Forever.append(handle,
                                    String.format(Lang.as("%s 将系统角色 %s 降级成企业角色 %s，企业角色挂靠到新系统角色 %s"),
                                            handle.getUserCode(), sourceRoleCode, record.roleCode, targetRoleCode));
                        });

                // 复制 sourceRole 原有权限 到对应 企业系统角色身上
                boolean failure = !UserRoleTool.copyRoleSet(handle, sourceRoleCode, record.roleCode);
                // A failed copy returns an error DataSet at once. Companies not yet processed are
                // skipped and commit is not reached.
                if (failure) {// 拷贝失败，则终止过程
                    return new DataSet().setError().setMessage(String.format(Lang.as("挂靠方系统角色 %s 拷贝到帐套角色 %s，失败了啊"), targetRoleEntity, record));
                }

                // 变更该 帐套用户 的 角色代码
                EntityMany
                        .open(handle, UserInfoEntity.Index_UserCode.class, (SqlWhere where) -> {
                            where.eq("CorpNo_", corpNo_)
                            .eq("RoleCode_", sourceRoleCode);
                        })
                        .updateAll(item -> {
                            // Each moved user's entry in the user cache and its menu cache are
                            // cleared, so they do not keep serving the old role; a history line is
                            // also written.
                            item.setRoleCode_(record.roleCode);
                            userList.flush(item.getCode_());
                            MenuCacheTool.clearUser(item.getCode_());
                            HistoryLevel.Forever.append(handle,
                                    String.format(Lang.as("%s 将用户代码 %s 的角色代码改为 %s"),
                                            handle.getUserCode(), item.getCode_(), record.roleCode));
                        });
            }

            // 之前挂靠在 系统角色 上的角色,统一拿过来用
            EntityMany
                    .open(handle, UserRolesInfoEntity.class, (SqlWhere where) -> {
                        where.eq("RoleType_", UserRolesInfoEntity.RoleTypeEnum.企业角色.ordinal())
                        .eq("AdminRole_", sourceRoleCode)
                        .neq("Code_", sourceRoleCode);
                    })
                    .updateAll(item -> {
                        // Company roles previously attached to the source now point to the target.
                        // The nested update moves their 用户角色 rows, matched by StandardRole_, to
                        // the same target.
                        String referRole = item.getCode_();
                        item.setAdminRole_(targetRoleCode);
                        HistoryLevel.Forever.append(handle,
                                String.format(Lang.as("%s 将企业角色 %s 从旧的系统角色 %s 挂靠到新系统角色 %s"),
                                        handle.getUserCode(), referRole, sourceRoleCode, targetRoleCode));
                        // 该 企业角色 归属到新 角色
                        EntityMany
                                .open(handle, UserRolesInfoEntity.class, (SqlWhere where) -> {
                                    where.eq("RoleType_", UserRolesInfoEntity.RoleTypeEnum.用户角色.ordinal())
                                    .eq("StandardRole_", referRole)
                                    .neq("Code_", sourceRoleCode);
                                })
                                .updateAll(entity -> {
                                    entity.setAdminRole_(targetRoleCode);
                                    HistoryLevel.Forever.append(handle,
                                            String.format(Lang.as("%s 将用户角色 %s （企业角色） %s 挂靠到新系统角色 %s"),
                                                    handle.getUserCode(), entity.getCode_(), referRole, targetRoleCode));
                                });
                    });

            // 将之前是 标准角色 又是 系统角色 的用户，做修正处理
            EntityMany
                    .open(handle, UserRolesInfoEntity.class, (SqlWhere where) -> {
                        where.eq("RoleType_", UserRolesInfoEntity.RoleTypeEnum.用户角色.ordinal())
                        .eq("StandardRole_", sourceRoleCode)
                        .neq("Code_", sourceRoleCode);
                    })
                    .updateAll(item -> {
                        // User roles whose standard role was the source get the target as both
                        // StandardRole_ and AdminRole_.
                        item.setStandardRole_(targetRoleCode);
                        item.setAdminRole_(targetRoleCode);
                        HistoryLevel.Forever.append(handle,
                                String.format(Lang.as("%s 将用户角色 %s 从旧的系统角色 %s 挂靠到新系统角色 %s"),
                                        handle.getUserCode(), item.getCode_(), sourceRoleCode, targetRoleCode));
                    });

            // Commit comes only after all companies and re-attachments are done.
            tx.commit();
            return new DataSet().setOk();
        } catch (WorkingException | DataValidateException e) {
            // Only WorkingException and DataValidateException are caught here; they come back as a
            // message DataSet without setError.
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

    /**
     * Holds the generated company role code, in the form "<corpNo>-<three-digit sequence>", and
     * its It_ value.
     */
    public record CorpRoleRecord(String roleCode, int it) {
    }

    // 帐套角色生成 规则
    private CorpRoleRecord buildCorpRole(IHandle handle, String corpNo) {
        // Finds the highest Code_ and It_ among this company's 企业角色 rows whose Code_ contains "-".
        // For example, a max code C01-007 splits at the first "-" into 007, gives 8, and is padded
        // to C01-008. With no match, maxNo stays 1, giving C01-001.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select max(Code_) as max_code_,max(It_) as max_it_ from %s", "userroles");
        query.addWhere()
                .eq("CorpNo_", corpNo)
                .eq("RoleType_", UserRolesInfoEntity.RoleTypeEnum.企业角色)
                .like("Code_", "-", SqlWhere.LinkOptionEnum.All)
                .build();
        query.open();
        int maxNo = 1;
        // maxIt is one above max_it_ as read by getInt.
        int maxIt = query.getInt("max_it_") + 1;
        if (query.current().hasValue("max_code_")) {
            String[] arr = query.getString("max_code_").split("-", 2);
            maxNo = Integer.parseInt(arr[1]) + 1;
        }
        String maxCode = String.valueOf(maxNo);
        // Padding to three digits keeps the string max(Code_) in step with numeric order up to
        // 999; for example, C01-099 sorts below C01-100.
        if (maxCode.length() == 1) {
            maxCode = "00" + maxCode;
        } else if (maxCode.length() == 2) {
            maxCode = "0" + maxCode;
        }
        maxCode = String.join("-", corpNo, maxCode);
        return new CorpRoleRecord(maxCode, maxIt);
    }


    @DataValidate(value = "role_code_", name = "角色代码")
    public DataSet derivatives(IHandle handle, DataRow headIn) {
        // Lists the 企业角色 rows whose AdminRole_ is the given role, excluding the role itself. With
        // none, it returns a message DataSet. corps_num_ repeats the query's type condition, so it
        // equals the number of rows returned.
        String roleCode = headIn.getString("role_code_");

        EntityMany<UserRolesInfoEntity> entities = EntityMany
                .open(handle, UserRolesInfoEntity.class, (SqlWhere where) -> {
                    where.eq("AdminRole_", roleCode)
                    .neq("Code_", roleCode)
                    .eq("RoleType_", UserRolesInfoEntity.RoleTypeEnum.企业角色);
                });
        if (entities.isEmpty()) {
            return new DataSet().setMessage(String.format(Lang.as("%s 角色代码没有派生角色"), roleCode));
        }
        DataSet dataSet = entities.dataSet();
        DataRow head = dataSet.head();
        // The head row is made writable so that corps_num_ can be stored on it.
        head.setReadonly(false);
        long corpsNum = entities.stream()
                .filter(entity -> entity.getRoleType_() == UserRolesInfoEntity.RoleTypeEnum.企业角色)
                .count();
        head.setValue("corps_num_", corpsNum);
        dataSet.setSort(new String[]{"CorpNo_", "Name_"});
        return dataSet.setOk();
    }

    @Description("变更角色排序")
    @DataValidates({
            @DataValidate(value = "Code_", name = "角色代码", message = "%s不允许为空"),
            @DataValidate(value = "It_", name = "排序", message = "%s不允许为空")
    })
    public DataSet modifyIt(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String roleCode = headIn.getString("Code_");

        // Writes the new It_ directly on the role row, and then clears the whole rolesList cache
        // so later lookups reload the roles.
        EntityOne.open(handle, UserRolesInfoEntity.class, roleCode)
                .update(item -> item.setIt_(headIn.getInt("It_")));
        rolesList.clear();
        return new DataSet().setOk();
    }

    /**
     * Returns enabled 系统角色 rows with CorpNo_ "000000" for the given industry, sorted by RoleType_,
     * It_ and Code_.
     */
    @DataValidate(value = "Industry_", name = "行业代码")
    public DataSet getIndustryRoles(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String industry = headIn.getString("Industry_");
        return EntityMany
                .open(handle, UserRolesInfoEntity.class, (SqlWhere where) -> {
                    where.eq("CorpNo_", "000000")
                    .eq("IndustryCode_", industry)
                    .eq("RoleType_", UserRolesInfoEntity.RoleTypeEnum.系统角色.ordinal())
                    .eq("Disable_", false);
                })
                .dataSet()
                .setSort(new String[]{"RoleType_", "It_", "Code_"})
                .setOk();
    }

    @DataValidate(value = "CorpNo_", name = "帐套代码")
    public DataSet getCorpRoles(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String corpNo = headIn.getString("CorpNo_");
        // The company's industry code comes from ourInfoList. Roles are then taken from CorpNo_
        // "000000" or the company itself, limited to 系统角色 and 企业角色 of that industry.
        String industry = ourInfoList.getIndustryCode(corpNo);
        return EntityMany
                .open(handle, UserRolesInfoEntity.class, (SqlWhere where) -> {
                    where.in("CorpNo_", List.of("000000", corpNo))
                            .eq("IndustryCode_", industry)
                            .in("RoleType_", List.of(UserRolesInfoEntity.RoleTypeEnum.系统角色.ordinal(), UserRolesInfoEntity.RoleTypeEnum.企业角色.ordinal()))
                            .eq("Disable_", false);
                })
                .dataSet()
                .setSort(new String[]{"RoleType_", "It_", "Code_"})
                .setOk();
    }

    /**
     * Standalone entry point that only passes this class to ServiceSign.buildSourceCode.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrUserRoleManage.class);
    }
}

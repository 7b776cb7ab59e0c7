/*
 * Manages role-based permissions: it clones one user's role, options and customer grants onto
 * another user, and switches users between a private role and a shared role. A private role is one
 * whose code equals the user's own code. It also maintains role records, reports a user's
 * permission codes with menu markup, saves per-procedure permission flags while writing a per-menu
 * blacklist, and keeps per-user folder permission rows. The only shared state is the injected
 * caches for users, roles, menus, procedures and corp info. The methods that change a user's role
 * flush the user, role and menu caches for that user after their transaction commits.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.ISystemTable;
import cn.cerc.mis.security.OperatorData;
import cn.cerc.mis.security.SecurityPolice;

import com.sytenix.menus.utils.RoleMenuWhitelist;
import com.sytenix.menus.utils.UserMenuWhitelist;
import com.sytenix.menus.utils.UserRoleTool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PathVariable;

import site.diteng.common.admin.entity.HistoryLevel;
import site.diteng.common.admin.entity.SysProcEntity;
import site.diteng.common.admin.entity.UserAccreditEntity;
import site.diteng.common.admin.entity.UserInfoEntity;
import site.diteng.common.admin.entity.UserOptionsEntity;
import site.diteng.common.admin.entity.UserRoleProcEntity;
import site.diteng.common.admin.entity.UserRolesInfoEntity;
import site.diteng.common.admin.other.CorpMenuTool;
import site.diteng.common.admin.other.IndustryMenuTool;
import site.diteng.common.admin.other.exception.RoleNotFoundException;
import site.diteng.common.admin.other.exception.UserNotFindException;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.MenuList;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.admin.services.cache.ProcList;
import site.diteng.common.admin.services.cache.RolesList;
import site.diteng.common.admin.services.cache.UserList;
import site.diteng.common.admin.services.options.user.UserDefaultPage;
import site.diteng.common.menus.entity.MenuInfoEntity;
import site.diteng.common.menus.entity.RoleMenuBlacklistEntity;
import site.diteng.common.menus.utils.MenuCacheTool;
import site.diteng.csp.api.ApiUserAccesss;

/**
 * Prototype scope gives each lookup of this bean a fresh instance. The instance keeps no per-call
 * state; its fields are injected caches and constants that the methods only read.
 */
@Component
@Description("权限服务")
@Scope("prototype")
public class TAppUserAccesss implements ApiUserAccesss {
    private static Logger log = LoggerFactory.getLogger(TAppUserAccesss.class);
    @Autowired
    private UserList userList;
    @Autowired
    public ISystemTable systemTable;

    @Autowired
    private MenuList menuList;

    /**
     * Group numbers returned by GetProcIndex. The values run from 1 to 14, and no constant here
     * uses 9.
     */
    public static final int AccessCroup_base = 1;
    public static final int AccessCroup_purchase = 2;
    public static final int AccessCroup_sell = 3;
    public static final int AccessCroup_stock = 4;
    public static final int AccessGroup_acc = 5;
    public static final int AccessGroup_conn = 6;
    public static final int AccessGroup_other = 7;
    public static final int AccessGroup_make = 8;
    public static final int AccessGroup_alliance = 10;
    public static final int AccessGroup_hr = 11;
    public static final int AccessGroup_ware = 12;
    public static final int AccessGroup_logistics = 13;
    public static final int AccessGroup_repair = 14;

    @Autowired
    private ProcList procList;
    @Autowired
    private OurInfoList ourInfoList;
    @Autowired
    private RolesList rolesList;

    /**
     * Returns the group of a dotted procedure code, chosen from the text before the first dot. For
     * "sell.order" the dot is found at position 5, so copy(…, 1, 4) yields "sell" and the method
     * returns AccessCroup_sell (3). A code with no dot, or with an unlisted prefix, keeps the
     * default AccessGroup_other (7).
     */
    public int GetProcIndex(String procCode) {
        int result = AccessGroup_other;
        // A position of 0 means no dot was found, so the code stays in the "other" group. A
        // leading dot yields an empty prefix, which also matches nothing.
        if (Utils.pos(".", procCode) > 0) {
            String str = Utils.copy(procCode, 1, Utils.pos(".", procCode) - 1);
            // These two exact codes override their "stock" prefix. "stock.tran.ad" therefore
            // returns AccessGroup_make (8) rather than AccessCroup_stock (4).
            if ("stock.tran.ad".equals(procCode) || "stock.tran.ba".equals(procCode)) {
                str = "make";
            }
            if ("base".equals(str)) {
                result = AccessCroup_base;
            } else if ("purchase".equals(str)) {
                result = AccessCroup_purchase;
            } else if ("sell".equals(str)) {
                result = AccessCroup_sell;
            } else if ("stock".equals(str)) {
                result = AccessCroup_stock;
            } else if ("acc".equals(str)) {
                result = AccessGroup_acc;
            } else if ("conn".equals(str)) {
                result = AccessGroup_conn;
            } else if ("make".equals(str)) {
                result = AccessGroup_make;
            } else if ("alliance".equals(str)) {
                result = AccessGroup_alliance;
            } else if ("hr".equals(str)) {
                result = AccessGroup_hr;
            } else if ("ware".equals(str)) {
                result = AccessGroup_ware;
            } else if ("logistics".equals(str)) {
                result = AccessGroup_logistics;
            } else if ("repair".equals(str)) {
                result = AccessGroup_repair;
            }
        }
        return result;
    }

    /**
     * Copies the source user's role, options and customer grants onto the target user inside one
     * transaction. Both user codes must be present, and either user missing throws
     * UserNotFindException. The source role is read from the role cache, and a missing role throws
     * WorkingException. The caught UserNotFindException, WorkingException and
     * DataValidateException, and the early return on a failed copy, leave the try without reaching
     * commit, and the caller gets a DataSet carrying the message. Cache flushes happen only after
     * a successful commit.
     */
    @Override
    @DataValidates({
            @DataValidate(value = "source_user_", name = "起源用户"),
            @DataValidate(value = "target_user_", name = "目标用户")
    })
    public DataSet copyAccount(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        final DataRow headIn = dataIn.head();
        try (Transaction tx = new Transaction(handle)) {
            String sourceUserCode = headIn.getString("source_user_");
            EntityOne<UserInfoEntity> sourceUserInfo = EntityOne.open(handle, UserInfoEntity.class, sourceUserCode)
                    .isEmptyThrow(() -> new UserNotFindException(sourceUserCode));

            String sourceUserRole = sourceUserInfo.get().getRoleCode_();
            String targetUserCode = headIn.getString("target_user_");
            EntityOne<UserInfoEntity> targetUserInfo = EntityOne.open(handle, UserInfoEntity.class, targetUserCode)
                    .isEmptyThrow(() -> new UserNotFindException(targetUserCode));

            // The source role comes from the cached role list, not from a fresh query. A role code
            // on the user that the cache does not know aborts the clone before anything is
            // written.
            UserRolesInfoEntity sourceRoleInfo = rolesList.get(sourceUserRole)
                    .orElseThrow(() -> new WorkingException(Lang.as("%s(%s) 起源用户角色信息不存在"), sourceUserCode, sourceUserRole));
            // 起源用户如果不是用户角色，那么直接给目标用户赋值
            UserRolesInfoEntity.RoleTypeEnum sourceType = sourceRoleInfo.getRoleType_();
            // A user role belongs to a single user, since its code equals that user's code.
            // Sharing it would tie the target to the source's private role, so this branch builds
            // a separate private role keyed by the target code and copies the permission set into
            // it.
            if (sourceType == UserRolesInfoEntity.RoleTypeEnum.用户角色) {
                // 基准角色
                String standardRole = sourceRoleInfo.getStandardRole_();
                // The new role name joins the standard role's cached name and the target's user
                // name. A standard role named "Sales" and a target user named "Li" give
                // "Sales-Li".
                String roleName = this.rolesList.getName(standardRole) + "-" + targetUserInfo.get().getName_();
                String adminRole = sourceRoleInfo.getAdminRole_();
                // Clears any permission set stored under the target's code before the copy. A
                // false result throws, which ends the transaction before any role row is touched.
                boolean isReset = UserRoleTool.resetRoleSet(handle, targetUserCode);
                if (!isReset) {
                    throw new WorkingException(Lang.as("%s 目标用户角色重置失败"), targetUserCode);
                }
                // Deleting first means the fresh open that follows normally finds no row, so the
                // orElseInsert branch writes the record. The update branch sets the same fields
                // except Code_, and applies only if a row is still present.
                EntityOne.open(handle, UserRolesInfoEntity.class, targetUserCode).delete();
                EntityOne.open(handle, UserRolesInfoEntity.class, targetUserCode).update(item -> {
                    item.setIndustryCode_(handle.getIndustry());
                    item.setRoleType_(UserRolesInfoEntity.RoleTypeEnum.用户角色);
                    item.setCorpNo_(handle.getCorpNo());
                    item.setIt_(1);
                    item.setCorpType_(UserRolesInfoEntity.CorpTypeEnum.客户);
                    item.setName_(roleName);
                    item.setStandardRole_(standardRole);
                    item.setAdminRole_(adminRole);
                    item.setSystem_(false);
                }).orElseInsert(item -> {
                    item.setCode_(targetUserCode);
                    item.setIndustryCode_(handle.getIndustry());
                    item.setRoleType_(UserRolesInfoEntity.RoleTypeEnum.用户角色);
                    item.setCorpNo_(handle.getCorpNo());
                    item.setIt_(1);
                    item.setCorpType_(UserRolesInfoEntity.CorpTypeEnum.客户);
                    item.setName_(roleName);
                    item.setStandardRole_(standardRole);
                    item.setAdminRole_(adminRole);
                    item.setSystem_(false);
                });

                // Copies the source role's permission rows under the target code. On failure the
                // method returns from inside the try, so the role row just written is never
                // committed.
                boolean failure = !UserRoleTool.copyRoleSet(handle, sourceUserRole, targetUserCode);
                if (failure)
                    return new DataSet().setError().setMessage(String.format(Lang.as("起源用户角色 %s 拷贝到目标用户角色 %s 失败了啊"), sourceUserRole, targetUserCode));

                // 变更目标用户信息
                targetUserInfo.update(item -> {
                    // After this, the user's role code equals their own user code, and DiyRole_
                    // marks the role as private (DIY).
                    item.setRoleCode_(targetUserCode);
                    item.setDiyRole_(true);
                    // The history line is appended inside the update callback, so each successful
                    // clone of a private role logs one Year1 entry as part of the same update.
                    String message = String.format(Lang.as("%s 用户A克隆了用户B %s 的角色权限，%s 用户A为自定角色"), targetUserCode, sourceUserCode, targetUserCode);
                    HistoryLevel.Year1.append(handle, message);
                });
            } else {
                // Shared system, corporate or module roles are not copied. The target simply
                // points at the same role code, and DiyRole_ is set to false.
                targetUserInfo.update(item -> {
                    item.setRoleCode_(sourceUserRole);
                    item.setDiyRole_(false);
                    String message = String.format(Lang.as("%s 用户A克隆了用户B %s 的角色权限，%s 用户A角色为 %s"), targetUserCode, sourceUserCode, targetUserCode, sourceType.name());
                    HistoryLevel.Year1.append(handle, message);
                });
                // 重置目标用户自身的权限组
                UserRoleTool.resetRoleSet(handle, targetUserCode);
                // Removes any private role row the target had from an earlier private-role state,
                // so no orphan record remains once the target points at the shared role. In this
                // branch the reset result above is not checked.
                EntityOne.open(handle, UserRolesInfoEntity.class, targetUserCode).delete();
            }

            // 目标用户参数删除
            EntityMany.open(handle, UserOptionsEntity.class, targetUserCode).deleteAll();

            // 对比起源与目标用户的参数信息，将目标用户参数调整为起源用户参数
            // 取源用户选项
            EntityMany<UserOptionsEntity> sourceUserOptions = EntityMany.open(handle, UserOptionsEntity.class,
                    sourceUserCode).isEmptyThrow(() -> new DataValidateException(String.format(
                    Lang.as("%s 起源用户参数未设置"), sourceUserCode)));

            // The target's options were all deleted just before, so the lookup is normally empty
            // and each source option is inserted and logged. The present branch writes and logs
            // only values that differ. If the source has no options at all, the earlier
            // isEmptyThrow raises DataValidateException and the whole clone ends uncommitted.
            sourceUserOptions.forEach(source -> {
                EntityOne<UserOptionsEntity> targetUserOption = EntityOne.open(handle, UserOptionsEntity.class,
                        targetUserCode, source.getCode_());

                if (targetUserOption.isPresent()) {
                    targetUserOption.update(target -> {
                        if (!source.getValue_().equals(target.getValue_())) {
                            String tempStr1 = String.format(Lang.as("%s 将用户 %s 的关键资料参数 【%s】 设置为 【%s】"),
                                    handle.getSession().getUserName(), targetUserCode, source.getCode_(), source.getValue_());
                            HistoryLevel.Year1.append(handle, tempStr1);
                            target.setValue_(source.getValue_());
                        }
                    });
                } else {
                    targetUserOption.orElseInsert(target -> {
                        target.setUserCode_(targetUserCode);
                        target.setCode_(source.getCode_());
                        target.setName_(source.getName_());
                        target.setValue_(source.getValue_());
                    });
                    String tempStr = String.format(Lang.as("%s 将用户 %s 的关键资料参数 【%s】 设置为 【%s】"),
                            handle.getSession().getUserName(), targetUserCode, source.getCode_(), source.getValue_());
                    HistoryLevel.Year1.append(handle, tempStr);
                }
            });

            // 负责客户比对及删除
            EntityMany.open(handle, UserAccreditEntity.class, targetUserCode).deleteAll();
            // The target's customer grants are replaced by the source's. Each insert first looks
            // up (UserCode_, ObjCode_), so a source list that repeats an ObjCode_ still yields
            // only one target row for it.
            EntityMany.open(handle, UserAccreditEntity.class, sourceUserCode).forEach(source ->
                    EntityOne.open(
                            handle,
                            UserAccreditEntity.class,
                            where -> {
                                where.eq("UserCode_", targetUserCode);
                                where.eq("ObjCode_", source.getObjCode_());
                            }).orElseInsert(target -> {
                        target.setCorpNo_(handle.getCorpNo());
                        target.setUserCode_(targetUserCode);
                        target.setObjCode_(source.getObjCode_());
                    }));
            // Commit comes before the cache flushes, so the user, menu and role caches reload
            // committed data rather than rows that could still be rolled back.
            tx.commit();

            // 清理目标用户的缓存
            userList.flush(targetUserCode);
            MenuCacheTool.clearUser(targetUserCode);
            this.rolesList.clear(targetUserCode);
            // State 1 marks success here, while the other paths return a DataSet that carries only
            // a message.
            return new DataSet().setState(1);
        } catch (UserNotFindException | WorkingException | DataValidateException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

    /**
     * Moves a user from a system or corporate role to a private role whose code equals the user
     * code. It copies the original role's permission set into the new role and marks the user
     * DiyRole_. saveFolderProc also calls this method with a one-field DataSet holding only
     * UserCode_.
     */
    @DataValidate(value = "UserCode_", name = "用户代码")
    public DataSet UpdateToDiy(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        final var headIn = dataIn.head();
        String userCode = headIn.getString("UserCode_");
        try {
            // stopRun raises the exception when its flag is true, so a system user is turned away
            // here before any database read.
            DataValidateException.stopRun(Lang.as("不允许将系统用户改为自定义角色"), userList.isSystemUser(userCode));
        } catch (DataValidateException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
        try {
            // 取得用户信息
            UserInfoEntity userInfo = EntityOne.open(handle, UserInfoEntity.class, userCode)
                    .isEmptyThrow(() -> new UserNotFindException(userCode))
                    .get();
            String roleCode = userInfo.getRoleCode_();
            // A user whose role code already equals the user code is already private. Calling the
            // method again returns Ok without rewriting anything, which makes it safe to repeat.
            if (roleCode.equals(userCode)) {
                return new DataSet().setOk();
            }

            // 原角色仅可为系统角色与企业角色，找到源角色信息
            UserRolesInfoEntity originRole = EntityQuery.findOne(handle,
                            UserRolesInfoEntity.class, roleCode)
                    .orElseThrow(() -> new WorkingException(Lang.as("%s(%s) 用户角色原始记录不存在"), userCode, roleCode));
            // Only system and corporate roles may be used as the template. A user already on a
            // user role or a module role gets a WorkingException message instead.
            if (originRole.getRoleType_() != UserRolesInfoEntity.RoleTypeEnum.系统角色
                    && originRole.getRoleType_() != UserRolesInfoEntity.RoleTypeEnum.企业角色)
                throw new WorkingException(String.format(Lang.as("%s 当前用户角色并非系统角色或者企业角色，" +
                        "不支持修改自定义修改用户权限"), roleCode));
            // 基准角色
            String standardRole = originRole.getCode_();
            String roleName = originRole.getName_() + "-" + userInfo.getName_();
            String adminRole = originRole.getAdminRole_();
            // The role row, the copied permission set and the user update share one transaction.
            // The early return on a failed copy leaves all three uncommitted.
            try (Transaction tx = new Transaction(handle)) {
                EntityOne.open(handle, UserRolesInfoEntity.class, userCode).update(item -> {
                    item.setIndustryCode_(handle.getIndustry());
                    item.setRoleType_(UserRolesInfoEntity.RoleTypeEnum.用户角色);
                    item.setCorpNo_(handle.getCorpNo());
                    item.setIt_(1);
                    item.setCorpType_(UserRolesInfoEntity.CorpTypeEnum.客户);
                    item.setName_(roleName);
                    item.setStandardRole_(standardRole);
                    item.setAdminRole_(adminRole);
                    item.setSystem_(false);
                }).orElseInsert(item -> {
                    item.setCode_(userCode);
                    item.setIndustryCode_(handle.getIndustry());
                    item.setRoleType_(UserRolesInfoEntity.RoleTypeEnum.用户角色);
                    item.setCorpNo_(handle.getCorpNo());
                    item.setIt_(1);
                    item.setCorpType_(UserRolesInfoEntity.CorpTypeEnum.客户);
                    item.setName_(roleName);
                    item.setStandardRole_(standardRole);
                    item.setAdminRole_(adminRole);
                    item.setSystem_(false);
                });

                boolean failure = !UserRoleTool.copyRoleSet(handle, roleCode, userCode);
                if (failure) {
                    return new DataSet().setError().setMessage(String.format(Lang.as("用户参考角色 %s 拷贝到用户自定角色 %s 失败了啊"), roleCode, userCode));
                }
                // userInfo was loaded before the transaction opened. The role switch is written to
                // it and posted here, so it only lands if the commit below runs.
                userInfo.setRoleCode_(userCode);
                userInfo.setDiyRole_(true);
                userInfo.post();
                tx.commit();
            }
            // The caches are flushed after the transaction block closes, so readers see the
            // committed role change.
            userList.flush(userCode);
            MenuCacheTool.clearUser(userCode);
            this.rolesList.clear(userCode);
            return new DataSet().setOk();
        } catch (UserNotFindException | WorkingException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

    /**
     * Puts a user back on a shared role given by RoleCode_. The checks run in order: empty user
     * code, system user, empty role code, and then the role must exist in the role cache. When the
     * user record's role code equals the user code (the private-role case), the private permission
     * set and role row are removed, and the switch is logged.
     */
    @Override
    public DataSet UpdateToDefault(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        final var headIn = dataIn.head();
        String userCode = headIn.getString("UserCode_");
        String roleCode = headIn.getString("RoleCode_");

        // Only the empty string is rejected here. Both empty checks return a message before any
        // lookup is done.
        if ("".equals(userCode)) {
            return new DataSet().setMessage(Lang.as("用户帐号不允许为空！"));
        }
        if (userList.isSystemUser(userCode)) {
            return new DataSet().setMessage(Lang.as("不允许修改系统用户的角色"));
        }
        if ("".equals(roleCode)) {
            return new DataSet().setMessage(Lang.as("角色代码不允许为空！"));
        }

        try {
            // This is an existence check only. The role entity is discarded, and a missing role
            // raises RoleNotFoundException, which the outer catch turns into a message.
            rolesList.get(roleCode).orElseThrow(() -> new RoleNotFoundException(roleCode));

            try (Transaction tx = new Transaction(handle)) {
                EntityOne<UserInfoEntity.Index_UserCode> entityOne = EntityOne.open(handle, UserInfoEntity.Index_UserCode.class, userCode)
                        .isEmptyThrow(() -> new UserNotFindException(userCode));
                UserInfoEntity.Index_UserCode userInfo = entityOne.get();
                entityOne.update(item -> {
                    item.setRoleCode_(roleCode);
                    item.setDiyRole_(false);
                });

                if (Objects.equals(userInfo.getRoleCode_(), userCode)) {
                    // A false reset throws WorkingException. The inner catch then returns before
                    // commit and before the cache flushes, so the role change is not kept.
                    boolean delete = UserRoleTool.resetRoleSet(handle, userCode);
                    if (!delete) {
                        throw new WorkingException(Lang.as("%s 用户角色删除失败"), userCode);
                    }
                    EntityOne.open(handle, UserRolesInfoEntity.class, userCode).delete();
                    String tempStr = String.format(Lang.as("%s 重置了用户 %s 的角色代码为 %s"), handle.getSession().getUserName(), userCode, roleCode);
                    HistoryLevel.Year1.append(handle, tempStr);
                }
                tx.commit();
            } catch (WorkingException | UserNotFindException e) {
                log.error(e.getMessage(), e);
                return new DataSet().setMessage(e.getMessage());
            }
            // 刷新上游用户缓存，删除数据权限的缓存
            userList.flush(userCode);
            // The role cache is cleared under the user code, which is the key a private role used.
            this.rolesList.clear(userCode);
            MenuCacheTool.clearUser(userCode);
            return new DataSet().setOk();
        } catch (RoleNotFoundException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

    /**
     * Deletes a role record by Code_, but only when its type is 模组 (module). Any other role type
     * is refused with a message. After a deletion the cached entry for that code is cleared.
     */
    @Override
    @DataValidate(value = "Code_", name = "用户角色代码", message = "%s 不允许为空!")
    public DataSet delete(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        final var headIn = dataIn.head();
        String roleCode = headIn.getString("Code_");
        try {
            EntityOne<UserRolesInfoEntity> entity = EntityOne.open(handle, UserRolesInfoEntity.class, roleCode)
                    .isEmptyThrow(() -> new DataValidateException(Lang.as("没有找到您要删除的用户角色代码!")));
            UserRolesInfoEntity roles = entity.get();
            // 仅允许删除模组角色
            DataValidateException.stopRun(Lang.as("仅允许删除模组角色"), roles.getRoleType_() != UserRolesInfoEntity.RoleTypeEnum.模组);
            entity.delete();
            rolesList.clear(roleCode);
            return new DataSet().setOk();
        } catch (DataValidateException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

    /**
     * Inserts a new role from the head fields; an existing code raises DataValidateException
     * first. The new role gets the fixed corp number "000000", System_ true and Disable_ false,
     * and its StandardRole_ and AdminRole_ are both its own code.
     */
    @Override
    @DataValidates({@DataValidate("IndustryCode_"), @DataValidate("Code_"), @DataValidate("Name_")})
    public DataSet Append(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        final var headIn = dataIn.head();
        String roleCode = headIn.getString("Code_");
        try {
            EntityOne.open(handle, UserRolesInfoEntity.class, roleCode)
                    .isPresentThrow(() -> new DataValidateException(Lang.as("角色代码已存在，请重新输入")))
                    .orElseInsert(item -> {
                        item.setIndustryCode_(headIn.getString("IndustryCode_"));
                        item.setRoleType_(headIn.getEnum("RoleType_", UserRolesInfoEntity.RoleTypeEnum.class));
                        item.setCorpNo_("000000");
                        item.setCode_(roleCode);
                        item.setIt_(headIn.getInt("It_"));
                        item.setName_(headIn.getString("Name_"));
                        item.setStandardRole_(roleCode);
                        item.setAdminRole_(roleCode);
                        item.setRemark_(headIn.getString("Remark_"));
                        item.setDefModule_(headIn.getString("DefModule_"));
                        item.setDisable_(false);
                        item.setSystem_(true);
                    });
            return new DataSet().setState(1);
        } catch (DataValidateException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

    /**
     * Overwrites an existing role's editable fields from the head. An industry change is logged to
     * the Forever history. A changed default page is pushed as a user option to every user tied to
     * the role. The role cache is then cleared, but no transaction wraps these writes.
     */
    @Override
    @DataValidates({@DataValidate("IndustryCode_"), @DataValidate("Code_"), @DataValidate("Name_")})
    public DataSet Modify(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        final var headIn = dataIn.head();
        String roleCode = headIn.getString("Code_");
        String industryCode = headIn.getString("IndustryCode_");
        EntityOne<UserRolesInfoEntity> one;
        try {
            one = EntityOne.open(handle, UserRolesInfoEntity.class, roleCode)
                    .isEmptyThrow(() -> new DataValidateException(Lang.as("没有找到您要修改的用户角色代码!")));
        } catch (DataValidateException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }

        // This is computed before the update, so it compares the incoming DefPage_ with the stored
        // value. After the update the two would match and no sync would happen.
        boolean isChangePage = !headIn.getString("DefPage_").equals(one.get().getDefPage_());

        // A null stored industry is treated as "", so a role with no industry that is given one is
        // still logged as a change from empty.
        String oldIndustry = Optional.ofNullable(one.get().getIndustryCode_()).orElse("");
        one.update(item -> {
            item.setIndustryCode_(industryCode);
            item.setRoleType_(headIn.getEnum("RoleType_", UserRolesInfoEntity.RoleTypeEnum.class));
            item.setCorpNo_("000000");
            item.setName_(headIn.getString("Name_"));
            item.setIt_(headIn.getInt("It_"));
            item.setRemark_(headIn.getString("Remark_"));
            item.setDefModule_(headIn.getString("DefModule_"));
            item.setDisable_(headIn.getBoolean("Disable_"));
            item.setDefPage_(headIn.getString("DefPage_"));
        });

        if (!oldIndustry.equals(industryCode)) {
            HistoryLevel.Forever.append(handle, String.format("%s 更新角色 %s 行业代码 %s => %s",
                    handle.getUserCode(), roleCode, oldIndustry, industryCode));
        }

        // 是否需要同步默认页面
        if (isChangePage) {
            String key = UserDefaultPage.class.getSimpleName();
            // The option row takes its code from the UserDefaultPage class's simple name and its
            // display name from that bean's title.
            String name = Application.getBean(UserDefaultPage.class).getTitle();

            // The first select returns users whose RoleCode_ is this role. The second returns
            // non-system roles whose StandardRole_ is this role; a private role's code equals its
            // user's code, so these codes are user codes too. UNION removes duplicates, so a user
            // found by both selects is updated once.
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select Code_ from %s", systemTable.getUserInfo());
            query.addWhere().eq("RoleCode_", roleCode).build();
            query.add("union");
            query.add("select Code_ from %s", systemTable.getUserRoles());
            query.addWhere().eq("System_", 0).eq("StandardRole_", roleCode).build();
            query.openReadonly();
            while (query.fetch()) {
                String userCode = query.getString("Code_");
                // Updates the user's default-page option, or inserts it keyed by (user, key), so
                // every user found ends up holding the new page value.
                EntityOne.open(handle, UserOptionsEntity.class, userCode, key).update(item -> {
                    item.setValue_(headIn.getString("DefPage_"));
                }).orElseInsert(item -> {
                    item.setUserCode_(userCode);
                    item.setCode_(key);
                    item.setName_(name);
                    item.setValue_(headIn.getString("DefPage_"));
                });
            }
        }

        this.rolesList.clear(roleCode);
        return new DataSet().setState(1);
    }

    /**
     * Returns the stored role row for RoleCode_ with state 1. An unknown code becomes a message
     * DataSet through RoleNotFoundException.
     */
    @Override
    @DataValidate(value = "RoleCode_", name = "角色代码")
    @Description("获得指定角色代码信息")
    public DataSet download(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        final var headIn = dataIn.head();
        String roleCode = headIn.getString("RoleCode_");
        try {
            return EntityOne
                    .open(handle, UserRolesInfoEntity.class, roleCode)
                    .isEmptyThrow(() -> new RoleNotFoundException(roleCode))
                    .dataSet()
                    .setState(1);
        } catch (RoleNotFoundException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

    /**
     * Returns the permission row for one (role, procedure) pair. If no such row exists, the result
     * carries the WorkingException message instead.
     */
    @Override
    @DataValidates({@DataValidate(value = "RoleCode_", name = "角色代码"),
            @DataValidate(value = "ProcCode_", name = "权限代码")})
    @Description("获得角色代码信息")
    public DataSet downloadByProc(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        final var headIn = dataIn.head();
        String procCode = headIn.getString("ProcCode_");
        String roleCode = headIn.getString("RoleCode_");
        try {
            return EntityOne
                    .open(handle, UserRoleProcEntity.class, roleCode, procCode)
                    .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("%s 角色权限 %s 不存在"), roleCode, procCode)))
                    .dataSet()
                    .setOk();
        } catch (WorkingException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

    /**
     * Lists enabled users of the given CorpNo_ whose role has Execute_ on ProcCode_, with their
     * action flags and localized captions. Users that UserMenuWhitelist locks out of the input
     * menuCode_ are then dropped. The output is the query itself, with state 1.
     */
    @Override
    @DataValidates({
            @DataValidate(value = "CorpNo_", name = "公司别"),
            @DataValidate(value = "ProcCode_", name = "权限代码")
    })
    public DataSet getUserByAccess(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        final var headIn = dataIn.head();
        String procCode = headIn.getString("ProcCode_");

        //帐号，用户名，角色名，有无权限+菜单位置
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select su.CorpNo_,su.Name_,su.Code_,su.SuperUser_,su.RoleCode_,uc.Execute_,uc.Append_,uc.Modify_,uc.Delete_,uc.Final_,uc.Cancel_,uc.Recycle_,uc.Print_,uc.Output_");
        query.add("from %s uc inner join %s su ON uc.RoleCode_ = su.RoleCode_", systemTable.getRoleAccess(), systemTable.getUserInfo());
        SqlWhere where = query.addWhere();
        // The special code "users" skips the procedure filter, so any procedure row with Execute_
        // 1 qualifies the user.
        if (!"users".equals(procCode))
            where.eq("uc.ProcCode_", procCode);
        where.eq("su.Enabled_", 1).eq("uc.Execute_", 1).eq("su.CorpNo_", headIn.getString("CorpNo_")).build();
        // Grouping by user code gives one row per user even when several of the role's procedure
        // rows match, as they can in the "users" case.
        query.add("group by su.Code_");
        query.add("order by SuperUser_ desc,su.Code_ asc");
        // Caps the result at 100 users, ordered with super users first and then by user code.
        query.setMaximum(100);
        query.openReadonly();
        query.fields().get("CorpNo_").setName(Lang.as("帐套"));
        query.fields().get("Code_").setName(Lang.as("帐号"));
        query.fields().get("SuperUser_").setName(Lang.as("超级管理员"));
        query.fields().get("Name_").setName(Lang.as("用户名"));
        query.fields().get("RoleCode_").setName(Lang.as("角色名称"));
        query.fields().get("Append_").setName(Lang.as("增加"));
        query.fields().get("Modify_").setName(Lang.as("修改"));
        query.fields().get("Delete_").setName(Lang.as("删除"));
        query.fields().get("Final_").setName(Lang.as("审核"));
        query.fields().get("Cancel_").setName(Lang.as("撤销"));
        query.fields().get("Recycle_").setName(Lang.as("作废"));
        query.fields().get("Print_").setName(Lang.as("打印"));
        query.fields().get("Output_").setName(Lang.as("导出"));
        query.setMeta(true);

        // 处理存在于黑名单无权限的用户记录
        try {
            // Each row gets a throwaway one-row DataSet holding menu_code_. validate checks it
            // against the handle's corp (not the input CorpNo_) and sets menu_lock_, and rows it
            // locks are deleted from the returned query.
            while (query.fetch()) {
                DataSet dataSet = new DataSet();
                dataSet.append();
                dataSet.setValue("menu_code_", headIn.getString("menuCode_"));
                UserMenuWhitelist.validate(handle, handle.getCorpNo(), query.getString("Code_"), dataSet);
                if (dataSet.getBoolean("menu_lock_"))
                    query.delete();
            }
            return query.setState(1);
        } catch (WorkingException | UserNotFindException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

    /**
     * Returns every module-type role, narrowed to one industry only when IndustryCode_ has a
     * value.
     */
    @Description("查询模组角色")
    public DataSet searchModuleRole(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        final var headIn = dataIn.head();
        return EntityQuery.findDataSet(handle, UserRolesInfoEntity.class, where -> {
            // data_filter
            where.eq("RoleType_", UserRolesInfoEntity.RoleTypeEnum.模组);
            // query
            if (headIn.hasValue("IndustryCode_")) {
                where.eq("IndustryCode_", headIn.getString("IndustryCode_"));
            }
        }).setOk();
    }

    /**
     * For each input row with both IndustryCode_ and DefModule_, creates a module role coded
     * industry-module. "IND1" and "M01" give "IND1-M01", named after the module's menu. An
     * existing code is left untouched, so running the same input twice inserts nothing new.
     */
    @Description("批量添加模组角色")
    public DataSet appendModuleRoles(IHandle handle, final DataSet dataIn) {
        // 添加可选的行业模组角色
        while (dataIn.fetch()) {
            String industryCode = dataIn.getString("IndustryCode_");
            String defModule = dataIn.getString("DefModule_");

            // 行业与模组都可能空的情况
            if (Utils.isEmpty(industryCode) || Utils.isEmpty(defModule)) {
                // Rows missing either value are skipped silently rather than failing the batch.
                continue;
            }

            // 模组编号规则：行业代码-defModule
            String code = String.join("-", industryCode, defModule);
            String moduleName = menuList.getName(defModule);
            EntityOne.open(handle, UserRolesInfoEntity.class, code).orElseInsert(item -> {
                item.setCorpNo_("000000");
                item.setIndustryCode_(industryCode);
                item.setRoleType_(UserRolesInfoEntity.RoleTypeEnum.模组);
                item.setCode_(code);
                item.setName_(moduleName);
                item.setStandardRole_(code);
                item.setAdminRole_(code);
                item.setDefModule_(defModule);
                item.setDisable_(false);
                item.setSystem_(true);
            });
        }
        return new DataSet().setOk();
    }

    /**
     * Builds one output row per procedure code reachable through the company's industry menus.
     * Each row carries the procedure's names, the role's action flags and, where visible menus
     * exist, a Menus string marking each menu as granted or, in red, denied. A user missing from
     * the cache yields a message DataSet.
     */
    @Override
    @DataValidate(value = "UserCode_", name = "用户代码")
    public DataSet GetProcList(final IHandle handle, DataSet dataIn) {
        final var headIn = dataIn.head();
        DataSet dataOut = new DataSet();
        String userCode = headIn.getString("UserCode_");

        // 判断用户在不在，不在的话，直接进行结束
        UserInfoEntity.Index_UserCode userInfo;
        try {
            userInfo = userList.get(userCode).orElseThrow(() -> new UserNotFindException(userCode));
        } catch (UserNotFindException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
        var roleCode = userInfo.getRoleCode_();
        // A private role is recognised by its code equalling the user code. buildMenus uses this
        // to skip the whitelist check.
        boolean diyRole = userCode.equals(roleCode);

        // 行业可选权限集合
        var industryCode = ourInfoList.getIndustryCode(handle.getCorpNo());
        var industryTool = SpringBean.get(IndustryMenuTool.class).init(handle, industryCode);
        // 角色可选权限集合
        RoleMenuWhitelist roleMenuTool = new RoleMenuWhitelist(handle, industryCode, roleCode);
        // The role's whitelist set is extended in place with the company's menus, so a menu
        // allowed by either source counts as whitelisted.
        final var whitelist = roleMenuTool.items();
        // 公司级可选权限集合
        var corpMenuTool = new CorpMenuTool(handle, handle.getCorpNo());
        whitelist.addAll(corpMenuTool.items());

        // Maps each blacklisted menu of the role to its Execute_ flag. Collectors.toMap throws
        // IllegalStateException if two rows carry the same menu code.
        final var blacklist = EntityMany.open(handle, RoleMenuBlacklistEntity.class, roleCode)
                .stream().collect(Collectors.toMap(RoleMenuBlacklistEntity::getMenu_code_, RoleMenuBlacklistEntity::getExecute_));

        // 刷选出现有行业权限组里的权限代码
        final var industryProcCodes = industryTool.items().stream()
                .map((menuCode) -> menuList.get(menuCode).map(MenuInfoEntity::getProcCode_).orElse("users"))
                .collect(Collectors.toSet());

        // 刷选出当前用户对应的权限
        Map<String, UserRoleProcEntity> items = EntityQuery.findMany(handle, UserRoleProcEntity.class, roleCode)
                .stream().collect(Collectors.toMap(UserRoleProcEntity::getProcCode_, item -> item));

        // 遍历出所有的权限代码
        industryProcCodes.forEach(procCode -> {
            // 获取权限真实的名称
            Optional<SysProcEntity> optional = procList.get(procCode);
            // The procedure codes come from each industry menu's procedure code, with "users" used
            // for a menu missing from menuList, and are held in a set so each code is reported
            // once. A code not registered in procList is logged and gets no output row at all.
            if (optional.isEmpty()) {
                log.error("{} 权限代码还没有注册", procCode);
                return;
            }
            SysProcEntity sysProc = optional.get();

            // 存在于系统权限中才可以进行处理
            dataOut.append();
            dataOut.setValue("Code_", procCode);
            dataOut.setValue("Group_", sysProc.getGroup_());
            dataOut.setValue("Name_", sysProc.getName_());
            dataOut.setValue("Remark_", sysProc.getRemark_());

            // 获取用户对应权限
            UserRoleProcEntity item = items.get(procCode);
            // With no permission row for the role, execute stays false, and the row shows every
            // flag as false.
            boolean execute = false;
            // 如果用户没有权限，那么运行情况为不允许，填充一组默认值
            if (item != null)
                execute = item.getExecute_();

            // 组织出默认的数据
            dataOut.setValue("Execute_", execute);
            // Flags are copied only when Execute_ is true. A stored row with Execute_ false and
            // Append_ true is therefore reported with Append_ false.
            if (execute) {
                dataOut.setValue("Print_", item.getPrint_());
                dataOut.setValue("Output_", item.getOutput_());
                dataOut.setValue("Append_", item.getAppend_());
                dataOut.setValue("Modify_", item.getModify_());
                dataOut.setValue("Delete_", item.getDelete_());
                dataOut.setValue("Final_", item.getFinal_());
                dataOut.setValue("Cancel_", item.getCancel_());
                dataOut.setValue("Recycle_", item.getRecycle_());
            } else {
                dataOut.setValue("Print_", false);
                dataOut.setValue("Output_", false);
                dataOut.setValue("Append_", false);
                dataOut.setValue("Modify_", false);
                dataOut.setValue("Delete_", false);
                dataOut.setValue("Final_", false);
                dataOut.setValue("Cancel_", false);
                dataOut.setValue("Recycle_", false);
            }

            // 添加菜单数据，需要添加额外的黑名单进行过滤，不在其中的权限代码直接清理
            // 功能菜单生效前提: 1、行业权限组存在 2、权限组里存在，可为当前角色取消 3、无黑名单
            Set<String> menuScope = menuList.stream()
                    .sorted(Comparator.comparing(MenuInfoEntity::getFormNo_))
                    .filter(menu -> procCode.equals(menu.getProcCode_()))
                    .map(MenuInfoEntity::getCode_)
                    .filter(menuList::isPermit)
                    .filter(industryTool::isPermit)
                    .collect(Collectors.toCollection(LinkedHashSet::new));
            // A procedure with no permitted menus keeps its row but gets no Menus value.
            if (menuScope.isEmpty()) {
                return;
            }

            // The menu scope keeps the FormNo_ order through the LinkedHashSet, so the names in
            // the markup follow that order.
            String html = buildMenus(handle, userCode, diyRole, procCode, menuScope, whitelist, blacklist);
            dataOut.setValue("Menus", html);
        });
        return dataOut.setOk();
    }

    /**
     * Renders the menu names of one procedure as 【name】 items joined with "、". A menu is wrapped
     * in red when it fails any check: the whitelist (skipped for private roles), the user's
     * permission string for this procedure, or a blacklist entry with Execute_ false. Menus A
     * allowed and B blacklisted give "【A】、<font color='red'>【B】</font>".
     */
    private String buildMenus(IHandle handle, String userCode, boolean diyRole,
                              String procCode, Set<String> menuScope, Set<String> whitelist, Map<String, Boolean> blacklist) {
        List<String> baseList = new ArrayList<>();
        for (String menuCode : menuScope) { // 循环某一权限下全部菜单编号
            String menuName = menuList.getName(menuCode);
            // 是否权限在用可选不可选
            if (!diyRole && !whitelist.contains(menuCode)) {
                baseList.add("<font color='red'>【" + menuName + "】</font>");
                continue;
            }

            // 权限是否在用权限组里都不存在
            String permissions = UserRoleTool.getPermissions(handle, userCode);
            // The permission string and the procedure code do not change within the loop, so every
            // menu that passes the whitelist step gets the same verdict here.
            boolean execute = SecurityPolice.validate(handle.getCorpNo(), permissions,
                    new OperatorData(procCode).toString());
            if (!execute) {
                baseList.add("<font color='red'>【" + menuName + "】</font>");
                continue;
            }

            // 是否在黑名单内
            if (!blacklist.getOrDefault(menuCode, true)) {
                baseList.add("<font color='red'>【" + menuName + "】</font>");
                continue;
            }

            baseList.add("【" + menuName + "】");
        }
        // The list is empty only when the scope was empty, which GetProcList already screens out
        // before calling.
        if (baseList.isEmpty()) {
            return "";
        }
        return String.join("、", baseList);
    }

    /**
     * Writes per-procedure flags for a user on a private role, reading one input row per procedure
     * code. Existing rows are changed field by field, with a history line for each change. Missing
     * rows are appended with every flag logged. Each saved row then feeds updateBlacklist. Only
     * the menu cache is cleared afterwards, and exceptions inside the transaction are not caught
     * here.
     */
    @Override
    public DataSet Save(IHandle handle, @PathVariable("dataIn") DataSet dataIn) {
        final var headIn = dataIn.head();
        String userCode = headIn.getString("UserCode_");
        if ("".equals(userCode)) {
            return new DataSet().setMessage(Lang.as("用户帐号不允许为空！"));
        }
        final UserInfoEntity userInfo;
        try {
            userInfo = EntityOne.open(handle, UserInfoEntity.class, userCode).getElseThrow(() -> new UserNotFindException(userCode));
        } catch (UserNotFindException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }

        // 不是自定义角色，直接结束，不需要往后了
        if (!userInfo.getDiyRole_()) {
            // Users on shared roles are refused, so shared role rows are never edited through this
            // path.
            return new DataSet().setMessage(Lang.as("此用户没有开通自定义权限选项！"));
        }
        // roleCode is the user's role code and keys the blacklist writes, while the permission
        // rows are queried and written under the user code. For a private role the two are equal.
        String roleCode = userInfo.getRoleCode_();
        try (Transaction tx = new Transaction(handle)) {
            // 获取当前帐号的权限记录
            MysqlQuery cdsTar = new MysqlQuery(handle);
            // The permission rows are read from the literal table "useraccess", restricted to this
            // user's code.
            cdsTar.add("select * from %s", "useraccess");
            cdsTar.addWhere().eq("RoleCode_", userCode).build();
            cdsTar.open();

            // 准备将新数据写入至MySQL中
            dataIn.first();
            cdsTar.first();
            while (dataIn.fetch()) {
                String procCode = dataIn.getString("Code_");
                // 通过 procCode 获得 procName
                String procName = procList.getName(procCode);
                // locate positions cdsTar on the matching ProcCode_ row, so the edits that follow
                // apply to that row.
                if (cdsTar.locate("ProcCode_", procCode)) {
                    cdsTar.edit();
                    // Execute_
                    boolean execute_input = dataIn.getBoolean("Execute_");
                    boolean execute_mysql = cdsTar.getBoolean("Execute_");
                    if (execute_input != execute_mysql) {
                        cdsTar.setValue("Execute_", execute_input);
                        HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                                handle.getSession().getUserName(), userCode, procName, "Execute_", execute_input));
                    }
                    // Append_
                    boolean append_input = dataIn.getBoolean("Append_");
                    boolean append_mysql = cdsTar.getBoolean("Append_");
                    if (append_input != append_mysql) {
                        cdsTar.setValue("Append_", append_input);
                        HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                                handle.getSession().getUserName(), userCode, procName, "Append_", append_input));
                    }
                    // Modify_
                    boolean modify_input = dataIn.getBoolean("Modify_");
                    boolean modify_mysql = cdsTar.getBoolean("Modify_");
                    if (modify_input != modify_mysql) {
                        cdsTar.setValue("Modify_", modify_input);
                        HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                                handle.getSession().getUserName(), userCode, procName, "Modify_", modify_input));
                    }
                    // Delete_
                    boolean delete_input = dataIn.getBoolean("Delete_");
                    boolean delete_mysql = cdsTar.getBoolean("Delete_");
                    if (delete_input != delete_mysql) {
                        cdsTar.setValue("Delete_", delete_input);
                        HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                                handle.getSession().getUserName(), userCode, procName, "Delete_", delete_input));
                    }
                    // Final_
                    boolean final_input = dataIn.getBoolean("Final_");
                    boolean final_mysql = cdsTar.getBoolean("Final_");
                    if (final_input != final_mysql) {
                        cdsTar.setValue("Final_", final_input);
                        HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                                handle.getSession().getUserName(), userCode, procName, "Final_", final_input));
                    }
                    // Cancel_
                    boolean cancel_input = dataIn.getBoolean("Cancel_");
                    boolean cancel_mysql = cdsTar.getBoolean("Cancel_");
                    if (cancel_input != cancel_mysql) {
                        cdsTar.setValue("Cancel_", cancel_input);
                        HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                                handle.getSession().getUserName(), userCode, procName, "Cancel_", cancel_input));
                    }
                    // Recycle_
                    boolean recycle_input = dataIn.getBoolean("Recycle_");
                    boolean recycle_mysql = cdsTar.getBoolean("Recycle_");
                    if (recycle_input != recycle_mysql) {
                        cdsTar.setValue("Recycle_", recycle_input);
                        HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                                handle.getSession().getUserName(), userCode, procName, "Recycle_", recycle_input));
                    }
                    // Print_
                    boolean print_input = dataIn.getBoolean("Print_");
                    boolean print_mysql = cdsTar.getBoolean("Print_");
                    if (print_input != print_mysql) {
                        cdsTar.setValue("Print_", print_input);
                        HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                                handle.getSession().getUserName(), userCode, procName, "Print_", print_input));
                    }
                    // Output_
                    boolean output_input = dataIn.getBoolean("Output_");
                    boolean output_mysql = cdsTar.getBoolean("Output_");
                    if (output_input != output_mysql) {
                        cdsTar.setValue("Output_", output_input);
                        HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                                handle.getSession().getUserName(), userCode, procName, "Output_", output_input));
                    }
                    // The update stamps and a new UpdateKey_ are written even when no flag
                    // changed, so every posted existing row gets a fresh key.
                    cdsTar.setValue("UpdateUser_", handle.getUserCode());
                    cdsTar.setValue("UpdateDate_", new Datetime());
                    cdsTar.setValue("UpdateKey_", Utils.newGuid());
                    cdsTar.post();

                    // Passes the row just posted, so the blacklist is derived from the stored
                    // flags after this save.
                    updateBlacklist(handle, roleCode, procCode, cdsTar.current());
                } else {
                    // A new row also records the creating user and time in AppUser_ and AppDate_,
                    // which the edit branch does not touch.
                    cdsTar.append();
                    cdsTar.setValue("RoleCode_", userCode);
                    cdsTar.setValue("ProcCode_", procCode);

                    // Execute_
                    boolean execute_input = dataIn.getBoolean("Execute_");
                    cdsTar.setValue("Execute_", execute_input);
                    HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                            handle.getSession().getUserName(), userCode, procName, "Execute_", execute_input));
                    // Append_
                    boolean append_input = dataIn.getBoolean("Append_");
                    cdsTar.setValue("Append_", append_input);
                    HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                            handle.getSession().getUserName(), userCode, procName, "Append_", append_input));
                    // Modify_
                    boolean modify_input = dataIn.getBoolean("Modify_");
                    cdsTar.setValue("Modify_", modify_input);
                    HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                            handle.getSession().getUserName(), userCode, procName, "Modify_", modify_input));
                    // Delete_
                    boolean delete_input = dataIn.getBoolean("Delete_");
                    cdsTar.setValue("Delete_", delete_input);
                    HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                            handle.getSession().getUserName(), userCode, procName, "Delete_", delete_input));
                    // Cancel_
                    boolean cancel_input = dataIn.getBoolean("Cancel_");
                    cdsTar.setValue("Cancel_", cancel_input);
                    HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                            handle.getSession().getUserName(), userCode, procName, "Cancel_", cancel_input));
                    // Final_
                    boolean final_input = dataIn.getBoolean("Final_");
                    cdsTar.setValue("Final_", final_input);
                    HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                            handle.getSession().getUserName(), userCode, procName, "Final_", final_input));
                    // Recycle_
                    boolean recycle_input = dataIn.getBoolean("Recycle_");
                    cdsTar.setValue("Recycle_", recycle_input);
                    HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                            handle.getSession().getUserName(), userCode, procName, "Recycle_", recycle_input));
                    // Print_
                    boolean print_input = dataIn.getBoolean("Print_");
                    cdsTar.setValue("Print_", print_input);
                    HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                            handle.getSession().getUserName(), userCode, procName, "Print_", print_input));
                    // Output_
                    boolean output_input = dataIn.getBoolean("Output_");
                    cdsTar.setValue("Output_", output_input);
                    HistoryLevel.Year1.append(handle, String.format(Lang.as("%s 将用户 %s 权限 %s %s 设置为 %s"),
                            handle.getSession().getUserName(), userCode, procName, "Output_", output_input));

                    cdsTar.setValue("UpdateUser_", handle.getUserCode());
                    cdsTar.setValue("UpdateDate_", new Datetime());
                    cdsTar.setValue("AppUser_", handle.getUserCode());
                    cdsTar.setValue("AppDate_", new Datetime());
                    cdsTar.setValue("UpdateKey_", Utils.newGuid());
                    cdsTar.post();

                    updateBlacklist(handle, roleCode, procCode, cdsTar.current());
                }
            }
            tx.commit();
        }
        MenuCacheTool.clearUser(userCode);
        return new DataSet().setOk();
    }

    /**
     * 在可选权限表中数据是按需增加的，勾选权限后直接宏操作
     *
     * @param handle
     * @param roleCode
     * @param procCode
     * @param dataRow
     */
    private void updateBlacklist(IHandle handle, String roleCode, String procCode, DataRow dataRow) {
        IndustryMenuTool industryMenuTools = SpringBean.get(IndustryMenuTool.class).init(handle, handle.getIndustry());
        Set<String> menus = industryMenuTools.items().stream()
                .filter(menuList::isPermit)
                .map(menuList::get)
                .filter(Optional::isPresent).map(Optional::get)
                .filter(item -> procCode.equals(item.getProcCode_()))
                .map(MenuInfoEntity::getCode_).collect(Collectors.toSet());
        // A procedure with no permitted industry menus has nothing to blacklist, so the flags are
        // not even read.
        if (Utils.isEmpty(menus)) {
            return;
        }
        boolean execute = dataRow.getBoolean("Execute_");
        boolean append = dataRow.getBoolean("Append_");
        boolean modify = dataRow.getBoolean("Modify_");
        boolean final_ = dataRow.getBoolean("Final_");
        boolean cancel = dataRow.getBoolean("Cancel_");
        boolean recycle = dataRow.getBoolean("Recycle_");
        boolean print = dataRow.getBoolean("Print_");
        boolean output = dataRow.getBoolean("Output_");
        boolean delete = dataRow.getBoolean("Delete_");

        // 计算是否存在黑名单的情况
        boolean black = false;
        // black becomes true when any single flag is false. Example: Execute_ true and Print_
        // false gives true, which drives the per-menu writes below.
        if (!execute) {
            black = true;
        }
        if (!append)
            black = true;
        if (!modify)
            black = true;
        if (!final_)
            black = true;
        if (!cancel)
            black = true;
        if (!recycle)
            black = true;
        if (!print)
            black = true;
        if (!output)
            black = true;
        if (!delete)
            black = true;

        // 存在受限权限时，写入对应菜单的黑名单
        if (black) {
            for (String menuCode : menus) {
                EntityOne
                        .open(handle, RoleMenuBlacklistEntity.class, roleCode, menuCode)
                        .update(item -> {
                            // For an existing row, Execute_ false clears all nine flags. Otherwise
                            // only the flags that are false are cleared, and true flags never
                            // switch a stored false back on.
                            if (!execute) {
                                item.setExecute_(false);
                                item.setAppend_(false);
                                item.setModify_(false);
                                item.setDelete_(false);
                                item.setFinal_(false);
                                item.setCancel_(false);
                                item.setRecycle_(false);
                                item.setPrint_(false);
                                item.setOutput_(false);
                            } else {
                                if (!append) // 不可新增，则修改也需要清理
                                {
                                    item.setAppend_(false);
                                    item.setModify_(false);
                                }
                                if (!final_)
                                    item.setFinal_(false);
                                if (!cancel)
                                    item.setCancel_(false);
                                if (!recycle)
                                    item.setRecycle_(false);
                                if (!print)
                                    item.setPrint_(false);
                                if (!output)
                                    item.setOutput_(false);
                                if (!delete)
                                    item.setDelete_(false);
                            }

                        })
                        .orElseInsert(item -> {
                            // A new row copies the flags directly when Execute_ is true. With
                            // Execute_ true and Print_ false it is stored with Print_ false and
                            // every other flag true.
                            item.setRole_code_(roleCode);
                            item.setMenu_code_(menuCode);
                            if (!execute) {
                                item.setExecute_(false);
                                item.setAppend_(false);
                                item.setModify_(false);
                                item.setDelete_(false);
                                item.setFinal_(false);
                                item.setCancel_(false);
                                item.setRecycle_(false);
                                item.setPrint_(false);
                                item.setOutput_(false);
                            } else {
                                item.setExecute_(true);
                                item.setAppend_(append);
                                item.setModify_(modify);
                                item.setDelete_(delete);
                                item.setFinal_(final_);
                                item.setCancel_(cancel);
                                item.setRecycle_(recycle);
                                item.setPrint_(print);
                                item.setOutput_(output);
                            }

                        });
            }
        }
    }


    // 查询文件夹的权限
    public DataSet getFolderProc(IHandle handle, DataSet dataIn) {
        EntityMany<UserRoleProcEntity> entityMany = EntityMany.open(handle, UserRoleProcEntity.class, (SqlWhere where) -> {
            where.like("RoleCode_", handle.getCorpNo())
                    .eq("ProcCode_", dataIn.head().getString("file_cabinet_name_"));
        });
        DataSet dataOut = new DataSet();
        entityMany.forEach(item -> {
            boolean execute = item.getExecute_();
            dataOut.append();
            dataOut.setValue("RoleCode_", item.getRoleCode_());
            dataOut.setValue("ProcCode_", item.getProcCode_());
            dataOut.setValue("Execute_", execute);
            if (execute) {
                dataOut.setValue("Print_", item.getPrint_());
                dataOut.setValue("Output_", item.getOutput_());
                dataOut.setValue("Append_", item.getAppend_());
                dataOut.setValue("Modify_", item.getModify_());
                dataOut.setValue("Delete_", item.getDelete_());
                dataOut.setValue("Final_", item.getFinal_());
                dataOut.setValue("Cancel_", item.getCancel_());
                dataOut.setValue("Recycle_", item.getRecycle_());
            } else {
                dataOut.setValue("Print_", false);
                dataOut.setValue("Output_", false);
                dataOut.setValue("Append_", false);
                dataOut.setValue("Modify_", false);
                dataOut.setValue("Delete_", false);
                dataOut.setValue("Final_", false);
                dataOut.setValue("Cancel_", false);
                dataOut.setValue("Recycle_", false);
            }
        });
        return dataOut.setOk();
    }

    /**
     * Ensures the current user has a row for the folder, created with every flag true. An existing
     * row is returned unchanged, with its current flags.
     */
    @DataValidate(value = "file_cabinet_name_", name = "文件柜")
    public DataSet appendFolderProc(IHandle handle, DataSet dataIn) {
        String fileCabinetName = dataIn.head().getString("file_cabinet_name_");
        EntityOne<UserRoleProcEntity> entityOne = EntityOne.open(handle, UserRoleProcEntity.class, handle.getUserCode(), fileCabinetName);
        if (entityOne.isEmpty()) {
            entityOne
                    .orElseInsert(item -> {
                        item.setRoleCode_(handle.getUserCode());
                        item.setProcCode_(fileCabinetName);
                        item.setExecute_(true);
                        item.setPrint_(true);
                        item.setOutput_(true);
                        item.setAppend_(true);
                        item.setModify_(true);
                        item.setDelete_(true);
                        item.setFinal_(true);
                        item.setCancel_(true);
                        item.setRecycle_(true);
                    });
        }
        return entityOne.dataSet().setOk();
    }

    /**
     * For each input row, keyed by user_code_, updates or creates that user's permission row for
     * the folder and logs each flag it writes. A user who gains any counted change and whose
     * diy_role_ is false is converted to a private role through UpdateToDiy. A failed conversion
     * returns before commit.
     */
    public DataSet saveFolderProc(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String fileCabinetName = headIn.getString("file_cabinet_name_");
        if (Utils.isEmpty(fileCabinetName)){
            return new DataSet().setMessage(Lang.as("文件柜不允许为空！"));
        }
        try (Transaction tx = new Transaction(handle)) {
            dataIn.first();
            while (dataIn.fetch()) {
                String userCode = dataIn.getString("user_code_");
                EntityOne<UserRoleProcEntity> entityProc = EntityOne.open(handle, UserRoleProcEntity.class, userCode, fileCabinetName);
                // For an existing row, total counts the flags that changed. For a new row, it
                // counts the flags set true. A new row with every flag false leaves total at 0, so
                // no role conversion happens.
                int total = 0; // 判断是否有权限为true的情况
                if (entityProc.isPresent()) {
                    UserRoleProcEntity userRoleProcEntity = entityProc.get();

                    // Execute_
                    boolean execute_input = dataIn.getBoolean("Execute_");
                    boolean execute_mysql = userRoleProcEntity.getExecute_();
                    String text = Lang.as("%s 将用户 %s 的文件夹 %s 权限 %s 设置为 %s");
                    if (execute_input != execute_mysql) {
                        userRoleProcEntity.setExecute_(execute_input);
                        HistoryLevel.Year1.append(handle, String.format(text,
                                handle.getSession().getUserName(), userCode, fileCabinetName, "Execute_", execute_input));
                        total++;
                    }
                    // Append_
                    boolean append_input = dataIn.getBoolean("Append_");
                    boolean append_mysql = userRoleProcEntity.getAppend_();
                    if (append_input != append_mysql) {
                        userRoleProcEntity.setAppend_(append_input);
                        HistoryLevel.Year1.append(handle, String.format(text,
                                handle.getSession().getUserName(), userCode, fileCabinetName, "Append_", append_input));
                        total++;
                    }
                    // Modify_
                    boolean modify_input = dataIn.getBoolean("Modify_");
                    boolean modify_mysql = userRoleProcEntity.getModify_();
                    if (modify_input != modify_mysql) {
                        userRoleProcEntity.setModify_(modify_input);
                        HistoryLevel.Year1.append(handle, String.format(text,
                                handle.getSession().getUserName(), userCode, fileCabinetName, "Modify_", modify_input));
                        total++;
                    }
                    // Delete_
                    boolean delete_input = dataIn.getBoolean("Delete_");
                    boolean delete_mysql = userRoleProcEntity.getDelete_();
                    if (delete_input != delete_mysql) {
                        userRoleProcEntity.setDelete_(delete_input);
                        HistoryLevel.Year1.append(handle, String.format(text,
                                handle.getSession().getUserName(), userCode, fileCabinetName, "Delete_", delete_input));
                        total++;
                    }
                    // Final_
                    boolean final_input = dataIn.getBoolean("Final_");
                    boolean final_mysql = userRoleProcEntity.getFinal_();
                    if (final_input != final_mysql) {
                        userRoleProcEntity.setFinal_(final_input);
                        HistoryLevel.Year1.append(handle, String.format(text,
                                handle.getSession().getUserName(), userCode, fileCabinetName, "Final_", final_input));
                        total++;
                    }
                    // Cancel_
                    boolean cancel_input = dataIn.getBoolean("Cancel_");
                    boolean cancel_mysql = userRoleProcEntity.getCancel_();
                    if (cancel_input != cancel_mysql) {
                        userRoleProcEntity.setCancel_(cancel_input);
                        HistoryLevel.Year1.append(handle, String.format(text,
                                handle.getSession().getUserName(), userCode, fileCabinetName, "Cancel_", cancel_input));
                        total++;
                    }
                    // Recycle_
                    boolean recycle_input = dataIn.getBoolean("Recycle_");
                    boolean recycle_mysql = userRoleProcEntity.getRecycle_();
                    if (recycle_input != recycle_mysql) {
                        userRoleProcEntity.setRecycle_(recycle_input);
                        HistoryLevel.Year1.append(handle, String.format(text,
                                handle.getSession().getUserName(), userCode, fileCabinetName, "Recycle_", recycle_input));
                        total++;
                    }
                    // Print_
                    boolean print_input = dataIn.getBoolean("Print_");
                    boolean print_mysql = userRoleProcEntity.getPrint_();
                    if (print_input != print_mysql) {
                        userRoleProcEntity.setPrint_(print_input);
                        HistoryLevel.Year1.append(handle, String.format(text,
                                handle.getSession().getUserName(), userCode, fileCabinetName, "Print_", print_input));
                        total++;
                    }
                    // Output_
                    boolean output_input = dataIn.getBoolean("Output_");
                    boolean output_mysql = userRoleProcEntity.getOutput_();
                    if (output_input != output_mysql) {
                        userRoleProcEntity.setOutput_(output_input);
                        HistoryLevel.Year1.append(handle, String.format(text,
                                handle.getSession().getUserName(), userCode, fileCabinetName, "Output_", output_input));
                        total++;
                    }
                    // The existing row is written back even when total is 0; the history lines are
                    // written only for changed flags.
                    userRoleProcEntity.post();
                } else {
                    String text = Lang.as("%s 将用户 %s 的文件夹 %s 权限 %s 设置为 %s");
                    UserRoleProcEntity userRoleProcEntity = new UserRoleProcEntity();
                    userRoleProcEntity.setRoleCode_(userCode);
                    userRoleProcEntity.setProcCode_(fileCabinetName);
                    // Execute_
                    boolean execute_input = dataIn.getBoolean("Execute_");
                    userRoleProcEntity.setExecute_(execute_input);
                    HistoryLevel.Year1.append(handle, String.format(text,
                            handle.getSession().getUserName(), userCode, fileCabinetName, "Execute_", execute_input));
                    if (execute_input)
                        total++;
                    // Append_
                    boolean append_input = dataIn.getBoolean("Append_");
                    userRoleProcEntity.setAppend_(append_input);
                    HistoryLevel.Year1.append(handle, String.format(text,
                            handle.getSession().getUserName(), userCode, fileCabinetName, "Append_", append_input));
                    if (append_input)
                        total++;
                    // Modify_
                    boolean modify_input = dataIn.getBoolean("Modify_");
                    userRoleProcEntity.setModify_(modify_input);
                    HistoryLevel.Year1.append(handle, String.format(text,
                            handle.getSession().getUserName(), userCode, fileCabinetName, "Modify_", modify_input));
                    if (modify_input)
                        total++;
                    // Delete_
                    boolean delete_input = dataIn.getBoolean("Delete_");
                    userRoleProcEntity.setDelete_(delete_input);
                    HistoryLevel.Year1.append(handle, String.format(text,
                            handle.getSession().getUserName(), userCode, fileCabinetName, "Delete_", delete_input));
                    if (delete_input)
                        total++;
                    // Final_
                    boolean final_input = dataIn.getBoolean("Final_");
                    userRoleProcEntity.setFinal_(final_input);
                    HistoryLevel.Year1.append(handle, String.format(text,
                            handle.getSession().getUserName(), userCode, fileCabinetName, "Final_", final_input));
                    if (final_input)
                        total++;
                    // Cancel_
                    boolean cancel_input = dataIn.getBoolean("Cancel_");
                    userRoleProcEntity.setCancel_(cancel_input);
                    HistoryLevel.Year1.append(handle, String.format(text,
                            handle.getSession().getUserName(), userCode, fileCabinetName, "Cancel_", cancel_input));
                    if (cancel_input)
                        total++;
                    // Recycle_
                    boolean recycle_input = dataIn.getBoolean("Recycle_");
                    userRoleProcEntity.setRecycle_(recycle_input);
                    HistoryLevel.Year1.append(handle, String.format(text,
                            handle.getSession().getUserName(), userCode, fileCabinetName, "Recycle_", recycle_input));
                    if (recycle_input)
                        total++;
                    // Print_
                    boolean print_input = dataIn.getBoolean("Print_");
                    userRoleProcEntity.setPrint_(print_input);
                    HistoryLevel.Year1.append(handle, String.format(text,
                            handle.getSession().getUserName(), userCode, fileCabinetName, "Print_", print_input));
                    if (print_input)
                        total++;
                    // Output_
                    boolean output_input = dataIn.getBoolean("Output_");
                    userRoleProcEntity.setOutput_(output_input);
                    HistoryLevel.Year1.append(handle, String.format(text,
                            handle.getSession().getUserName(), userCode, fileCabinetName, "Output_", output_input));
                    if (output_input)
                        total++;
                    // The new entity is posted through the empty EntityOne opened for the same
                    // (user, folder) key.
                    entityProc.post(userRoleProcEntity);
                }

                DataSet dataSet = new DataSet();
                dataSet.head().setValue("UserCode_", userCode);
                // Example: an existing row where only Print_ changes gives total 1, so a user
                // whose diy_role_ is false is moved to a private role.
                if (total > 0 && !dataIn.getBoolean("diy_role_")) {
                    DataSet svr = UpdateToDiy(handle, dataSet); // 改为自定义权限
                    if (svr.isFail())
                        return new DataSet().setMessage(svr.message());
                }
                // The menu cache is cleared per user as each row is processed, not after the
                // commit.
                MenuCacheTool.clearUser(userCode);
            }

            tx.commit();
        }
        return new DataSet().setOk();
    }

    // 修改文件柜名称，同步文件夹权限数据 update_folder_proc
    public DataSet updateFolderProc(IHandle handle, DataSet dataIn) {
        String newFileCabinetName = dataIn.head().getString("new_file_cabinet_name_");
        String oldFileCabinetName = dataIn.head().getString("old_file_cabinet_name_");

        // 新名称已存在权限数据时不再处理
        EntityMany<UserRoleProcEntity> entityNew = EntityMany.open(handle, UserRoleProcEntity.class, (SqlWhere where) -> {
            where.like("RoleCode_", handle.getCorpNo())
                    .eq("ProcCode_", newFileCabinetName);
        });
        // Existing rows under the new name block the copy entirely, so running the rename twice
        // does not duplicate rows.
        if (entityNew.isPresent()) {
            return new DataSet().setOk();
        }

        EntityMany<UserRoleProcEntity> entityOld = EntityMany.open(handle, UserRoleProcEntity.class, (SqlWhere where) -> {
            where.like("RoleCode_", handle.getCorpNo())
                    .eq("ProcCode_", oldFileCabinetName);
        });
        if (entityOld.isEmpty()) {
            return new DataSet().setOk();
        }

        List<UserRoleProcEntity> list = new ArrayList<>();
        for (UserRoleProcEntity itemOld : entityOld) {
            UserRoleProcEntity itemNew = new UserRoleProcEntity();
            itemNew.setRoleCode_(itemOld.getRoleCode_());
            itemNew.setProcCode_(newFileCabinetName);
            itemNew.setExecute_(itemOld.getExecute_());
            itemNew.setAppend_(itemOld.getAppend_());
            itemNew.setModify_(itemOld.getModify_());
            itemNew.setDelete_(itemOld.getDelete_());
            itemNew.setFinal_(itemOld.getFinal_());
            itemNew.setCancel_(itemOld.getCancel_());
            itemNew.setRecycle_(itemOld.getRecycle_());
            itemNew.setPrint_(itemOld.getPrint_());
            itemNew.setOutput_(itemOld.getOutput_());
            list.add(itemNew);
        }
        // The copies are inserted in one batch through the EntityMany that was opened for the new
        // name.
        entityNew.insert(list);
        return new DataSet().setOk();
    }

    // 删除文件夹权限 detele_folder_proc
    public DataSet deteleFolderProc(IHandle handle, DataSet dataIn) {
        String fileCabinetName = dataIn.head().getString("file_cabinet_name_");
        EntityMany<UserRoleProcEntity> entity = EntityMany.open(handle, UserRoleProcEntity.class, (SqlWhere where) -> {
            where.like("RoleCode_", handle.getCorpNo())
                    .eq("ProcCode_", fileCabinetName);
        });
        entity.deleteAll();
        return new DataSet().setOk();

    }

    /**
     * When launched directly, passes this class to ServiceSign.buildSourceCode. None of the
     * service methods above call it.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(TAppUserAccesss.class);
    }
}

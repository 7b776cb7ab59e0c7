/*
 * Resolves a user's effective role and permission string, copies a role's per-role configuration
 * rows to another role, clears a role's configuration, and rebuilds a role's UserRoleProcEntity
 * rows from a set of menus. getStandardRole and getPermissions only read. getPermissions builds
 * raw SQL text and passes user-supplied codes through escapeSql first. copyRoleSet and
 * copyRoleAndWrite walk the same role-keyed tables and clone each source row through build before
 * setting the target role. resetRoleSet deletes those tables' rows plus menu refusal rows, while
 * resetProcByMenus maps menus to proc codes through the MenuList and ProcList caches obtained from
 * SpringBean.
 */
package com.sytenix.menus.utils;

import cn.cerc.db.core.EntityHelper;
import cn.cerc.db.core.EntityImpl;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.security.CustomSession;
import cn.cerc.mis.security.OperatorData;

import com.sytenix.menus.entity.MenuRoleOftenEntity;
import com.sytenix.menus.entity.MenuRoleSetEntity;
import com.sytenix.menus.entity.RoleDataCardEntity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import site.diteng.common.admin.entity.HistoryLevel;
import site.diteng.common.admin.entity.RoleMenuEntity;
import site.diteng.common.admin.entity.RoleModuleEntity;
import site.diteng.common.admin.entity.SysProcEntity;
import site.diteng.common.admin.entity.UserInfoEntity;
import site.diteng.common.admin.entity.UserRoleProcEntity;
import site.diteng.common.admin.entity.UserRolesInfoEntity;
import site.diteng.common.admin.other.exception.UserNotFindException;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.MenuList;
import site.diteng.common.admin.services.cache.ProcList;
import site.diteng.common.admin.services.cache.RolesList;
import site.diteng.common.menus.entity.MenuInfoEntity;
import site.diteng.common.menus.entity.RoleMenuBlacklistEntity;
import site.diteng.common.menus.entity.UserMenusRefusalEntity;

public class UserRoleTool {
    /**
     * Shared by the copy methods and resetProcByMenus to record failures that they report as false
     * or skip rather than throw.
     */
    private static final Logger log = LoggerFactory.getLogger(UserRoleTool.class);

    // 根据用户代码获取实际角色代码，如为用户自定义角色时取其标准角色
    public static String getStandardRole(IHandle handle, String userCode) throws UserNotFindException, WorkingException {
        // A missing user record raises UserNotFindException instead of returning null.
        EntityOne<UserInfoEntity> inforOne = EntityOne.open(handle, UserInfoEntity.class, userCode)
                .isEmptyThrow(() -> new UserNotFindException(userCode));
        String roleCode = inforOne.get().getRoleCode_();
        // A role code equal to the user's own code marks a user-specific role, which must resolve
        // to its standard role. For example, user "A01" with RoleCode_ "A01" returns the
        // StandardRole_ of role record "A01", while RoleCode_ "R10" returns "R10" unchanged.
        if (userCode.equals(roleCode)) {
            EntityOne<UserRolesInfoEntity> roleInfoOne = EntityOne.open(handle, UserRolesInfoEntity.class, roleCode)
                    .isEmptyThrow(() -> new WorkingException(Lang.as("用户 %s 角色 %s 记录不存在"), userCode, userCode));
            roleCode = roleInfoOne.get().getStandardRole_();
            if (Utils.isEmpty(roleCode)) {
                // A user-specific role whose standard role is blank is treated as an error rather
                // than falling back to the user code.
                throw new WorkingException(Lang.as("用户 %s 角色 %s 的标准角色为空"), userCode, userCode);
            }
        }
        return roleCode;
    }

    // 根据用户代码获得用户权限代码，多个权限之间用";"分号隔开，如果用户代码为空或无权限则返回 users
    public static String getPermissions(IHandle handle, String userCode) {
        // An empty code, an unknown user and a role with no executable rows all return the same
        // "users" value, so callers cannot tell these cases apart.
        if (Utils.isEmpty(userCode)) {
            return "users";
        }

        MysqlQuery userinfo = new MysqlQuery(handle);
        userinfo.add("select SuperUser_,DiyRole_,RoleCode_ from %s", "s_userinfo");
        // The code is escaped before being spliced into the SQL text, because the query is built
        // with string formatting rather than parameters.
        userinfo.add("where Code_='%s'", escapeSql(userCode));
        userinfo.openReadonly();
        if (userinfo.eof()) {
            return "users";
        }

        // 如果超级用户，将返回“admin”权限
        if (userinfo.getBoolean("SuperUser_")) {
            return "admin";
        }

        String roleCode = userinfo.getString("RoleCode_");
        // With DiyRole_ set, the permission rows are keyed by the user's own code instead of
        // RoleCode_.
        if (userinfo.getBoolean("DiyRole_")) {
            roleCode = userCode;
        }

        // 实际权限代码
        MysqlQuery roleinfo = new MysqlQuery(handle);
        roleinfo.add("select ProcCode_,Modify_,Delete_,Print_,Output_,Append_,Final_,Cancel_,Recycle_");
        // Only rows with Execute_=1 are listed, so a proc the role cannot execute contributes
        // nothing even if its other flags are set.
        roleinfo.add("from %s where RoleCode_='%s' and Execute_=1", "useraccess", escapeSql(roleCode));
        roleinfo.openReadonly();
        if (roleinfo.eof()) {
            return "users";
        }

        StringBuilder builder = new StringBuilder();
        // Each row becomes one OperatorData text, and the flags map onto it as Append_ to insert,
        // Modify_ to update, Recycle_ to nullify, Print_ to report and Output_ to export.
        while (roleinfo.fetch()) {
            OperatorData data = new OperatorData(roleinfo.getString("ProcCode_"), true);
            data.insert(roleinfo.getBoolean("Append_"));
            data.update(roleinfo.getBoolean("Modify_"));
            data.delete(roleinfo.getBoolean("Delete_"));

            data.finish(roleinfo.getBoolean("Final_"));
            data.cancel(roleinfo.getBoolean("Cancel_"));
            data.nullify(roleinfo.getBoolean("Recycle_"));

            data.report(roleinfo.getBoolean("Print_"));
            data.export(roleinfo.getBoolean("Output_"));
            // SuperUser_ is already known to be false at this point, because true returned "admin"
            // earlier, so design is passed false for every row.
            data.design(userinfo.getBoolean("SuperUser_"));
            builder.append(data.toString());
            // A separator is added only while recNo() is below size(), so the final row adds none.
            // With three rows the result looks like "a;b;c".
            if (roleinfo.recNo() < roleinfo.size()) {
                builder.append(";");
            }
        }
        return builder.toString();
    }

    /**
     * 将源角色的相关配置拷贝到目标角色，目标角色已有的记录保持不变，非用户角色还会拷贝常用功能与小卡片
     *
     * @param handle   上下文
     * @param fromRole 源角色
     * @param toRole   目标角色
     * @return 是否成功拷贝
     */
    public static boolean copyRoleSet(IHandle handle, String fromRole, String toRole) {
        try {
            // The target role must exist before anything is copied. The source role is not
            // checked, so an unknown source copies zero rows and still returns true.
            final EntityOne<UserRolesInfoEntity> toRoleInfo = EntityOne.open(handle, UserRolesInfoEntity.class, toRole);
            if (toRoleInfo.get() == null) {
                log.error("起源角色 {}，因目标角色 {} 不存在拷贝失败", fromRole, toRole);
                return false;
            }

            UserRolesInfoEntity.RoleTypeEnum roleType = toRoleInfo.get().getRoleType_();
            // The role type is compared by ordinal. Every type other than 用户角色 also gets the
            // frequently used menus and data cards copied.
            boolean isNotUserRole = UserRolesInfoEntity.RoleTypeEnum.用户角色.ordinal() != roleType.ordinal();

            /**
             * 只有非用户角色才有以下信息
             */
            if (isNotUserRole) {
                // 3、常用功能表
                EntityQuery.findMany(handle, MenuRoleOftenEntity.class, fromRole).forEach(fromRecord -> {
                    // Each source row is looked up in the target by (toRole, the row's key).
                    // orElseInsert runs only when that lookup is empty, so existing target rows
                    // keep their values, and repeating the copy inserts nothing new.
                    EntityOne<MenuRoleOftenEntity> toRecord = EntityOne.open(handle, MenuRoleOftenEntity.class, toRole, fromRecord.getMenuCode_());
                    toRecord.orElseInsert(record -> {
                        // build skips the role column and the id field, so the new row does not
                        // carry the source role or the source id. The role is then set to toRole.
                        build(fromRecord, record, "RoleCode_");
                        record.setRoleCode_(toRole);
                    });
                });

                // 7、小卡片
                EntityQuery.findMany(handle, RoleDataCardEntity.class, fromRole).forEach(fromRecord -> {
                    // Data cards are matched by card code, and the role column is named role_code_
                    // here, so that name is the one passed to build.
                    EntityOne<RoleDataCardEntity> toRecord = EntityOne.open(handle, RoleDataCardEntity.class, toRole, fromRecord.getCard_code_());
                    toRecord.orElseInsert(record -> {
                        build(fromRecord, record, "role_code_");
                        record.setRole_code_(toRole);
                    });
                });
            }

            // 1、角色模块导航菜单设置
            EntityQuery.findMany(handle, MenuRoleSetEntity.IX_RoleCode.class, fromRole).forEach(fromRecord -> {
                EntityOne<MenuRoleSetEntity.IX_RoleCode> toRecord = EntityOne.open(handle, MenuRoleSetEntity.IX_RoleCode.class, toRole, fromRecord.getMenuCode_());
                toRecord.orElseInsert(record -> {
                    build(fromRecord, record, "RoleCode_");
                    record.setRoleCode_(toRole);
                });
            });

            // 2、禁用按钮
            EntityQuery.findMany(handle, RoleMenuBlacklistEntity.class, fromRole).forEach(fromRecord -> {
                // Blacklist rows are matched by menu code alone, so a source menu that already has
                // any row for toRole is left untouched.
                EntityOne<RoleMenuBlacklistEntity> toRecord = EntityOne.open(handle, RoleMenuBlacklistEntity.class, toRole, fromRecord.getMenu_code_());
                toRecord.orElseInsert(record -> {
                    build(fromRecord, record, "role_code_");
                    record.setRole_code_(toRole);
                });
            });

            // 4、权限设置
            EntityQuery.findMany(handle, UserRoleProcEntity.class, fromRole).forEach(fromRecord -> {
                // Permission rows are matched by proc code, and each inserted row takes every flag
                // value from the source row.
                EntityOne<UserRoleProcEntity> toRecord = EntityOne.open(handle, UserRoleProcEntity.class, toRole, fromRecord.getProcCode_());
                toRecord.orElseInsert(record -> {
                    build(fromRecord, record, "RoleCode_");
                    record.setRoleCode_(toRole);
                });
            });

            // 5、模块管理
            EntityQuery.findMany(handle, RoleModuleEntity.class, fromRole).forEach(fromRecord -> {
                EntityOne<RoleModuleEntity> toRecord = EntityOne.open(handle, RoleModuleEntity.class, toRole, fromRecord.getMenuCode_());
                toRecord.orElseInsert(record -> {
                    build(fromRecord, record, "RoleCode_");
                    record.setRoleCode_(toRole);
                });
            });

            // 6、角色模块菜单
            EntityQuery.findMany(handle, RoleMenuEntity.UK_RoleCode_MenuCode.class, fromRole).forEach(fromRecord -> {
                EntityOne<RoleMenuEntity.UK_RoleCode_MenuCode> toRecord = EntityOne.open(handle, RoleMenuEntity.UK_RoleCode_MenuCode.class, toRole, fromRecord.getMenuCode_());
                toRecord.orElseInsert(record -> {
                    build(fromRecord, record, "RoleCode_");
                    record.setRoleCode_(toRole);
                });
            });
            // Reached only when no table raised. Any exception in any step, including the
            // RuntimeException thrown by build, is caught below and turned into false.
            return true;
        } catch (Exception e) {
            log.error("起源角色 {}，目标角色 {}，拷贝失败了啊 {}", fromRole, toRole, e.getMessage(), e);
            return false;
        }
    }

    /**
     * 将源角色的相关配置拷贝到目标角色 [有则覆盖之]，非用户角色还会拷贝常用功能与小卡片
     *
     * @param handle   上下文
     * @param fromRole 源角色
     * @param toRole   目标角色
     * @return 是否成功拷贝
     */
    public static boolean copyRoleAndWrite(IHandle handle, String fromRole, String toRole) {
        try {
            // Same target check as copyRoleSet. The difference lies in the per-row steps below,
            // which also overwrite rows that already exist.
            final EntityOne<UserRolesInfoEntity> toRoleInfo = EntityOne.open(handle, UserRolesInfoEntity.class, toRole);
            if (toRoleInfo.get() == null) {
                log.error("起源角色 {}，因目标角色 {} 不存在拷贝失败", fromRole, toRole);
                return false;
            }

            UserRolesInfoEntity.RoleTypeEnum roleType = toRoleInfo.get().getRoleType_();
            boolean isNotUserRole = UserRolesInfoEntity.RoleTypeEnum.用户角色.ordinal() != roleType.ordinal();

            /**
             * 只有非用户角色才有以下信息
             */
            if (isNotUserRole) {
                // 3、常用功能表
                EntityQuery.findMany(handle, MenuRoleOftenEntity.class, fromRole).forEach(fromRecord -> {
                    EntityOne<MenuRoleOftenEntity> toRecord = EntityOne.open(handle, MenuRoleOftenEntity.class, toRole, fromRecord.getMenuCode_());
                    // When the target row exists, update overwrites every field except the role
                    // column and id with the source values. The role column is skipped, so the row
                    // keeps toRole. Otherwise orElseInsert creates the row as in copyRoleSet.
                    toRecord.update(record -> {
                        build(fromRecord, record, "RoleCode_");
                    }).orElseInsert(record -> {
                        build(fromRecord, record, "RoleCode_");
                        record.setRoleCode_(toRole);
                    });
                });

                // 7、小卡片
                EntityQuery.findMany(handle, RoleDataCardEntity.class, fromRole).forEach(fromRecord -> {
                    // Matching card codes are overwritten, while target cards absent from the
                    // source are neither changed nor removed.
                    EntityOne<RoleDataCardEntity> toRecord = EntityOne.open(handle, RoleDataCardEntity.class, toRole, fromRecord.getCard_code_());
                    toRecord.update(record -> {
                        build(fromRecord, record, "role_code_");
                    }).orElseInsert(record -> {
                        build(fromRecord, record, "role_code_");
                        record.setRole_code_(toRole);
                    });
                });
            }

            // 1、角色模块导航菜单设置
            EntityQuery.findMany(handle, MenuRoleSetEntity.IX_RoleCode.class, fromRole).forEach(fromRecord -> {
                EntityOne<MenuRoleSetEntity.IX_RoleCode> toRecord = EntityOne.open(handle, MenuRoleSetEntity.IX_RoleCode.class, toRole, fromRecord.getMenuCode_());
                toRecord.update(record -> {
                    build(fromRecord, record, "RoleCode_");
                }).orElseInsert(record -> {
                    build(fromRecord, record, "RoleCode_");
                    record.setRoleCode_(toRole);
                });
            });

            // 2、禁用按钮
            EntityQuery.findMany(handle, RoleMenuBlacklistEntity.class, fromRole).forEach(fromRecord -> {
                EntityOne<RoleMenuBlacklistEntity> toRecord = EntityOne.open(handle, RoleMenuBlacklistEntity.class, toRole, fromRecord.getMenu_code_());
                toRecord.update(record -> {
                    build(fromRecord, record, "role_code_");
                }).orElseInsert(record -> {
                    build(fromRecord, record, "role_code_");
                    record.setRole_code_(toRole);
                });
            });

            // 4、权限设置
            EntityQuery.findMany(handle, UserRoleProcEntity.class, fromRole).forEach(fromRecord -> {
                // Overwriting a permission row replaces all its flags with the source role's
                // flags, which can remove rights the target role had.
                EntityOne<UserRoleProcEntity> toRecord = EntityOne.open(handle, UserRoleProcEntity.class, toRole, fromRecord.getProcCode_());
                toRecord.update(record -> {
                    build(fromRecord, record, "RoleCode_");
                }).orElseInsert(record -> {
                    build(fromRecord, record, "RoleCode_");
                    record.setRoleCode_(toRole);
                });
            });

            // 5、模块管理
            EntityQuery.findMany(handle, RoleModuleEntity.class, fromRole).forEach(fromRecord -> {
                EntityOne<RoleModuleEntity> toRecord = EntityOne.open(handle, RoleModuleEntity.class, toRole, fromRecord.getMenuCode_());
                toRecord.update(record -> {
                    build(fromRecord, record, "RoleCode_");
                }).orElseInsert(record -> {
                    build(fromRecord, record, "RoleCode_");
                    record.setRoleCode_(toRole);
                });
            });

            // 6、角色模块菜单
            EntityQuery.findMany(handle, RoleMenuEntity.UK_RoleCode_MenuCode.class, fromRole).forEach(fromRecord -> {
                EntityOne<RoleMenuEntity.UK_RoleCode_MenuCode> toRecord = EntityOne.open(handle, RoleMenuEntity.UK_RoleCode_MenuCode.class, toRole, fromRecord.getMenuCode_());
                toRecord.update(record -> {
                    build(fromRecord, record, "RoleCode_");
                }).orElseInsert(record -> {
                    build(fromRecord, record, "RoleCode_");
                    record.setRoleCode_(toRole);
                });
            });
            // Target rows whose key does not appear in the source survive, so the result is a
            // merge rather than an exact copy.
            return true;
        } catch (Exception e) {
            log.error("起源角色 {} 目标角色 {}，拷贝失败了啊 {}", fromRole, toRole, e.getMessage(), e);
            return false;
        }
    }

    // 转义字符串常量中的反斜杠与单引号
    private static String escapeSql(String value) {
        // Null becomes "", so the query then looks for an empty code. Backslashes are doubled and
        // quotes doubled, so O'Brien becomes O''Brien and a\b becomes a\\b.
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // 将 from 的字段值复制到 to，跳过忽略字段与主键字段
    private static <T extends EntityImpl> void build(T from, T to, String... ignoresField) {
        // A null varargs array yields an empty ignore set, so only the id field is skipped.
        Set<String> ignores = Optional.ofNullable(ignoresField).map(Arrays::stream).map(e -> e.collect(Collectors.toSet())).orElse(new HashSet<>());
        // Field metadata is taken from the runtime class of from, and to is assumed to be the same
        // entity type since the same Field objects are set on it.
        EntityHelper<? extends EntityImpl> helper = EntityHelper.get(from.getClass());
        Map<String, Field> fields = helper.fields();
        for (String fieldCode : fields.keySet()) {
            // The id field is never copied, so an inserted row keeps the id it was created with
            // and an updated row keeps its own id.
            if (!ignores.contains(fieldCode) && !fieldCode.equals(helper.idFieldCode())) {
                Field field = fields.get(fieldCode);
                try {
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    // Only the message is kept when rewrapping, and the copy methods' catch blocks
                    // log it and return false.
                    throw new RuntimeException(e.getMessage());
                }
            }
        }
    }

    /**
     * 根据角色代码重置用户角色相关配置项，包含以下表数据，另注系统角色与模组不允许被重置
     *
     * @param handle   上下文
     * @param roleCode 角色代码
     * @return 是否被重置
     */
    public static boolean resetRoleSet(IHandle handle, String roleCode) throws WorkingException {
        // The role is looked up in the RolesList cache. A code absent from the cache is not
        // rejected, and its rows are still deleted.
        RolesList rolesList = SpringBean.get(RolesList.class);
        Optional<UserRolesInfoEntity> entity = rolesList.get(roleCode);
        if (entity.isPresent()) {
            UserRolesInfoEntity.RoleTypeEnum roleType = entity.get().getRoleType_();
            // System roles and modules (模组) are refused with WorkingException before any row is
            // deleted.
            if (roleType == UserRolesInfoEntity.RoleTypeEnum.系统角色 || roleType == UserRolesInfoEntity.RoleTypeEnum.模组) {
                throw new WorkingException(Lang.as("不允许重置系统内置角色"));
            }
        }

        // 权限表
        EntityMany.open(handle, UserRoleProcEntity.class, roleCode).deleteAll();
        // 菜单设置
        EntityMany.open(handle, MenuRoleSetEntity.IX_RoleCode.class, roleCode).deleteAll();
        // 隐藏按钮
        EntityMany.open(handle, RoleMenuBlacklistEntity.class, roleCode).deleteAll();
        // 常用功能表
        EntityMany.open(handle, MenuRoleOftenEntity.class, roleCode).deleteAll();
        // 菜单拒绝设置
        EntityMany.open(handle, UserMenusRefusalEntity.class, roleCode).deleteAll();
        // 禁用按钮
        EntityMany.open(handle, RoleMenuBlacklistEntity.class, roleCode).deleteAll();
        // 小卡片
        EntityMany.open(handle, RoleDataCardEntity.class, roleCode).deleteAll();
        // 模块权限
        EntityMany.open(handle, RoleModuleEntity.class, roleCode).deleteAll();
        // 模块菜单关联
        EntityMany.open(handle, RoleMenuEntity.UK_RoleCode_MenuCode.class, roleCode).deleteAll();

        // Each successful reset is logged permanently with the acting user's code, and the method
        // returns true whenever no exception was raised.
        HistoryLevel.Forever.append(handle, String.format(Lang.as("%s 删除了角色代码 %s 的相关配置"), handle.getUserCode(), roleCode));
        return true;
    }

    /**
     * 正向根据菜单代码集将权限代码添加至 UserRoleProcEntity 表中
     *
     * @param handle   上下文
     * @param roleCode 角色代码
     * @param menus    菜单集合
     * @param override 是否清除非法权限
     * @return true/false
     */
    public static boolean resetProcByMenus(IHandle handle, String roleCode, Set<String> menus, boolean override) {
        // 集合中无可操作，防止出现错误解析，直接放弃
        if (menus.isEmpty()) {
            // Returning false on an empty set prevents the override path from deleting every
            // permission except users and guest.
            return false;
        }
        // 角色代码为空，直接放弃
        if (Utils.isEmpty(roleCode)) {
            return false;
        }

        MenuList menuList = SpringBean.get(MenuList.class);
        // Menus unknown to MenuList are dropped, and menus sharing a proc collapse into one entry.
        // For example, {M1, M2, X}, where M1 and M2 map to P1 and X is unknown, gives {P1}, which
        // grows to {P1, users, guest} below.
        Set<String> procCodeSet = menus.stream().map(menuList::get)
                // 去掉不存在的数据
                .filter(Optional::isPresent).map(Optional::get)
                // 将菜单转为权限代码
                .map(MenuInfoEntity::getProcCode_)
                // 最后转到集合中
                .collect(Collectors.toSet());
        // 将默认权限加入集合中关系中
        procCodeSet.add("users");
        procCodeSet.add("guest");

        // 详细获得该角色的权限配置
        EntityMany<UserRoleProcEntity> entities = EntityMany.open(handle, UserRoleProcEntity.class, roleCode);
        if (override) {
            // 将非法的权限清理出来，现在传过来时哪些，就是哪些，其它的全都清掉
            entities.deleteIf(curr -> !procCodeSet.contains(curr.getProcCode_()));
        }

        // 权限集合为空时不必再处理
        if (Utils.isEmpty(procCodeSet)) {
            return true;
        }

        // 获得功能代码清单
        Set<String> accessList = entities.stream().map(UserRoleProcEntity::getProcCode_).collect(Collectors.toSet());
        for (String procCode : procCodeSet) {
            // 已经存在时，不必再处理
            if (accessList.contains(procCode) || Utils.isEmpty(procCode)) {
                continue;
            }

            ProcList procList = SpringBean.get(ProcList.class);
            Optional<SysProcEntity> optional = procList.get(procCode);
            // A proc code missing from ProcList is logged and skipped instead of stopping the
            // loop.
            if (optional.isEmpty()) {
                log.error("{} 权限代码没有登记到系统", procCode);
                continue;
            }

            SysProcEntity sysProc = optional.get();
            // New rows take their defaults from the system proc record. Modify_ and Delete_ both
            // copy the proc's Append_ value.
            UserRoleProcEntity item = new UserRoleProcEntity();
            item.setRoleCode_(roleCode);
            item.setProcCode_(sysProc.getCode_());
            item.setExecute_(sysProc.getExecute_());
            item.setAppend_(sysProc.getAppend_());
            item.setModify_(sysProc.getAppend_());
            item.setDelete_(sysProc.getAppend_());
            item.setFinal_(sysProc.getFinal_());
            item.setCancel_(sysProc.getCancel_());
            item.setRecycle_(sysProc.getRecycle_());
            item.setPrint_(sysProc.getPrint_());
            item.setOutput_(sysProc.getOutput_());
            entities.post(item);
        }
        // True is returned even when no row was inserted or deleted.
        return true;
    }

    public static void main(String[] args) {
        // Builds a handle over a fresh CustomSession and prints the permission string for a fixed
        // user code, exercising getPermissions directly.
        IHandle handle = new Handle(new CustomSession());
        String permissions = getPermissions(handle, "99990001");
        System.out.println(permissions);
    }
}

/*
 * Decides which menus a user may open and marks rows of a menu DataSet accordingly. The
 * constructor looks up the user and the corp's industry code, then fills items from the industry
 * menu list for a super user or from RoleMenuWhitelist otherwise. isPermit answers from that set.
 * validate walks a DataSet, deleting element menus and setting menu_lock_ and menu_mark_ on rows
 * that fail the permission, role blacklist or role whitelist check, tried in that order.
 */
package com.sytenix.menus.utils;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.security.OperatorData;
import cn.cerc.mis.security.SecurityPolice;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Description;

import site.diteng.common.admin.entity.UserInfoEntity;
import site.diteng.common.admin.other.IndustryMenuTool;
import site.diteng.common.admin.other.exception.UserNotFindException;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.MenuList;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.admin.services.cache.UserList;
import site.diteng.common.menus.entity.MenuInfoEntity;
import site.diteng.common.menus.entity.MenuOrderType;
import site.diteng.common.menus.entity.RoleMenuBlacklistEntity;

@Description("用户菜单白名单")
public class UserMenuWhitelist {

    private final Set<String> items;
    private final boolean isSuperUser;
    /**
     * These beans are fetched from SpringBean on the first construction and reused by all later
     * instances.
     */
    private static OurInfoList ourInfoList;
    private static UserList userList;

    public UserMenuWhitelist(IHandle handle, String userCode) throws UserNotFindException {
        if (userList == null) {
            userList = SpringBean.get(UserList.class);
        }
        // An unknown user code raises UserNotFindException before any field is set.
        UserInfoEntity.Index_UserCode userInfo = userList.get(userCode)
                .orElseThrow(() -> new UserNotFindException(userCode));
        String roleCode = userInfo.getRoleCode_();
        isSuperUser = userInfo.getSuperUser_();
        String corpNo = userInfo.getCorpNo_();
        if (ourInfoList == null) {
            ourInfoList = SpringBean.get(OurInfoList.class);
        }
        String industryCode = ourInfoList.getIndustryCode(corpNo);
        // 超级用户的菜单由行业菜单提供，而不是角色菜单
        if (isSuperUser) {
            IndustryMenuTool industryTool = SpringBean.get(IndustryMenuTool.class).init(handle, industryCode);
            // The super-user set is stored as returned by the industry tool, while the role branch
            // copies its set into a new HashSet.
            this.items = industryTool.items();
        } else {
            RoleMenuWhitelist whitelist = new RoleMenuWhitelist(handle, industryCode, roleCode);
            this.items =  new HashSet<>(whitelist.items());
        }
    }

    public Set<String> items() {
        return items;
    }

    public boolean isPermit(String menuCode) {
        // A super user passes every code, even one missing from items. For everyone else the
        // answer is set membership, so an empty set denies all.
        if (isSuperUser) {
            return true;
        }
        if (items.isEmpty()) {
            return false;
        }
        return items.contains(menuCode);
    }

    public boolean isForbid(String menuCode) {
        return !isPermit(menuCode);
    }

    public static void validate(IHandle handle, String corpNo, String userCode, DataSet dataSet)
            throws WorkingException, UserNotFindException {
        UserMenuWhitelist whitelist = new UserMenuWhitelist(handle, userCode);

        UserList userList = SpringBean.get(UserList.class);

        UserInfoEntity.Index_UserCode userInfo = userList.get(userCode)
                .orElseThrow(() -> new UserNotFindException(userCode));
        String roleCode = userInfo.getRoleCode_();
        // A role code equal to the user code marks the user's own custom role, which skips the
        // standard-menu whitelist check below.
        boolean diyRole = userCode.equals(roleCode);
        // 角色黑名单
        Map<String, Boolean> blacklist = EntityMany.open(handle, RoleMenuBlacklistEntity.class, roleCode)
                .stream()
                .collect(Collectors.toMap(
                        RoleMenuBlacklistEntity::getMenu_code_,
                        RoleMenuBlacklistEntity::getExecute_
                ));

        MenuList menuList = SpringBean.get(MenuList.class);
        // This permission string is what SecurityPolice.validate checks each row's proc code
        // against.
        String permissions = UserRoleTool.getPermissions(handle, userCode);

        String langText1 = Lang.as("%s 用户没有菜单所需权限 %s");
        String langText2 = Lang.as("%s 被角色黑名单限制访问 %s");
        String langText3 = Lang.as("%s 角色禁止访问菜单 %s");

        dataSet.first();
        while (dataSet.fetch()) {
            String menuCode = getMenuCode(dataSet.current());
            Optional<MenuInfoEntity> optMenuInfo = menuList.get(menuCode);

            // 虚拟菜单删除掉
            if (optMenuInfo.map(MenuInfoEntity::getElement_).orElse(false)) {
                // Rows whose menu info has the element flag are removed rather than locked. An
                // unknown menu code is kept, since the empty Optional maps to false.
                dataSet.delete();
                continue;
            }
            // A menu missing from menuList gets an empty proc code, which still goes through the
            // permission check.
            String procCode = optMenuInfo.map(MenuInfoEntity::getProcCode_).orElse("");

            // Every kept row starts unlocked, so a lock left by an earlier pass is cleared before
            // the checks run.
            dataSet.setValue("menu_lock_", false);
            // 验证权限
            boolean execute = SecurityPolice.validate(corpNo, permissions, new OperatorData(procCode).toString());
            if (!execute) {
                // 做锁标记
                dataSet.setValue("menu_lock_", true);
                dataSet.setValue("menu_mark_", String.format(langText1, userCode, procCode));
                // The first failed check wins: a row failing the permission check keeps that
                // message and skips the blacklist and whitelist tests.
                continue;
            }
            // 被角色黑名单限制，做锁标记
            if (!blacklist.getOrDefault(menuCode, true)) {
                dataSet.setValue("menu_lock_", true);
                dataSet.setValue("menu_mark_", String.format(langText2, menuCode, roleCode));
                continue;
            }
            // 标准菜单且非自定义角色时，需要验证角色菜单白名单
            if (dataSet.getEnum("order_type_", MenuOrderType.class) != MenuOrderType.标准菜单 || diyRole) {
                continue;
            }
            boolean isForbid = whitelist.isForbid(menuCode);
            if (isForbid) {
                dataSet.setValue("menu_lock_", true);
                dataSet.setValue("menu_mark_", String.format(langText3, roleCode, menuCode));
            }
        }
    }

    private static String getMenuCode(DataRow dataRow) {
        // Field names are tried in this order and the first non-empty value is used. For example,
        // a row with Code_ "A01" and menu_code_ "B02" yields "A01"; a row with none filled yields
        // an empty code.
        List<String> list = List.of("MenuCode_", "Code_", "menu_code_", "sub_menu_code");
        for (String field : list) {
            String value = dataRow.getString(field);
            if (Utils.isNotEmpty(value)) {
                return value;
            }
        }
        return "";
    }
}

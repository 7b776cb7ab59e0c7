/*
 * Builds the set of menu codes a role may use. The role's own menu records, kept only where
 * menuList.isPermit allows, are intersected with the industry's menu items and checked against
 * isPermit again. The set is computed once in the constructor, and items() returns it without
 * copying.
 */
package com.sytenix.menus.utils;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;
import cn.cerc.mis.ado.EntityMany;

import com.sytenix.menus.entity.MenuRoleSetEntity;

import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Description;

import site.diteng.common.admin.other.IndustryMenuTool;
import site.diteng.common.admin.services.cache.MenuList;

@Description("角色菜单白名单")
public class RoleMenuWhitelist {

    private final Set<String> items;

    public RoleMenuWhitelist(IHandle handle, String industryCode, String roleCode) {
        IndustryMenuTool industryTool = SpringBean.get(IndustryMenuTool.class).init(handle, industryCode);
        MenuList menuList = SpringBean.get(MenuList.class);
        Set<String> whitelist = EntityMany.open(handle, MenuRoleSetEntity.IX_RoleCode.class, roleCode)
                .stream()
                .map(MenuRoleSetEntity::getMenuCode_)
                .filter(menuList::isPermit)
                .collect(Collectors.toSet());
        // Only codes found both in the industry list and in the role's records survive, so a role
        // with no records gets an empty set.
        this.items = industryTool.items()
                .stream()
                .filter(whitelist::contains)
                .filter(menuList::isPermit)
                .collect(Collectors.toSet());
    }

    public Set<String> items() {
        return items;
    }
}

/*
 * Lists the menus an industry may use: menus granted to it in s_industry_menu, joined to s_menus
 * and limited to those in use.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.security.menu.MenuStatusEnum;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiUserRoles;

/**
 * 角色与行业可用菜单。
 */
@Component
@Scope("prototype")
public class SvrUserRoles implements ApiUserRoles {

    /** The menus in use (s_menus) that the industry is granted (s_industry_menu). */
    @Description("行业可用菜单")
    @Override
    public DataSet getIndustryMenus(IHandle handle, String industryCode) {
        // An empty industry code is refused with a message before any query runs.
        if (Utils.isEmpty(industryCode))
            return new DataSet().setMessage(Lang.as("行业代码不允许为空"));
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select m.* from %s im", "s_industry_menu");
        query.add("inner join %s m on m.Code_=im.MenuCode_", "s_menus");
        // The inner join drops grants whose menu code has no s_menus row, and the status condition
        // drops menus that are not in use.
        query.addWhere().eq("im.IndustryCode_", industryCode).eq("m.Status_", MenuStatusEnum.使用中.ordinal()).build();
        query.add("order by m.Module_,m.Group_,m.It_,m.Code_");
        query.openReadonly();
        return query.setState(1);
    }
}

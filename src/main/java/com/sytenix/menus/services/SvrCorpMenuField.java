/*
 * Lists the fields that the caller's account set defines for one of its own menus.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiCorpMenuField;

/**
 * 帐套自制菜单的栏位（s_corp_menu_field）。
 */
@Component
@Scope("prototype")
public class SvrCorpMenuField implements ApiCorpMenuField {

    /**
     * The fields the current account gives the menu, in their order; each Show1_..Show6_ in the head
     * keeps only the fields shown there.
     */
    @Description("查询自制菜单栏位")
    @DataValidate(value = "MenuCode_", name = "菜单代码")
    @Override
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "s_corp_menu_field");
        // CorpNo_ comes from the handle, not from the head, so one account set never lists
        // another's fields.
        var where = query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("MenuCode_", headIn.getString("MenuCode_"));
        for (int i = 1; i <= 6; i++) {
            String field = "Show" + i + "_";
            // A flag filters only when it is present, and false filters too: Show2_=false keeps
            // the fields not shown in place 2.
            if (headIn.hasValue(field))
                where.eq(field, headIn.getBoolean(field));
        }
        where.build();
        // FieldCode_ breaks ties between fields that have the same It_.
        query.add("order by It_,FieldCode_");
        query.openReadonly();
        return query.setState(1);
    }
}

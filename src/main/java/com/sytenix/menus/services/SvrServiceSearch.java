package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiServiceSearch;

/**
 * 服务登记查询
 */
@Component
@Scope("prototype")
@Description("服务登记查询")
public class SvrServiceSearch implements ApiServiceSearch {

    /**
     * Lists the registered services (s_service) by code.
     *
     * @param headIn service_: part of the service code; desc_: part of the description (a service
     *               matching either one is listed); used_: the use status (UsedEnum ordinal)
     * @return rows of service_ and desc_
     */
    @Description("查询服务登记")
    @Override
    public DataSet execute(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select service_,desc_ from %s", "s_service");
        List<String> conditions = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        // 服务代码或描述任一包含查询内容即可
        List<String> links = new ArrayList<>();
        for (String field : new String[] { "service_", "desc_" }) {
            if (headIn.hasValue(field)) {
                // Only the fixed field names enter the SQL text. The values go as parameters.
                links.add(field + " like ?");
                // Wrapped in % to match anywhere in the field. A % or _ typed by the user also
                // acts as a wildcard.
                params.add("%" + headIn.getString(field) + "%");
            }
        }
        if (!links.isEmpty())
            conditions.add("(" + String.join(" or ", links) + ")");
        if (headIn.hasValue("used_")) {
            conditions.add("used_=?");
            params.add(headIn.getInt("used_"));
        }
        if (!conditions.isEmpty()) {
            query.add("where " + String.join(" and ", conditions));
            // Parameters are added in placeholder order: the like values first, then used_.
            params.forEach(query.sql()::addParam);
        }
        query.add("order by service_");
        query.openReadonly();
        return query.setState(1).disableStorage();
    }
}

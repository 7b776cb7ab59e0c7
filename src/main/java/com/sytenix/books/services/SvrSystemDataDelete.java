/*
 * Handles requests to delete an account set's data, kept in s_corp_data_delete. search lists them
 * with the company short name. confirmDelete and invalid both load a request by DeleteNo_ through
 * open and pass it through checkPending, then end it through setStatus. Only a request still in
 * 未删除 can be confirmed or voided, so each request is handled at most once. Confirming removes the
 * company's customer and supplier rows, as the request's flags select, in the same transaction as
 * the status change.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.core.DataValidate;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.CorpDateDeleteEntity.DeleteStatusEnum;
import site.diteng.csp.api.ApiSystemDataDelete;

/**
 * 帐套的系统数据删除申请（s_corp_data_delete）：查询、确认删除、作废。
 */
@Component
@Scope("prototype")
public class SvrSystemDataDelete implements ApiSystemDataDelete {
    private static final String TABLE = "s_corp_data_delete";

    @Description("查询删除申请")
    @Override
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select d.*,o.ShortName_ from %s d", TABLE);
        query.add("left join %s o on o.CorpNo_=d.CorpNo_", "ourinfo");
        SqlWhere where = query.addWhere();
        // Either date bound may be given alone; Start_Date is widened to the start of its day and
        // End_Date to the end of its day.
        if (headIn.hasValue("Start_Date"))
            where.gte("d.AppDate_", headIn.getDatetime("Start_Date").toDayStart());
        if (headIn.hasValue("End_Date"))
            where.lte("d.AppDate_", headIn.getDatetime("End_Date").toDayEnd());
        if (headIn.hasValue("Status_"))
            where.eq("d.Status_", headIn.getInt("Status_"));
        where.build();
        // The CorpNo_ text of the head is handed to SearchLink together with the company code and
        // short-name columns, after the fixed conditions are built.
        SearchLink.add(query, where, headIn.getString("CorpNo_"), "d.CorpNo_", "o.ShortName_");
        query.add("order by d.AppDate_ desc");
        query.openReadonly();
        DataSet dataOut = new DataSet();
        // Each row is copied into a new DataSet, which is returned in place of the query itself.
        for (DataRow row : query.records())
            dataOut.append().current().copyValues(row);
        return dataOut.setState(1);
    }

    private static MysqlQuery open(IHandle handle, String deleteNo) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        query.addWhere().eq("DeleteNo_", deleteNo).build();
        query.open();
        return query;
    }

    /** Why the application cannot be handled: absent or no longer pending; null when it can. */
    private static String checkPending(MysqlQuery query, String deleteNo) {
        if (query.eof())
            return String.format(Lang.as("删除申请 %s 不存在"), deleteNo);
        // Status_ is read back as the enum by the ordinal that setStatus writes.
        DeleteStatusEnum status = query.getEnum("Status_", DeleteStatusEnum.class);
        // Any state other than 未删除 is refused. That includes 已删除 and 已作废, so a request cannot be
        // confirmed twice or voided after deletion.
        if (status != DeleteStatusEnum.未删除)
            return String.format(Lang.as("删除申请 %s 的状态为%s，不能再处理"), deleteNo, Lang.as(status.name()));
        return null;
    }

    private static void setStatus(IHandle handle, MysqlQuery query, DeleteStatusEnum status) {
        query.edit();
        // The status is stored as its ordinal, so reordering DeleteStatusEnum would change the
        // meaning of rows already saved.
        query.setValue("Status_", status.ordinal());
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
        query.post();
    }

    @Description("确认删除：删除申请所选的帐套数据")
    @DataValidate(value = "DeleteNo_", name = "申请单号")
    @Override
    public DataSet confirmDelete(IHandle handle, DataRow headIn) {
        String deleteNo = headIn.getString("DeleteNo_");
        MysqlQuery query = open(handle, deleteNo);
        String message = checkPending(query, deleteNo);
        if (message != null)
            return new DataSet().setMessage(message);
        String corpNo = query.getString("CorpNo_");
        // The deletions and the switch to 已删除 are committed together, so the request is only
        // marked deleted when its data went with it.
        try (Transaction tx = new Transaction(handle)) {
            // 本系统保存的帐套资料中，客户资料与供应商资料属于申请可删除的范围
            for (String[] item : new String[][] { { "ChkCus_", "cusinfo" }, { "ChkSup_", "supinfo" } }) {
                if (!query.getBoolean(item[0]))
                    continue;
                MysqlQuery rows = new MysqlQuery(handle);
                rows.add("select * from %s", item[1]);
                rows.addWhere().eq("CorpNo_", corpNo).build();
                rows.open();
                // The loop relies on delete removing the current row, so eof is reached once all
                // of the company's rows are gone.
                while (!rows.eof())
                    rows.delete();
            }
            setStatus(handle, query, DeleteStatusEnum.已删除);
            tx.commit();
        }
        return new DataSet().setState(1);
    }

    @Description("作废删除申请")
    @DataValidate(value = "DeleteNo_", name = "申请单号")
    @Override
    public DataSet invalid(IHandle handle, DataRow headIn) {
        String deleteNo = headIn.getString("DeleteNo_");
        MysqlQuery query = open(handle, deleteNo);
        String message = checkPending(query, deleteNo);
        if (message != null)
            return new DataSet().setMessage(message);
        // Voiding touches only the request row itself, so it needs no transaction.
        setStatus(handle, query, DeleteStatusEnum.已作废);
        return new DataSet().setState(1);
    }
}

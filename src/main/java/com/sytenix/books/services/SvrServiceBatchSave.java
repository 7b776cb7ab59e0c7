package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityOne;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.menus.entity.ServiceEntity;
import site.diteng.csp.api.ApiServiceBatchSave;

/**
 * 结转系统服务: registers the services of a site in s_service, one record per service code.
 */
@Component
@Scope("prototype")
public class SvrServiceBatchSave implements ApiServiceBatchSave {

    /**
     * Adds each service_ of dataIn that is not registered yet and updates the description and
     * permission of those that are.
     */
    @Override
    @Description("批量登记服务")
    public DataSet execute(IHandle handle, DataSet dataIn) {
        // All rows share one transaction; an exception before commit leaves none of them
        // committed.
        try (Transaction tx = new Transaction(handle)) {
            for (DataRow row : dataIn) {
                String service = row.getString("service_");
                // Keyed by service code, so a code appearing twice in dataIn is inserted once and
                // then updated by its later row.
                EntityOne.open(handle, ServiceEntity.class, service).update(item -> {
                    item.setDesc_(row.getString("desc_"));
                    item.setProc_code_(row.getString("proc_code_"));
                }).orElseInsert(item -> {
                    item.setService_(service);
                    item.setDesc_(row.getString("desc_"));
                    item.setProc_code_(row.getString("proc_code_"));
                });
            }
            tx.commit();
        }
        DataSet dataOut = new DataSet();
        // total_ counts the input rows, whether inserted or updated, duplicates included.
        dataOut.head().setValue("total_", dataIn.size());
        return dataOut.setOk();
    }
}

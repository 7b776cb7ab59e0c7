package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityQuery;

import java.util.Optional;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.OurInfoEntity;

/**
 * 供应商资料（supinfo），经 ScmServices.TAppSupInfo 调用
 */
@Component
@Scope("prototype")
public class TAppSupInfo {

    /**
     * Takes the account SupCorpNo_ in as a supplier of the handle's account, from its account
     * details, noting CusCode_, the code the supplier keeps the handle's account under. The
     * supplier's code is its account number; an account already taken in is not added again.
     * Returns the supplier row, whose Code_ the caller reads.
     */
    @Description("客户申请接入时增加供应商")
    public DataSet AppendByCusApply(IHandle handle, DataRow headIn) {
        String supCorpNo = headIn.getString("SupCorpNo_");
        // The account must exist before anything is read from or written to supinfo.
        Optional<OurInfoEntity> ourInfo = EntityQuery.findOne(handle, OurInfoEntity.class, supCorpNo);
        if (ourInfo.isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("帐套信息不存在，%s"), supCorpNo));
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "supinfo");
        // Existence is checked on SupCorpNo_, not Code_. An existing row is returned unchanged,
        // and its CusCode_ is not updated.
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("SupCorpNo_", supCorpNo).build();
        // Opened for editing, since a missing supplier is appended to this same query.
        query.open();
        if (query.eof()) {
            OurInfoEntity sup = ourInfo.get();
            query.append();
            query.setValue("CorpNo_", handle.getCorpNo());
            query.setValue("Code_", supCorpNo);
            query.setValue("Name_", sup.getName_());
            query.setValue("ShortName_", sup.getShortName_());
            query.setValue("Contact_", sup.getContact_());
            // The supplier's mobile is the account's manager phone.
            query.setValue("Mobile_", sup.getManagerPhone_());
            query.setValue("Area1_", sup.getArea1_());
            query.setValue("Area2_", sup.getArea2_());
            query.setValue("Address_", sup.getAddress_());
            query.setValue("SupCorpNo_", supCorpNo);
            query.setValue("CusCode_", headIn.getString("CusCode_"));
            query.setValue("AppUser_", handle.getUserCode());
            query.setValue("AppDate_", new Datetime());
            query.post();
        }
        // After post() the current row is the new supplier, so the caller reads its Code_ either
        // way.
        return query.setState(1).disableStorage();
    }
}

/*
 * Keeps the factories of each company (table s_erp_plant): search lists them with the company name
 * joined from ourinfo, download returns one record, and append and mofidy write records. append
 * and mofidy both call exists before writing, so a company never gets two factories with the same
 * PlantCode_. A record is picked by CorpNo_ and PlantCode_ in download but by UID_ in mofidy, so a
 * client reads a factory first and then saves it back by its UID_. ourInfoList is injected and
 * only append uses it, to reject an unknown company.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.OurInfoList;

/**
 * ERP工厂信息: the factories of each company (s_erp_plant), with the company's name (ourinfo).
 */
@Component
@Scope("prototype")
public class SvrPlantManage {
    private static final String TABLE = "s_erp_plant";
    @Autowired
    private OurInfoList ourInfoList;

    @Description("查询工厂")
    public DataSet search(IHandle handle, DataRow headIn) {
        BuildQuery builder = new BuildQuery(handle);
        // The left join keeps factories whose company has no ourinfo row; their CorpName comes
        // back empty instead of the factory being dropped.
        builder.add("select p.*,o.Name_ as CorpName from %s p left join ourinfo o on o.CorpNo_=p.CorpNo_", TABLE);
        // Each filter is added only when the head carries that field, so an empty head lists every
        // factory.
        if (headIn.hasValue("Status_"))
            builder.byField("p.Status_", headIn.getInt("Status_"));
        // One search text is matched against the company code, the company name, the factory code
        // and name, and the remark together.
        if (headIn.hasValue("SearchText_"))
            builder.byLink(new String[] { "p.CorpNo_", "o.Name_", "p.PlantCode_", "p.PlantName_", "p.Remark_" },
                    headIn.getString("SearchText_"));
        builder.setOrderText("order by p.CorpNo_,p.PlantCode_");
        return builder.openReadonly().disableStorage().setOk();
    }

    @Description("增加工厂")
    @DataValidates({ @DataValidate(value = "CorpNo_", name = "公司别"),
            @DataValidate(value = "PlantCode_", name = "工厂代码"),
            @DataValidate(value = "PlantName_", name = "工厂名称") })
    public DataSet append(IHandle handle, DataRow headIn) {
        String corpNo = headIn.getString("CorpNo_");
        String plantCode = headIn.getString("PlantCode_");
        // A company that is not in the cached company list is refused before the table is touched.
        if (ourInfoList.get(corpNo).isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("帐套 %s 不存在"), corpNo));
        // The uid passed here is 0, which no saved record has, so every factory of the company
        // counts against the new code.
        if (exists(handle, corpNo, plantCode, 0))
            return new DataSet().setMessage(String.format(Lang.as("工厂代码 %s 已存在"), plantCode));
        Datetime now = new Datetime();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        // Selecting UID_ 0 opens the table without loading existing rows, so the query only serves
        // as the target of the append below.
        query.addWhere().eq("UID_", 0).build();
        query.open();
        query.append();
        query.setValue("CorpNo_", corpNo);
        query.setValue("PlantCode_", plantCode);
        query.setValue("PlantName_", headIn.getString("PlantName_"));
        query.setValue("Status_", headIn.getInt("Status_"));
        query.setValue("Remark_", headIn.getString("Remark_"));
        // The creator and the last updater both start as the calling user, with the same
        // timestamp.
        query.setValue("AppUser_", handle.getUserCode());
        query.setValue("AppDate_", now);
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", now);
        query.post();
        return new DataSet().setOk();
    }

    /** The factory in the head, with its company's name as CorpName. */
    @Description("下载工厂")
    @DataValidates({ @DataValidate(value = "CorpNo_", name = "公司别"),
            @DataValidate(value = "PlantCode_", name = "工厂代码") })
    public DataSet download(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select p.*,o.Name_ as CorpName from %s p left join ourinfo o on o.CorpNo_=p.CorpNo_", TABLE);
        // The lookup uses the company plus the factory code, the same pair that exists keeps
        // unique, so at most one row is expected.
        query.addWhere().eq("p.CorpNo_", headIn.getString("CorpNo_")).eq("p.PlantCode_", headIn.getString("PlantCode_"))
                .build();
        query.openReadonly();
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("工厂 %s 不存在"), headIn.getString("PlantCode_")));
        DataSet dataOut = new DataSet();
        // Only the current row is returned, placed in the head of a new DataSet rather than as a
        // record list.
        dataOut.head().copyValues(query.current());
        return dataOut.setOk();
    }

    /** Saves the factory downloaded before (found by its UID_); its code may change. */
    @Description("修改工厂")
    @DataValidates({ @DataValidate(value = "UID_", name = "工厂记录"),
            @DataValidate(value = "PlantCode_", name = "工厂代码"),
            @DataValidate(value = "PlantName_", name = "工厂名称") })
    public DataSet mofidy(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        // The record is found by UID_, so the code in the head may differ from the stored one when
        // the code is being renamed.
        query.addWhere().eq("UID_", headIn.getLong("UID_")).build();
        query.open();
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("工厂 %s 不存在"), headIn.getString("PlantCode_")));
        String plantCode = headIn.getString("PlantCode_");
        // CorpNo_ comes from the stored record, not the head, so a factory cannot move to another
        // company. Its own UID_ is excluded, so saving an unchanged code is not taken as a
        // duplicate.
        if (exists(handle, query.getString("CorpNo_"), plantCode, query.getLong("UID_")))
            return new DataSet().setMessage(String.format(Lang.as("工厂代码 %s 已存在"), plantCode));
        query.edit();
        query.setValue("PlantCode_", plantCode);
        query.setValue("PlantName_", headIn.getString("PlantName_"));
        query.setValue("Status_", headIn.getInt("Status_"));
        query.setValue("Remark_", headIn.getString("Remark_"));
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
        query.post();
        return new DataSet().setOk();
    }

    /** Whether another factory (not the given UID_) of the company has the code. */
    private boolean exists(IHandle handle, String corpNo, String plantCode, long uid) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select UID_ from %s", TABLE);
        // neq on UID_ leaves out the record being edited; passing 0 compares against all records.
        query.addWhere().eq("CorpNo_", corpNo).eq("PlantCode_", plantCode).neq("UID_", uid).build();
        query.openReadonly();
        return !query.eof();
    }
}

package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The system's print reports (s_report_list) and the account sets using them (s_report_corp). A
 * report is known by its class, file name and output type (FileType_).
 */
@Component
@Scope("prototype")
public class SvrReportListManage {

    /**
     * The reports whose code contains Code_, only the public ones when Public_ is set, each with
     * its owner's short name and in Total_ the number of account sets that use it.
     */
    @Description("查询系统报表")
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select r.*,o.ShortName_,");
        // The r.Code_<>'' guard makes a report with an empty code count 0, instead of matching
        // every s_report_corp row with an empty RptCode_.
        query.add("(select count(*) from %s c where c.RptCode_=r.Code_ and r.Code_<>'') as Total_", "s_report_corp");
        query.add("from %s r left join %s o on o.CorpNo_=r.CorpNo_", "s_report_list", "ourinfo");
        SqlWhere where = query.addWhere();
        if (headIn.hasValue("Code_"))
            where.like("r.Code_", headIn.getString("Code_"));
        // With Public_ unset or false no filter is added, so public and private reports are both
        // listed.
        if (headIn.getBoolean("Public_"))
            where.eq("r.Public_", true);
        where.build();
        query.add("order by r.CorpNo_,r.Code_,r.Class_");
        query.openReadonly();
        // State 1 marks success to the caller, as setOk() does in the other services.
        return query.disableStorage().setState(1);
    }

    @Description("下载一份系统报表")
    @DataValidate(value = "Class_", name = "报表类名")
    @DataValidate(value = "FileName_", name = "报表文件")
    public DataSet download(IHandle handle, DataRow headIn) {
        // The report is keyed by Class_, FileName_ and FileType_; FileType_ is part of the key
        // though it is not validated.
        MysqlQuery query = open(handle, headIn);
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("报表 %s 不存在"), headIn.getString("FileName_")));
        return query.disableStorage().setState(1);
    }

    /** Changes the paper name, public flag and remark of the report; the other fields stay. */
    @Description("修改系统报表")
    @DataValidate(value = "Class_", name = "报表类名")
    @DataValidate(value = "FileName_", name = "报表文件")
    public DataSet modify(IHandle handle, DataRow headIn) {
        MysqlQuery query = open(handle, headIn);
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("报表 %s 不存在"), headIn.getString("FileName_")));
        // Only PageName_, Public_ and Remark_ come from headIn; the key fields and the owner are
        // kept.
        query.edit();
        query.setValue("PageName_", headIn.getString("PageName_"));
        query.setValue("Public_", headIn.getBoolean("Public_"));
        query.setValue("Remark_", headIn.getString("Remark_"));
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
        query.post();
        return new DataSet().setState(1);
    }

    /** The account sets that use the report of Code_, with their short names. */
    @Description("查询使用报表的帐套")
    public DataSet detail(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select c.RptCode_,c.CorpNo_,o.ShortName_ from %s c", "s_report_corp");
        query.add("left join %s o on o.CorpNo_=c.CorpNo_", "ourinfo");
        query.addWhere().eq("c.RptCode_", headIn.getString("Code_")).build();
        query.add("order by c.CorpNo_");
        query.openReadonly();
        return query.disableStorage().setState(1);
    }

    /**
     * Opened editable rather than read-only, because modify() edits the row it returns.
     */
    private static MysqlQuery open(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "s_report_list");
        query.addWhere()
                .eq("Class_", headIn.getString("Class_"))
                .eq("FileName_", headIn.getString("FileName_"))
                .eq("FileType_", headIn.getInt("FileType_"))
                .build();
        query.open();
        return query;
    }
}

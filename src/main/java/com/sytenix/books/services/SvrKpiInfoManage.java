/*
 * Manages each company's indicators in s_kpi_info, their fields in s_kpi_field and a preview of
 * their rows in s_kpi_data. Every call except search is limited to the handle's company through
 * openInfo, openField or an explicit CorpNo_ filter. Indicators and fields each carry a version_
 * that starts at 1 and rises by one on each modify. preview reuses listField to learn the columns
 * and titles, then reads the data rows and keeps only those columns. getFieldMaxIt gives the next
 * it_ to use for a new field.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlQuery;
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
 * 指标模板管理: the indicators of each company (s_kpi_info), the fields each shows (s_kpi_field, a
 * column of s_kpi_data with its title and order) and their data (s_kpi_data). Every call but search
 * works on the indicators of the handle's company.
 */
@Component
@Scope("prototype")
public class SvrKpiInfoManage {
    private static final String INFO = "s_kpi_info";
    private static final String FIELD = "s_kpi_field";
    private static final String DATA = "s_kpi_data";
    /**
     * Injected by Spring; append uses it to check that the handle's company is known.
     */
    @Autowired
    private OurInfoList ourInfoList;

    /** The indicators of all companies. */
    @Description("查询指标")
    public DataSet search(IHandle handle, DataRow headIn) {
        // The list has no company filter, unlike every other call here.
        BuildQuery builder = new BuildQuery(handle);
        builder.add("select * from %s", INFO);
        if (headIn.hasValue("SearchText_"))
            builder.byLink(new String[] { "CorpNo_", "kpiId_", "kpiName_", "remark_" }, headIn.getString("SearchText_"));
        builder.setOrderText("order by CorpNo_,kpiId_");
        return builder.openReadonly().disableStorage().setOk();
    }

    @Description("新增指标")
    @DataValidates({ @DataValidate(value = "CorpNo_", name = "帐套代码"), @DataValidate(value = "kpiId_", name = "指标id"),
            @DataValidate(value = "kpiName_", name = "指标名称") })
    public DataSet append(IHandle handle, DataRow headIn) {
        // The company comes from the handle; the CorpNo_ in headIn is required by the validation
        // but not read.
        String corpNo = handle.getCorpNo();
        String kpiId = headIn.getString("kpiId_");
        // An empty entry for the company in OurInfoList stops the add with a message.
        if (ourInfoList.get(corpNo).isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("帐套 %s 不存在"), corpNo));
        // The editable query found empty is reused for the append, so the existence check and the
        // insert use one query.
        MysqlQuery query = openInfo(handle, kpiId);
        if (!query.eof())
            return new DataSet().setMessage(String.format(Lang.as("指标 %s 已存在"), kpiId));
        query.append();
        query.setValue("CorpNo_", corpNo);
        query.setValue("kpiId_", kpiId);
        query.setValue("kpiName_", headIn.getString("kpiName_"));
        query.setValue("remark_", headIn.getString("remark_"));
        query.setValue("version_", 1);
        query.post();
        return new DataSet().setOk();
    }

    @Description("下载指标")
    @DataValidate(value = "kpiId_", name = "指标id")
    public DataSet download(IHandle handle, DataRow headIn) {
        MysqlQuery query = openInfo(handle, headIn.getString("kpiId_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("指标 %s 不存在"), headIn.getString("kpiId_")));
        return query.disableStorage().setOk();
    }

    /** Saves the name and remark of the indicator, raising its version. */
    @Description("修改指标")
    @DataValidates({ @DataValidate(value = "kpiId_", name = "指标id"), @DataValidate(value = "kpiName_", name = "指标名称") })
    public DataSet modify(IHandle handle, DataRow headIn) {
        MysqlQuery query = openInfo(handle, headIn.getString("kpiId_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("指标 %s 不存在"), headIn.getString("kpiId_")));
        query.edit();
        query.setValue("kpiName_", headIn.getString("kpiName_"));
        query.setValue("remark_", headIn.getString("remark_"));
        // Each save raises the version by one; a stored version_ of 3 becomes 4.
        query.setValue("version_", query.getInt("version_") + 1);
        query.post();
        return new DataSet().setOk();
    }

    /** The fields of the indicator in their order. */
    @Description("指标字段列表")
    @DataValidate(value = "kpiId_", name = "指标id")
    public DataSet listField(IHandle handle, DataRow headIn) {
        BuildQuery builder = new BuildQuery(handle);
        builder.add("select * from %s", FIELD);
        builder.byField("CorpNo_", handle.getCorpNo());
        builder.byField("kpiId_", headIn.getString("kpiId_"));
        // Fields sort by it_, and fieldCode_ breaks ties between equal it_ values.
        builder.setOrderText("order by it_,fieldCode_");
        return builder.openReadonly().disableStorage().setOk();
    }

    /** The order a new field of the indicator takes: it_, one after its last field's (1 for the first). */
    @Description("查询字段最大次序")
    @DataValidate(value = "kpiId_", name = "指标id")
    public DataSet getFieldMaxIt(IHandle handle, DataRow headIn) {
        SqlQuery query = new SqlQuery(handle);
        // With fields at it_ 1, 2 and 5 the result is 6. With no fields max is null, ifnull turns
        // it into 0, and the result is 1.
        query.add("select ifnull(max(it_),0)+1 as it_ from %s where CorpNo_=? and kpiId_=?", FIELD);
        query.sql().addParam(handle.getCorpNo()).addParam(headIn.getString("kpiId_"));
        query.openReadonly();
        return query.disableStorage().setOk();
    }

    @Description("增加指标字段")
    @DataValidates({ @DataValidate(value = "kpiId_", name = "指标id"), @DataValidate(value = "fieldCode_", name = "字段代码"),
            @DataValidate(value = "fieldName_", name = "字段名称") })
    public DataSet appendField(IHandle handle, DataRow headIn) {
        String kpiId = headIn.getString("kpiId_");
        String fieldCode = headIn.getString("fieldCode_");
        // The indicator must exist for the handle's company before a field can be added to it.
        if (openInfo(handle, kpiId).eof())
            return new DataSet().setMessage(String.format(Lang.as("指标 %s 不存在"), kpiId));
        MysqlQuery query = openField(handle, kpiId, fieldCode);
        if (!query.eof())
            return new DataSet().setMessage(String.format(Lang.as("字段 %s 已存在"), fieldCode));
        query.append();
        query.setValue("CorpNo_", handle.getCorpNo());
        query.setValue("kpiId_", kpiId);
        query.setValue("fieldCode_", fieldCode);
        query.setValue("fieldName_", headIn.getString("fieldName_"));
        // it_ is stored as sent; getFieldMaxIt gives callers the value one past the current
        // maximum.
        query.setValue("it_", headIn.getInt("it_"));
        query.setValue("remark_", headIn.getString("remark_"));
        query.setValue("version_", 1);
        query.post();
        return new DataSet().setOk();
    }

    @Description("下载指标字段")
    @DataValidates({ @DataValidate(value = "kpiId_", name = "指标id"), @DataValidate(value = "fieldCode_", name = "字段代码") })
    public DataSet downloadField(IHandle handle, DataRow headIn) {
        MysqlQuery query = openField(handle, headIn.getString("kpiId_"), headIn.getString("fieldCode_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("字段 %s 不存在"), headIn.getString("fieldCode_")));
        return query.disableStorage().setOk();
    }

    /** Saves the title, order and remark of the field, raising its version. */
    @Description("修改指标字段")
    @DataValidates({ @DataValidate(value = "kpiId_", name = "指标id"), @DataValidate(value = "fieldCode_", name = "字段代码"),
            @DataValidate(value = "fieldName_", name = "字段名称") })
    public DataSet modifyField(IHandle handle, DataRow headIn) {
        MysqlQuery query = openField(handle, headIn.getString("kpiId_"), headIn.getString("fieldCode_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("字段 %s 不存在"), headIn.getString("fieldCode_")));
        query.edit();
        query.setValue("fieldName_", headIn.getString("fieldName_"));
        query.setValue("it_", headIn.getInt("it_"));
        query.setValue("remark_", headIn.getString("remark_"));
        query.setValue("version_", query.getInt("version_") + 1);
        query.post();
        return new DataSet().setOk();
    }

    @Description("删除指标字段")
    @DataValidates({ @DataValidate(value = "kpiId_", name = "指标id"), @DataValidate(value = "fieldCode_", name = "字段代码") })
    public DataSet deleteField(IHandle handle, DataRow headIn) {
        MysqlQuery query = openField(handle, headIn.getString("kpiId_"), headIn.getString("fieldCode_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("字段 %s 不存在"), headIn.getString("fieldCode_")));
        // Only the field definition row is removed; the shown code does not change s_kpi_data.
        query.delete();
        return new DataSet().setOk();
    }

    /**
     * The data of the indicator as its fields show it: the head holds each field's title under its
     * code, in the fields' order; each record the values of those codes.
     */
    @Description("预览指标数据")
    @DataValidate(value = "kpiId_", name = "指标id")
    public DataSet preview(IHandle handle, DataRow headIn) {
        String kpiId = headIn.getString("kpiId_");
        // Reuses listField with the same head, so the columns follow the it_ and fieldCode_ order
        // and the handle's company.
        DataSet fields = listField(handle, headIn);
        if (fields.eof())
            return new DataSet().setMessage(String.format(Lang.as("指标 %s 没有字段"), kpiId));
        DataSet dataOut = new DataSet();
        for (DataRow field : fields)
            dataOut.head().setValue(field.getString("fieldCode_"), field.getString("fieldName_"));

        SqlQuery query = new SqlQuery(handle);
        // Data rows come in UID_ order, filtered by company and indicator.
        query.add("select * from %s where CorpNo_=? and kpiId_=? order by UID_", DATA);
        query.sql().addParam(handle.getCorpNo()).addParam(kpiId);
        query.openReadonly();
        for (DataRow row : query) {
            dataOut.append();
            // Each record gets only the values of the defined field codes, so other columns of
            // s_kpi_data are left out of the result.
            for (DataRow field : fields) {
                String code = field.getString("fieldCode_");
                dataOut.setValue(code, row.getValue(code));
            }
        }
        return dataOut.setOk();
    }

    /**
     * Opened editable because append inserts into it and modify edits it; the lookup is by the
     * handle's company and kpiId_.
     */
    private MysqlQuery openInfo(IHandle handle, String kpiId) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", INFO);
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("kpiId_", kpiId).build();
        query.open();
        return query;
    }

    /**
     * Editable for appendField, modifyField and deleteField; the lookup is by company, indicator
     * and field code.
     */
    private MysqlQuery openField(IHandle handle, String kpiId, String fieldCode) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", FIELD);
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("kpiId_", kpiId).eq("fieldCode_", fieldCode).build();
        query.open();
        return query;
    }
}

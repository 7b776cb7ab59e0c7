/*
 * Serves search, read, add and change of the terms kept in s_doc_word, where each row is a name
 * and a description keyed by UID_. The search builds a filtered, ordered, read-only query.
 * Download and modify both fetch one row through open and return a message when no row has the
 * UID_. Append writes through the same editable query. Written rows record the handle's user code
 * and the current time as creator and/or updater.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiDocWord;

/**
 * 系统名词（s_doc_word）: the terms the system's documents use, each a name and its description.
 */
@Component
@Scope("prototype")
public class SvrDocWord implements ApiDocWord {

    /** Terms whose name or description holds SearchText_, at most MaxRecord_ of them. */
    @Override
    @Description("查询名词")
    public DataSet search(IHandle handle, DataRow headIn) {
        SqlQuery query = new SqlQuery(handle);
        query.add("select UID_,name_,desc_ from s_doc_word");
        if (headIn.hasValue("SearchText_")) {
            // Percent signs on both sides let like match anywhere, e.g. "tax" becomes "%tax%" and
            // finds "sales tax rate"; the same pattern is bound once for name_ and once for desc_.
            String text = "%" + headIn.getString("SearchText_") + "%";
            query.add("where name_ like ? or desc_ like ?");
            query.sql().addParam(text).addParam(text);
        }
        query.add("order by UID_");
        // A MaxRecord_ of zero, negative or absent leaves the query's own maximum in place.
        if (headIn.getInt("MaxRecord_") > 0)
            query.setMaximum(headIn.getInt("MaxRecord_"));
        query.openReadonly();
        DataSet dataOut = new DataSet();
        dataOut.appendDataSet(query);
        return dataOut.setState(1);
    }

    @Override
    @Description("名词详情")
    @DataValidate(value = "UID_", name = "名词ID")
    public DataSet download(IHandle handle, DataRow headIn) {
        SqlQuery query = open(handle, headIn.getInt("UID_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("名词 %s 不存在"), headIn.getString("UID_")));
        DataSet dataOut = new DataSet();
        dataOut.appendDataSet(query);
        // Moves to the single copied row, so a caller reading current() gets the term.
        dataOut.first();
        return dataOut.setState(1);
    }

    @Override
    @Description("增加名词")
    @DataValidate(value = "name_", name = "名词名称")
    public DataSet append(IHandle handle, DataRow headIn) {
        // An id of 0 is used only to get an editable query over s_doc_word; the new row is
        // appended to it whatever it found.
        SqlQuery query = open(handle, 0);
        query.append();
        query.setValue("name_", headIn.getString("name_"));
        query.setValue("desc_", headIn.getString("desc_"));
        query.setValue("create_user_", handle.getUserCode());
        query.setValue("create_time_", new Datetime());
        query.setValue("update_user_", handle.getUserCode());
        query.setValue("update_time_", new Datetime());
        query.post();
        DataSet dataOut = new DataSet();
        // UID_ is copied from the row after post, so the reply carries whatever UID_ the posted
        // row holds.
        dataOut.append().current().copyValues(query.current(), "UID_", "name_", "desc_");
        return dataOut.setState(1);
    }

    @Override
    @Description("修改名词")
    @DataValidates({
            @DataValidate(value = "UID_", name = "名词ID"),
            @DataValidate(value = "name_", name = "名词名称"),
            @DataValidate(value = "desc_", name = "名词描述")
    })
    public DataSet modify(IHandle handle, DataRow headIn) {
        // The validators require UID_, name_ and desc_, so both text fields are always
        // overwritten, never left as they were.
        SqlQuery query = open(handle, headIn.getInt("UID_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("名词 %s 不存在"), headIn.getString("UID_")));
        query.edit();
        query.setValue("name_", headIn.getString("name_"));
        query.setValue("desc_", headIn.getString("desc_"));
        query.setValue("update_user_", handle.getUserCode());
        query.setValue("update_time_", new Datetime());
        query.post();
        return new DataSet().setOk();
    }

    /**
     * Opened for editing rather than read-only because append and modify write through the
     * returned query; eof means no row has the id.
     */
    private SqlQuery open(IHandle handle, int uid) {
        SqlQuery query = new SqlQuery(handle);
        query.add("select * from s_doc_word where UID_=?");
        query.sql().addParam(uid);
        query.open();
        return query;
    }
}

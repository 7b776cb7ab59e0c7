package com.sytenix.menus.services;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiQuestionResponse;

/**
 * BDAI对话（s_question_response）: the users' questions with the replies BDAI gave, watched by the
 * customer service staff, whose online status is kept in s_ai_staff.
 */
@Component
@Scope("prototype")
public class SvrQuestionResponse implements ApiQuestionResponse {

    /** The dialogs, the newest first; the head tells whether the current user is online as staff. */
    @Override
    @Description("查询对话")
    public DataSet search(IHandle handle, DataSet dataIn) {
        // The current user's row in s_ai_staff. There is none for a user who never set a status.
        SqlQuery staff = new SqlQuery(handle);
        staff.add("select status_ from s_ai_staff where user_code_=?");
        staff.sql().addParam(handle.getUserCode());
        staff.openReadonly();

        SqlQuery query = new SqlQuery(handle);
        query.add("select UID_,corp_no_,user_code_,user_name_,question_,response_,create_time_");
        // Newest first. UID_ orders dialogs that share a create_time_.
        query.add("from s_question_response order by create_time_ desc,UID_ desc");
        query.openReadonly();
        DataSet dataOut = new DataSet();
        // is_online_ is true only when status_ is exactly "online". The literal comes first, so a
        // null status gives false.
        dataOut.head().setValue("is_online_", "online".equals(staff.getString("status_")));
        dataOut.appendDataSet(query);
        return dataOut.setState(1);
    }

    /** Each customer service staff member with status_ online or offline. */
    @Override
    @Description("客服在线情况")
    public DataSet searchStaffStatus(IHandle handle, DataSet dataIn) {
        SqlQuery query = new SqlQuery(handle);
        query.add("select user_code_,user_name_,status_ from s_ai_staff order by user_code_");
        query.openReadonly();
        DataSet dataOut = new DataSet();
        dataOut.appendDataSet(query);
        return dataOut.setState(1);
    }

    /**
     * Sets the current user's status_ as staff: online when online_ is true, else offline. A user not
     * listed yet gets a row.
     */
    @Override
    @Description("修改客服在线状态")
    public DataSet modifyStaffStatus(IHandle handle, DataSet dataIn) {
        SqlQuery query = new SqlQuery(handle);
        query.add("select * from s_ai_staff where user_code_=?");
        query.sql().addParam(handle.getUserCode());
        query.open();
        // A user's first status change adds their row, named from the session.
        if (query.eof()) {
            query.append();
            query.setValue("user_code_", handle.getUserCode());
            query.setValue("user_name_", handle.getSession().getUserName());
        } else
            query.edit();
        // Stored as the strings that search compares with, so the two must stay spelled alike.
        query.setValue("status_", dataIn.head().getBoolean("online_") ? "online" : "offline");
        query.post();
        return new DataSet().setState(1);
    }
}

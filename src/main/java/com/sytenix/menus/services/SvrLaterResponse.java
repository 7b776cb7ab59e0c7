package com.sytenix.menus.services;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.core.SqlText;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.AnswerEntity;
import site.diteng.common.admin.entity.QuestionEntity;
import site.diteng.common.admin.entity.UserMessageEntity;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.csp.api.ApiLaterResponse;

/**
 * 事后回复（s_later_response）: questions of users that BDAI could not answer at once, replied to
 * later with one of the answers of the question they were matched to.
 */
@Component
@Scope("prototype")
public class SvrLaterResponse implements ApiLaterResponse {
    @Autowired
    private OurInfoList ourInfoList;

    /** Every question waiting for or given a later reply, the newest first. */
    @Override
    @Description("查询事后回复")
    public DataSet search(IHandle handle, DataSet dataIn) {
        SqlQuery query = new SqlQuery(handle);
        // UID_ orders records created at the same time.
        query.add("select * from s_later_response order by create_time_ desc,UID_ desc");
        query.openReadonly();
        DataSet dataOut = new DataSet();
        for (var row : query) {
            dataOut.append().current().copyValues(row);
            // Adds the short name of the record's corp for display.
            dataOut.setValue("corp_name_", ourInfoList.getShortName(row.getString("corp_no_")));
        }
        return dataOut.setState(1);
    }

    /**
     * The record of the code in the head, with the text of the question it points to; as records,
     * the answers of that question. An unknown code gives an empty head.
     */
    @Override
    @Description("事后回复详情")
    @DataValidate(value = "code_", name = "事后回复代码")
    public DataSet download(IHandle handle, DataSet dataIn) {
        SqlQuery query = open(handle, dataIn.head().getString("code_"));
        DataSet dataOut = new DataSet();
        // An unknown code is not an error: the state is 1 and the head is empty.
        if (query.eof())
            return dataOut.setState(1);
        dataOut.head().copyValues(query.current());
        dataOut.head().setValue("corp_name_", ourInfoList.getShortName(query.getString("corp_no_")));
        // get() gives null when the question is gone; the head then has no question_ and there are
        // no answer records.
        QuestionEntity question = EntityOne.open(handle, QuestionEntity.class, query.getInt("question_id_")).get();
        if (question != null) {
            dataOut.head().setValue("question_", question.getQuestion_());
            SqlText sql = new SqlText("select * from s_answer where question_id_=? or UID_=?")
                    .addParam(question.getUID_())
                    .addParam(question.getAnswer_id_() == null ? 0 : question.getAnswer_id_());
            dataOut.appendDataSet(EntityMany.open(handle, AnswerEntity.class, sql).dataSet());
        }
        return dataOut.setState(1);
    }

    /**
     * Replies with the answer: records it and the time on the record, and sends its text to the
     * asker as a message in the asker's corp (to_corp_no_).
     */
    @Override
    @Description("事后回复")
    @DataValidates({
            @DataValidate(value = "code_", name = "事后回复代码"),
            @DataValidate(value = "answer_id_", name = "答案ID"),
            @DataValidate(value = "to_corp_no_", name = "提问者账套")
    })
    public DataSet laterAnswer(IHandle handle, DataSet dataIn) {
        var headIn = dataIn.head();
        SqlQuery query = open(handle, headIn.getString("code_"));
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("事后回复记录 %s 不存在"), headIn.getString("code_")));
        AnswerEntity answer = EntityOne.open(handle, AnswerEntity.class, headIn.getInt("answer_id_")).get();
        if (answer == null)
            return new DataSet().setMessage(String.format(Lang.as("答案 %s 不存在"), headIn.getString("answer_id_")));
        Datetime now = new Datetime();
        // The record is posted with the answer and time before the message is inserted.
        query.edit();
        query.setValue("answer_id_", answer.getUID_());
        query.setValue("response_time_", now);
        query.post();

        String asker = query.getString("asker_code_");
        String question = query.getString("user_question_");
        // A UID_ of 0 opens an empty set, used only to insert one message.
        EntityMany.open(handle, UserMessageEntity.class, where -> where.eq("UID_", 0)).insert(item -> {
            // The message goes to to_corp_no_ from the head, not to the record's corp_no_.
            item.setCorpNo_(headIn.getString("to_corp_no_"));
            item.setUserCode_(asker);
            item.setSubject_(Lang.as("事后回复"));
            item.setContent_(String.format(Lang.as("问题：%s\n回复：%s"), question, answer.getAnswer_()));
            // Status 0 for a new message; the same time as response_time_ is used as its date.
            item.setStatus_(0);
            item.setAppDate_(now);
        });
        return new DataSet().setOk();
    }

    /**
     * Opens with select *, so laterAnswer can edit and post the row found by code_.
     */
    private SqlQuery open(IHandle handle, String code) {
        SqlQuery query = new SqlQuery(handle);
        query.add("select * from s_later_response where code_=?");
        query.sql().addParam(code);
        query.open();
        return query;
    }
}

package com.sytenix.menus.services;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.mis.core.DataValidate;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiComments;

/**
 * 用户点评（s_answer_comments）: the users' thumbs up and down on the answers to a question.
 */
@Component
@Scope("prototype")
public class SvrComments implements ApiComments {

    /**
     * Each answer of the question with its weight and the count of thumbs up (upvote) and down
     * (downvote) the users gave it for this question: every answer added to the question when it
     * has several answers (multi_answer_), otherwise its one answer (answer_id_).
     */
    @Override
    @Description("统计用户点评")
    @DataValidate(value = "question_id_", name = "问题ID")
    public DataSet statisticsComments(IHandle handle, DataSet dataIn) {
        var headIn = dataIn.head();
        SqlQuery query = new SqlQuery(handle);
        query.add("select a.UID_,a.answer_,a.weight_,");
        // In MySQL a comparison yields 1 or 0, so each sum counts matching comments. An answer
        // with no comments sums null, which coalesce turns into 0.
        query.add("coalesce(sum(c.upvote_=1),0) as upvote,coalesce(sum(c.upvote_=0),0) as downvote");
        query.add("from s_answer a");
        // The question filter sits in the join, not the where, so answers without comments on this
        // question still list with zero counts.
        query.add("left join s_answer_comments c on c.answer_id_=a.UID_ and c.question_id_=?");
        // Parameters bind in text order: this one is the join's, the next the where's.
        query.sql().addParam(headIn.getInt("question_id_"));
        // With several answers, all answers added to the question are counted; otherwise only
        // answer_id_, whatever question it was added to.
        if (headIn.getBoolean("multi_answer_")) {
            query.add("where a.question_id_=?");
            query.sql().addParam(headIn.getInt("question_id_"));
        } else {
            query.add("where a.UID_=?");
            query.sql().addParam(headIn.getInt("answer_id_"));
        }
        query.add("group by a.UID_,a.answer_,a.weight_");
        query.add("order by a.UID_");
        query.openReadonly();
        DataSet dataOut = new DataSet();
        dataOut.appendDataSet(query);
        return dataOut.setState(1);
    }
}

/*
 * Serves question records (QuestionEntity) for the question and answer service, each either public
 * or kept to one company, and possibly the child of another question. search and
 * searchChildQuestion build filters for EntityMany and share toDataSet, which adds corp_name_ from
 * the account cache to each row. download returns one question in the head with its answers as
 * records. append inserts a new question in use, and modify rewrites an existing one. An unknown
 * UID_ gives a message DataSet instead of state 1.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlText;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.AnswerEntity;
import site.diteng.common.admin.entity.QuestionEntity;
import site.diteng.common.admin.services.cache.OurInfoList;

/**
 * BDAI问题（s_question）: the questions of the question and answer service, public or kept to one
 * company, with their child questions.
 */
@Component
@Scope("prototype")
public class SvrQuestion {
    /**
     * Used to resolve corp_no_ to a short company name for display.
     */
    @Autowired
    private OurInfoList ourInfoList;

    /**
     * Lists questions filtered by any of question_, question_type_, used_ and corp_no_, each
     * filter applying only when its field is set in the head.
     */
    @Description("查询问题")
    public DataSet search(IHandle handle, DataRow headIn) {
        EntityMany<QuestionEntity> items = EntityMany.open(handle, QuestionEntity.class, where -> {
            if (headIn.hasValue("question_"))
                where.like("question_", headIn.getString("question_"));
            if (headIn.hasValue("question_type_"))
                where.eq("question_type_", headIn.getInt("question_type_"));
            if (headIn.hasValue("used_"))
                where.eq("used_", headIn.getInt("used_"));
            if (headIn.hasValue("corp_no_"))
                where.eq("corp_no_", headIn.getString("corp_no_"));
        });
        return toDataSet(items).setState(1);
    }

    /**
     * Lists the direct children of one question, those whose parent_id_ equals the given ID; their
     * own children are not included.
     */
    @Description("查询子问题")
    @DataValidate(value = "parent_id_", name = "父级问题ID")
    public DataSet searchChildQuestion(IHandle handle, DataRow headIn) {
        EntityMany<QuestionEntity> items = EntityMany.open(handle, QuestionEntity.class,
                where -> where.eq("parent_id_", headIn.getInt("parent_id_")));
        return toDataSet(items).setState(1);
    }

    /** The question in the head; its answers (by question_id_ or the question's answer_id_) as records. */
    @Description("问题详情")
    @DataValidate(value = "UID_", name = "问题ID")
    public DataSet download(IHandle handle, DataRow headIn) {
        // get() yields null when no question has this UID_, which the next line turns into a
        // message.
        QuestionEntity question = EntityOne.open(handle, QuestionEntity.class, headIn.getInt("UID_")).get();
        if (question == null)
            return new DataSet().setMessage(String.format(Lang.as("问题 %s 不存在"), headIn.getString("UID_")));
        DataSet dataOut = new DataSet();
        dataOut.head().loadFromEntity(question);
        dataOut.head().setValue("corp_name_", ourInfoList.getShortName(question.getCorp_no_()));
        // Answers are collected two ways in one select: those whose question_id_ is this question,
        // and the one the question points to by answer_id_. For example, question 12 with
        // answer_id_ 30 lists every answer with question_id_ 12 plus answer 30, and an answer
        // meeting both conditions appears once. A null answer_id_ is sent as 0, so the parameter
        // is never null.
        SqlText sql = new SqlText("select * from s_answer where question_id_=? or UID_=?")
                .addParam(question.getUID_())
                .addParam(question.getAnswer_id_() == null ? 0 : question.getAnswer_id_());
        // The answers go into the records, while the question stays in the head.
        dataOut.appendDataSet(EntityMany.open(handle, AnswerEntity.class, sql).dataSet());
        return dataOut.setState(1);
    }

    /** Adds a question in use; a parent_id_ makes it a child, an answer_id_ links it to that answer. */
    @Description("增加问题")
    @DataValidates({
            @DataValidate(value = "question_", name = "问题"),
            @DataValidate(value = "corp_no_", name = "公司别")
    })
    public DataSet append(IHandle handle, DataRow headIn) {
        // UID_ 0 matches no record: the list is opened only to insert into it
        QuestionEntity entity = EntityMany.open(handle, QuestionEntity.class, where -> where.eq("UID_", 0))
                .insert(item -> {
                    // corp_no_ and question_ are required by the validations; question_type_ is
                    // read into the enum from its value in the head.
                    item.setCorp_no_(headIn.getString("corp_no_"));
                    item.setQuestion_type_(headIn.getEnum("question_type_", QuestionEntity.QuestionTypeEnum.class));
                    item.setQuestion_(headIn.getString("question_"));
                    item.setLowest_relevance_(headIn.getDouble("lowest_relevance_"));
                    // Without parent_id_ the question is top-level, and without answer_id_ it is
                    // linked to no answer.
                    if (headIn.hasValue("parent_id_"))
                        item.setParent_id_(headIn.getInt("parent_id_"));
                    if (headIn.hasValue("answer_id_"))
                        item.setAnswer_id_(headIn.getInt("answer_id_"));
                    // These three fields always start from fixed values, whatever the head holds:
                    // a single answer, weight 0, and in use.
                    item.setMulti_answer_(false);
                    item.setWeight_(0);
                    item.setUsed_(UsedEnum.使用中);
                });
        DataSet dataOut = new DataSet();
        // The inserted entity is returned as the only record.
        dataOut.append().current().loadFromEntity(entity);
        return dataOut.setState(1);
    }

    /** Changes the question's text, state and relevance; an answer_id_ makes that answer its answer. */
    @Description("修改问题")
    @DataValidates({
            @DataValidate(value = "UID_", name = "问题ID"),
            @DataValidate(value = "question_", name = "问题")
    })
    public DataSet modify(IHandle handle, DataRow headIn) {
        EntityOne<QuestionEntity> one = EntityOne.open(handle, QuestionEntity.class, headIn.getInt("UID_"));
        if (one.isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("问题 %s 不存在"), headIn.getString("UID_")));
        // question_, used_ and lowest_relevance_ are always written from the head. answer_id_ is
        // written only when present, so an existing answer link cannot be removed through this
        // method.
        one.update(item -> {
            item.setQuestion_(headIn.getString("question_"));
            item.setUsed_(headIn.getEnum("used_", UsedEnum.class));
            item.setLowest_relevance_(headIn.getDouble("lowest_relevance_"));
            if (headIn.hasValue("answer_id_"))
                item.setAnswer_id_(headIn.getInt("answer_id_"));
        });
        return new DataSet().setOk();
    }

    /** The questions with the short name of their company. */
    private DataSet toDataSet(EntityMany<QuestionEntity> items) {
        DataSet dataSet = new DataSet();
        for (QuestionEntity item : items) {
            // setValue below writes to the row just appended, because append makes it the current
            // row.
            dataSet.append().current().loadFromEntity(item);
            dataSet.setValue("corp_name_", ourInfoList.getShortName(item.getCorp_no_()));
        }
        return dataSet;
    }
}

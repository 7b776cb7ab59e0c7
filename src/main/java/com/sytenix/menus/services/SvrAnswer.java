/*
 * Serves the answers of the question and answer tables: a filtered search, one answer with its
 * questions, adding an answer and changing one. Search and download both add corp_name_, the short
 * name that the injected OurInfoList gives for the answer's corp_no_. Adding an answer to a
 * question also updates that question in s_question: it sets answer_id_ the first time and sets
 * multi_answer_ from the answer count. That update runs after the insert has given the answer its
 * UID_.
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
 * BDAI答案（s_answer）: the answers of the question and answer service, a text or a command to run.
 */
@Component
@Scope("prototype")
public class SvrAnswer {
    @Autowired
    private OurInfoList ourInfoList;

    @Description("查询答案")
    public DataSet search(IHandle handle, DataRow headIn) {
        // Each condition is added only when the head has a value for it; an empty head lists every
        // answer of every account set.
        EntityMany<AnswerEntity> items = EntityMany.open(handle, AnswerEntity.class, where -> {
            if (headIn.hasValue("answer_"))
                where.like("answer_", headIn.getString("answer_"));
            if (headIn.hasValue("answer_type_"))
                where.eq("answer_type_", headIn.getInt("answer_type_"));
            if (headIn.hasValue("command_class_"))
                where.eq("command_class_", headIn.getString("command_class_"));
            if (headIn.hasValue("used_"))
                where.eq("used_", headIn.getInt("used_"));
            if (headIn.hasValue("corp_no_"))
                where.eq("corp_no_", headIn.getString("corp_no_"));
        });
        DataSet dataSet = new DataSet();
        for (AnswerEntity item : items) {
            dataSet.append().current().loadFromEntity(item);
            // Lands on the row just appended, since that row is current.
            dataSet.setValue("corp_name_", ourInfoList.getShortName(item.getCorp_no_()));
        }
        return dataSet.setState(1);
    }

    /**
     * The answer in the head; as records, the questions it answers: those whose answer_id_ is this
     * answer and the question it was added to.
     */
    @Description("答案详情")
    @DataValidate(value = "UID_", name = "答案ID")
    public DataSet download(IHandle handle, DataRow headIn) {
        AnswerEntity answer = EntityOne.open(handle, AnswerEntity.class, headIn.getInt("UID_")).get();
        if (answer == null)
            return new DataSet().setMessage(String.format(Lang.as("答案 %s 不存在"), headIn.getString("UID_")));
        DataSet dataOut = new DataSet();
        dataOut.head().loadFromEntity(answer);
        dataOut.head().setValue("corp_name_", ourInfoList.getShortName(answer.getCorp_no_()));
        // A null question_id_ is passed as 0, so then only questions whose answer_id_ is this
        // answer are found. For example, answer 7 added to question 3 lists question 3 and every
        // question pointing at answer 7.
        SqlText sql = new SqlText("select * from s_question where answer_id_=? or UID_=?")
                .addParam(answer.getUID_())
                .addParam(answer.getQuestion_id_() == null ? 0 : answer.getQuestion_id_());
        dataOut.appendDataSet(EntityMany.open(handle, QuestionEntity.class, sql).dataSet());
        return dataOut.setState(1);
    }

    /**
     * Adds an answer in use. Added to a question (question_id_), it becomes that question's
     * answer_id_ when the question has none yet, and marks the question 一问多答 once it has more
     * than one answer.
     */
    @Description("增加答案")
    @DataValidate(value = "weight_", name = "权重")
    public DataSet append(IHandle handle, DataRow headIn) {
        // UID_ 0 matches no record: the list is opened only to insert into it
        AnswerEntity entity = EntityMany.open(handle, AnswerEntity.class, where -> where.eq("UID_", 0))
                .insert(item -> {
                    // The answer belongs to the caller's account set, not to a corp_no_ given in
                    // the head.
                    item.setCorp_no_(handle.getCorpNo());
                    if (headIn.hasValue("question_id_"))
                        item.setQuestion_id_(headIn.getInt("question_id_"));
                    item.setAnswer_(headIn.getString("answer_"));
                    item.setAnswer_type_(headIn.getEnum("answer_type_", AnswerEntity.AnswerTypeEnum.class));
                    item.setCommand_class_(headIn.getString("command_class_"));
                    item.setWeight_(headIn.getInt("weight_"));
                    // New answers always start in use; a used_ in the head is ignored here.
                    item.setUsed_(UsedEnum.使用中);
                });
        if (entity.getQuestion_id_() != null) {
            // Counted after the insert, so the count includes the new answer. The first answer of
            // a question gives 1 and leaves multi_answer_ false; a second gives 2 and sets it
            // true.
            int count = EntityMany.open(handle, AnswerEntity.class,
                    where -> where.eq("question_id_", entity.getQuestion_id_())).size();
            EntityOne.open(handle, QuestionEntity.class, entity.getQuestion_id_()).update(question -> {
                // An existing answer_id_ is kept, so the question's first answer stays its main
                // one.
                if (question.getAnswer_id_() == null)
                    question.setAnswer_id_(entity.getUID_());
                question.setMulti_answer_(count > 1);
            });
        }
        DataSet dataOut = new DataSet();
        dataOut.head().loadFromEntity(entity);
        return dataOut.setState(1);
    }

    @Description("修改答案")
    @DataValidates({
            @DataValidate(value = "UID_", name = "答案ID"),
            @DataValidate(value = "answer_", name = "参数"),
            @DataValidate(value = "weight_", name = "权重")
    })
    public DataSet modify(IHandle handle, DataRow headIn) {
        // UID_, answer_ and weight_ are required by the validations; used_ is not, yet it is
        // always written from the head.
        EntityOne<AnswerEntity> one = EntityOne.open(handle, AnswerEntity.class, headIn.getInt("UID_"));
        if (one.isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("答案 %s 不存在"), headIn.getString("UID_")));
        // Only answer_, weight_ and used_ change; the type, command class, question and account
        // set stay as stored.
        one.update(item -> {
            item.setAnswer_(headIn.getString("answer_"));
            item.setWeight_(headIn.getInt("weight_"));
            item.setUsed_(headIn.getEnum("used_", UsedEnum.class));
        });
        return new DataSet().setOk();
    }
}

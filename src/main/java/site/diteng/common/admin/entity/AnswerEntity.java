/*
 * Maps one row of s_answer, an answer linked to a question by question_id_, and fills its own
 * audit fields. The two hooks run when the row is posted. On insert, a creator and creation time
 * already set are kept. Both hooks overwrite the updater and update time every time, so callers
 * set only the content fields through the setters.
 */
package site.diteng.common.admin.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.UsedEnum;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.springframework.context.annotation.Description;

/**
 * An answer of the question and answer service: plain text, or a command run for the user.
 */
@Entity
@Table(name = "s_answer")
@EntityKey(fields = { "UID_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("问答答案表")
public class AnswerEntity extends CustomEntity {
    /** Kind of answer; stored as its ordinal. */
    public enum AnswerTypeEnum {
        /**
         * Stored by ordinal, so 通用 is 0 and 指令 is 1; inserting or reordering values would change
         * the meaning of rows already stored.
         */
        通用, 指令
    }

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String corp_no_;
    @Column(name = "问题编号")
    private Integer question_id_;
    @Column(name = "答案")
    private String answer_;
    @Column(name = "答案类型")
    private AnswerTypeEnum answer_type_;
    @Column(name = "指令类")
    private String command_class_;
    @Column(name = "权重")
    private Integer weight_;
    @Column(name = "使用状态")
    private UsedEnum used_;
    @Column(name = "创建人员")
    private String create_user_;
    @Column(name = "创建时间", columnDefinition = "datetime")
    private Datetime create_time_;
    @Column(name = "更新人员")
    private String update_user_;
    @Column(name = "更新时间", columnDefinition = "datetime")
    private Datetime update_time_;

    /** Fills the creator and updater with the current user and time when they are not set yet. */
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        // Creator and creation time are filled only when null, so a row inserted with its own
        // values keeps them.
        if (create_user_ == null)
            create_user_ = handle.getUserCode();
        if (create_time_ == null)
            create_time_ = new Datetime();
        // The updater is set without any check, so on a fresh insert with no creator given, both
        // pairs name the same user, though the two new Datetime values can differ slightly.
        update_user_ = handle.getUserCode();
        update_time_ = new Datetime();
    }

    /** Stamps the updater with the current user and time. */
    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        // Every update restamps the updater and time, even when no content changed; the creator
        // fields are left untouched.
        update_user_ = handle.getUserCode();
        update_time_ = new Datetime();
    }

    // Only the key, corp, question and answer text have getters here; type, command class, weight
    // and use state can be set through this class but not read back.
    public Integer getUID_() {
        return UID_;
    }

    public String getCorp_no_() {
        return corp_no_;
    }

    public void setCorp_no_(String corp_no_) {
        this.corp_no_ = corp_no_;
    }

    public Integer getQuestion_id_() {
        return question_id_;
    }

    public void setQuestion_id_(Integer question_id_) {
        this.question_id_ = question_id_;
    }

    public String getAnswer_() {
        return answer_;
    }

    public void setAnswer_(String answer_) {
        this.answer_ = answer_;
    }

    public void setAnswer_type_(AnswerTypeEnum answer_type_) {
        this.answer_type_ = answer_type_;
    }

    public void setCommand_class_(String command_class_) {
        this.command_class_ = command_class_;
    }

    public void setWeight_(Integer weight_) {
        this.weight_ = weight_;
    }

    public void setUsed_(UsedEnum used_) {
        this.used_ = used_;
    }
}

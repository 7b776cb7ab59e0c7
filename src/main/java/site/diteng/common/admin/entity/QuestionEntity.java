/*
 * Maps the s_question table, keyed by its generated UID_, with the owning company, a parent
 * question, the text, its visibility, an answer id, a flag for several answers, a lowest
 * relevance, a weight and a UsedEnum state. Callers build a row through the setters and read back
 * the id, company, text and answer id. The insert hook stamps the creator fields only when they
 * are empty and always stamps the updater. The update hook restamps the updater on each save.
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
 * A question of the question and answer service, public or kept to one company.
 */
@Entity
@Table(name = "s_question")
@EntityKey(fields = { "UID_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("问答问题表")
public class QuestionEntity extends CustomEntity {
    /** Who may see a question; stored as its ordinal. */
    public enum QuestionTypeEnum {
        /**
         * 公开 is stored as 0 and 私有 as 1, so any new constant must be appended to keep saved rows
         * meaning the same.
         */
        公开, 私有
    }

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String corp_no_;
    // Holds a parent question's id as a plain Integer; nothing here checks that such a row exists.
    @Column(name = "上级问题")
    private Integer parent_id_;
    @Column(name = "问题")
    private String question_;
    @Column(name = "问题类型")
    private QuestionTypeEnum question_type_;
    // Plain Integer id; this class neither loads nor checks the answer it refers to.
    @Column(name = "答案编号")
    private Integer answer_id_;
    @Column(name = "多个答案")
    private Boolean multi_answer_;
    // The lowest relevance and the weight are stored as given. This class applies neither of them
    // and sets no default, so they stay null unless a setter is called.
    @Column(name = "最低相关度")
    private Double lowest_relevance_;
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
        if (create_user_ == null)
            create_user_ = handle.getUserCode();
        if (create_time_ == null)
            create_time_ = new Datetime();
        update_user_ = handle.getUserCode();
        update_time_ = new Datetime();
    }

    /** Stamps the updater with the current user and time. */
    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        update_user_ = handle.getUserCode();
        update_time_ = new Datetime();
    }

    // UID_ has no setter, so its value comes only from generation or from a loaded row.
    public Integer getUID_() {
        return UID_;
    }

    public String getCorp_no_() {
        return corp_no_;
    }

    public void setCorp_no_(String corp_no_) {
        this.corp_no_ = corp_no_;
    }

    public void setParent_id_(Integer parent_id_) {
        this.parent_id_ = parent_id_;
    }

    public String getQuestion_() {
        return question_;
    }

    public void setQuestion_(String question_) {
        this.question_ = question_;
    }

    public void setQuestion_type_(QuestionTypeEnum question_type_) {
        this.question_type_ = question_type_;
    }

    public Integer getAnswer_id_() {
        return answer_id_;
    }

    public void setAnswer_id_(Integer answer_id_) {
        this.answer_id_ = answer_id_;
    }

    public void setMulti_answer_(Boolean multi_answer_) {
        this.multi_answer_ = multi_answer_;
    }

    public void setLowest_relevance_(Double lowest_relevance_) {
        this.lowest_relevance_ = lowest_relevance_;
    }

    public void setWeight_(Integer weight_) {
        this.weight_ = weight_;
    }

    public void setUsed_(UsedEnum used_) {
        this.used_ = used_;
    }
}

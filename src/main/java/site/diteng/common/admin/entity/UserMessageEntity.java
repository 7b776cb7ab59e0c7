/*
 * Maps one row of s_user_message, a message addressed to a user code within a company. The row
 * carries a subject, content, an integer status and a send time. The entity key is the generated
 * UID_ alone, so each message is its own record and the same user may hold any number of them.
 * Only setters are exposed, so the class is used here to write messages and not to read them back.
 */
package site.diteng.common.admin.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.springframework.context.annotation.Description;

/**
 * A message sent to a user; the users' unread messages are cached under this class.
 */
@Entity
@Table(name = "s_user_message")
@EntityKey(fields = { "UID_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("用户消息表")
public class UserMessageEntity extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String CorpNo_;
    @Column(name = "用户代码")
    private String UserCode_;
    @Column(name = "主题")
    private String Subject_;
    @Column(name = "内容")
    private String Content_;
    // Status_ is a raw Integer, and this class defines no meaning or range for its values.
    @Column(name = "状态")
    private Integer Status_;
    // The send time is stored as a datetime column. It holds only what setAppDate_ was given,
    // which can include null.
    @Column(name = "发送时间", columnDefinition = "datetime")
    private Datetime AppDate_;

    public void setCorpNo_(String CorpNo_) {
        this.CorpNo_ = CorpNo_;
    }

    public void setUserCode_(String UserCode_) {
        this.UserCode_ = UserCode_;
    }

    public void setSubject_(String Subject_) {
        this.Subject_ = Subject_;
    }

    public void setContent_(String Content_) {
        this.Content_ = Content_;
    }

    public void setStatus_(Integer Status_) {
        this.Status_ = Status_;
    }

    public void setAppDate_(Datetime AppDate_) {
        this.AppDate_ = AppDate_;
    }
}

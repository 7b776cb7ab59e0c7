/*
 * Maps s_doc_menu, the documents kept under a menu or module code, numbered by it_ within the
 * code. The insert and update hooks stamp the company, creator and updater from the handle. The
 * setters cover only the document's content and flags. Unlike the other entities here, the entity
 * key lists corp_no_ without corpNo = true.
 */
package site.diteng.common.menus.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.IHandle;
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
 * A document of a company about a menu or module (s_doc_menu), numbered per menu.
 */
@Entity
@Table(name = "s_doc_menu")
@EntityKey(fields = { "corp_no_", "code_", "it_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("菜单文档表")
public class DocMenuEntity extends CustomEntity {
    /** Status of a document; stored as its ordinal. */
    public enum DocMenuStatus {
        /**
         * status_ is an Integer, so callers pass the ordinal: 0 is in effect, 1 is draft and 2 is
         * void.
         */
        生效, 草稿, 作废
    }

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String corp_no_;
    @Column(name = "菜单或模组代码")
    private String code_;
    // it_ is the sequence number of a document within its code_ and is the third part of the
    // entity key.
    @Column(name = "序")
    private Integer it_;
    @Column(name = "文档标题")
    private String title_;
    @Column(name = "文档内容")
    private String content_;
    @Column(name = "目录排序")
    private Integer sort_;
    // status_ holds a DocMenuStatus ordinal as a plain Integer, so any number can be stored.
    @Column(name = "文档状态")
    private Integer status_;
    @Column(name = "允许公开")
    private Boolean allow_public_;
    // allow_public_ and public_ are separate flags: whether the document may be made public, and
    // whether it is.
    @Column(name = "公开文档")
    private Boolean public_;
    @Column(name = "创建人员")
    private String create_user_;
    @Column(name = "创建时间", columnDefinition = "datetime")
    private Datetime create_time_;
    @Column(name = "更新人员")
    private String update_user_;
    @Column(name = "更新时间", columnDefinition = "datetime")
    private Datetime update_time_;

    /** Fills the company (the handle's), creator and updater when they are not set yet. */
    @Override
    public void onInsertPost(IHandle handle) {
        // The parent hook runs first, before the fields are filled.
        super.onInsertPost(handle);
        // Values already set are kept, so a caller can insert with its own company, creator or
        // creation time.
        if (corp_no_ == null)
            corp_no_ = handle.getCorpNo();
        if (create_user_ == null)
            create_user_ = handle.getUserCode();
        if (create_time_ == null)
            create_time_ = new Datetime();
        // The updater is always overwritten, even on insert, so a new row starts with its creator
        // and updater as the same user.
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

    public void setCode_(String code_) {
        this.code_ = code_;
    }

    public void setIt_(Integer it_) {
        this.it_ = it_;
    }

    public void setTitle_(String title_) {
        this.title_ = title_;
    }

    public void setContent_(String content_) {
        this.content_ = content_;
    }

    public void setSort_(Integer sort_) {
        this.sort_ = sort_;
    }

    public void setStatus_(Integer status_) {
        this.status_ = status_;
    }

    public void setAllow_public_(Boolean allow_public_) {
        this.allow_public_ = allow_public_;
    }

    public void setPublic_(Boolean public_) {
        this.public_ = public_;
    }
}

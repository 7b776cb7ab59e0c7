package site.diteng.common.admin.entity;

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
 * An entry of one of a company's category lists, such as the energy types of vehicles. The
 * entries of a list carry the list's code as their parent code.
 */
@Entity
@Table(name = "s_category")
@EntityKey(fields = { "corp_no_", "parent_code_", "code_" }, corpNo = true)
@SqlServer(type = SqlServerType.Mysql)
@Description("通用分类表")
public class CategoryEntity extends CustomEntity {
    /** The category lists, each with the code its entries carry as parent code. */
    public enum CategoryType {
        /**
         * Entries of this list carry "1005" as their parent code; changing it detaches entries
         * already stored under it.
         */
        车辆能源类型("1005");

        private final String code;

        CategoryType(String code) {
            this.code = code;
        }

        /** The code of the list. */
        public String getCode() {
            return code;
        }
    }

    // UID_ is generated, but the entity key is corp_no_, parent_code_ and code_, so a code is
    // keyed within one list of one corp.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String corp_no_;
    @Column(name = "上级代码")
    private String parent_code_;
    @Column(name = "分类代码")
    private String code_;
    @Column(name = "分类名称")
    private String name_;
    // The display position of the entry within its list.
    @Column(name = "排序")
    private Integer it_;
    @Column(name = "停用")
    private Boolean disable_;
    @Column(name = "备注")
    private String remark_;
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
        // The parent's insert handling runs before the stamps are set.
        super.onInsertPost(handle);
        // A creator or time set beforehand is kept; only missing ones are filled.
        if (create_user_ == null)
            create_user_ = handle.getUserCode();
        if (create_time_ == null)
            create_time_ = new Datetime();
        // The updater is always overwritten at insert.
        update_user_ = handle.getUserCode();
        update_time_ = new Datetime();
    }

    /** Stamps the updater with the current user and time. */
    @Override
    public void onUpdatePost(IHandle handle) {
        // The creator fields are left untouched on update.
        super.onUpdatePost(handle);
        update_user_ = handle.getUserCode();
        update_time_ = new Datetime();
    }

    // The corp can be set but has no getter here, and neither has disable_ or remark_.
    public void setCorp_no_(String corp_no_) {
        this.corp_no_ = corp_no_;
    }

    public String getParent_code_() {
        return parent_code_;
    }

    public void setParent_code_(String parent_code_) {
        this.parent_code_ = parent_code_;
    }

    public String getCode_() {
        return code_;
    }

    public void setCode_(String code_) {
        this.code_ = code_;
    }

    public String getName_() {
        return name_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public Integer getIt_() {
        return it_;
    }

    public void setIt_(Integer it_) {
        this.it_ = it_;
    }

    public void setDisable_(Boolean disable_) {
        this.disable_ = disable_;
    }

    public void setRemark_(String remark_) {
        this.remark_ = remark_;
    }
}

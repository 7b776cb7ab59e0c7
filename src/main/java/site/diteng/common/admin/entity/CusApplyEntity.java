/*
 * Maps one row of t_cus_apply, keyed by the applying company and its customer code, with string
 * fields for the business licence and the access application form, an integer status and a company
 * number. The insert hook sets the creator fields only when they are empty but always overwrites
 * the updater fields, and the update hook overwrites the updater again. The creator therefore
 * stays as first written while the updater follows the last save. Callers fill the fields through
 * the setters before saving.
 */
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
 * A customer of a company that applies to be taken onto the platform, with its papers and status.
 */
@Entity
@Table(name = "t_cus_apply")
@EntityKey(fields = { "apply_corp_", "apply_cus_code_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("客户接入申请表")
public class CusApplyEntity extends CustomEntity {
    /** Status of an application; stored as its ordinal. */
    public enum CusApplyStatus {
        /**
         * The status column below is an Integer rather than this enum, so callers convert it
         * themselves, e.g. 审核通过 is stored as 2 and 拒绝申请 as 3.
         */
        草稿, 已提交, 审核通过, 拒绝申请
    }

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "申请方帐套")
    private String apply_corp_;
    @Column(name = "申请方客户代码")
    private String apply_cus_code_;
    @Column(name = "营业执照")
    private String cus_id_file_;
    @Column(name = "接入申请单")
    private String cus_contract_file_;
    // Holds an ordinal of CusApplyStatus, but nothing here checks the range, so an integer outside
    // 0 to 3 is stored as given.
    @Column(name = "申请状态")
    private Integer apply_status_;
    // Company number for 新增帐套; it has a setter but is not part of the entity key.
    @Column(name = "新增帐套")
    private String corp_no_;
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
        // A creator supplied by the caller is kept; only a null one is taken from the handle.
        if (create_user_ == null)
            create_user_ = handle.getUserCode();
        if (create_time_ == null)
            create_time_ = new Datetime();
        // Set unconditionally, so on insert the updater is the handle's user even if the caller
        // set another one.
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

    public void setApply_corp_(String apply_corp_) {
        this.apply_corp_ = apply_corp_;
    }

    public void setApply_cus_code_(String apply_cus_code_) {
        this.apply_cus_code_ = apply_cus_code_;
    }

    public void setCus_id_file_(String cus_id_file_) {
        this.cus_id_file_ = cus_id_file_;
    }

    public void setCus_contract_file_(String cus_contract_file_) {
        this.cus_contract_file_ = cus_contract_file_;
    }

    public void setApply_status_(Integer apply_status_) {
        this.apply_status_ = apply_status_;
    }

    public void setCorp_no_(String corp_no_) {
        this.corp_no_ = corp_no_;
    }
}

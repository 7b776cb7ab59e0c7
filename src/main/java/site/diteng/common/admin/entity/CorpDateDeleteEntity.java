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
 * A company's request to delete kinds of its data up to a date.
 */
@Entity
@Table(name = "s_corp_data_delete")
@EntityKey(fields = { "CorpNo_", "DeleteNo_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("帐套数据删除申请表")
public class CorpDateDeleteEntity extends CustomEntity {
    /** Status of a request; stored as its ordinal. */
    public enum DeleteStatusEnum {
        未删除, 已删除, 已作废
    }

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String CorpNo_;
    @Column(name = "申请单号")
    private String DeleteNo_;
    @Column(name = "删除截止日期", columnDefinition = "datetime")
    private Datetime TranDate_;
    @Column(name = "删除单据")
    private Boolean ChkTran_;
    @Column(name = "删除帐务")
    private Boolean ChkAC_;
    @Column(name = "删除客户")
    private Boolean ChkCus_;
    @Column(name = "删除厂商")
    private Boolean ChkSup_;
    @Column(name = "删除商品")
    private Boolean ChkPart_;
    @Column(name = "删除其它")
    private Boolean ChkOther_;
    @Column(name = "删除状态")
    private DeleteStatusEnum Status_;
    @Column(name = "更新人员")
    private String UpdateUser_;
    @Column(name = "更新时间", columnDefinition = "datetime")
    private Datetime UpdateDate_;
    @Column(name = "建档人员")
    private String AppUser_;
    @Column(name = "建档时间", columnDefinition = "datetime")
    private Datetime AppDate_;

    /** Fills the creator and updater with the current user and time when they are not set yet. */
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        if (AppUser_ == null)
            AppUser_ = handle.getUserCode();
        if (AppDate_ == null)
            AppDate_ = new Datetime();
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
    }

    /** Stamps the updater with the current user and time. */
    @Override
    public void onUpdatePost(IHandle handle) {
        super.onUpdatePost(handle);
        UpdateUser_ = handle.getUserCode();
        UpdateDate_ = new Datetime();
    }

    public Integer getUID_() {
        return UID_;
    }

    public void setUID_(Integer UID_) {
        this.UID_ = UID_;
    }

    public String getCorpNo_() {
        return CorpNo_;
    }

    public void setCorpNo_(String CorpNo_) {
        this.CorpNo_ = CorpNo_;
    }

    public String getDeleteNo_() {
        return DeleteNo_;
    }

    public void setDeleteNo_(String DeleteNo_) {
        this.DeleteNo_ = DeleteNo_;
    }

    public Datetime getTranDate_() {
        return TranDate_;
    }

    public void setTranDate_(Datetime TranDate_) {
        this.TranDate_ = TranDate_;
    }

    public Boolean getChkTran_() {
        return ChkTran_;
    }

    public void setChkTran_(Boolean ChkTran_) {
        this.ChkTran_ = ChkTran_;
    }

    public Boolean getChkAC_() {
        return ChkAC_;
    }

    public void setChkAC_(Boolean ChkAC_) {
        this.ChkAC_ = ChkAC_;
    }

    public Boolean getChkCus_() {
        return ChkCus_;
    }

    public void setChkCus_(Boolean ChkCus_) {
        this.ChkCus_ = ChkCus_;
    }

    public Boolean getChkSup_() {
        return ChkSup_;
    }

    public void setChkSup_(Boolean ChkSup_) {
        this.ChkSup_ = ChkSup_;
    }

    public Boolean getChkPart_() {
        return ChkPart_;
    }

    public void setChkPart_(Boolean ChkPart_) {
        this.ChkPart_ = ChkPart_;
    }

    public Boolean getChkOther_() {
        return ChkOther_;
    }

    public void setChkOther_(Boolean ChkOther_) {
        this.ChkOther_ = ChkOther_;
    }

    public DeleteStatusEnum getStatus_() {
        return Status_;
    }

    public void setStatus_(DeleteStatusEnum Status_) {
        this.Status_ = Status_;
    }

    public String getUpdateUser_() {
        return UpdateUser_;
    }

    public void setUpdateUser_(String UpdateUser_) {
        this.UpdateUser_ = UpdateUser_;
    }

    public Datetime getUpdateDate_() {
        return UpdateDate_;
    }

    public void setUpdateDate_(Datetime UpdateDate_) {
        this.UpdateDate_ = UpdateDate_;
    }

    public String getAppUser_() {
        return AppUser_;
    }

    public void setAppUser_(String AppUser_) {
        this.AppUser_ = AppUser_;
    }

    public Datetime getAppDate_() {
        return AppDate_;
    }

    public void setAppDate_(Datetime AppDate_) {
        this.AppDate_ = AppDate_;
    }
}

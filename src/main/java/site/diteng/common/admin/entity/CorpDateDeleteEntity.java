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
        /**
         * Stored by ordinal, so new states go at the end; moving one would change what stored rows
         * mean.
         */
        未删除, 已删除, 已作废
    }

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    // Together with DeleteNo_ this is the entity key; UID_ is only the generated row id.
    @Column(name = "帐套代码")
    private String CorpNo_;
    @Column(name = "申请单号")
    private String DeleteNo_;
    @Column(name = "删除截止日期", columnDefinition = "datetime")
    private Datetime TranDate_;
    // Each Chk flag picks one kind of data on its own; any mix may be set.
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
        // The base hook runs first, then the stamps are set.
        super.onInsertPost(handle);
        // A creator set by the caller is kept, while the updater below is always overwritten.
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
}

package site.diteng.common.accounting.entity;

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
 * A document waiting to be, or already, turned into an accounting voucher.
 */
@Entity
@Table(name = "ac_source_data")
@EntityKey(fields = { "corp_no_", "tb_no_" }, corpNo = true)
@SqlServer(type = SqlServerType.Mysql)
@Description("会计抛转来源表")
public class AcSourceDataEntity extends CustomEntity {
    /** Whether the document has been turned into a voucher; stored as its ordinal. */
    public enum StateEnum {
        /**
         * Stored by ordinal: reordering or inserting values changes the meaning of stored rows, so
         * add new ones only at the end.
         */
        未抛转, 已抛转
    }

    // The generated UID_ is not the entity key; the key is corp_no_ and tb_no_, one row per
    // document of a corp.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String corp_no_;
    @Column(name = "单据编号")
    private String tb_no_;
    @Column(name = "抛转状态")
    private StateEnum state_;
    // The voucher a turned document went into.
    @Column(name = "凭证单号")
    private String acc_no_;
}

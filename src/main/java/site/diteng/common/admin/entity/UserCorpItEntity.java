/*
 * Maps one row of s_user_corp_it, which stores an integer position, it_, for a company (corp_no_)
 * under a main account (user_id_). The entity key is the account and company pair, and UID_ is a
 * separate generated key. Callers set the account, and they both read and write the company and
 * its position.
 */
package site.diteng.common.admin.entity;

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
 * The position of a company in the list of companies a main account can enter.
 */
@Entity
@Table(name = "s_user_corp_it")
@EntityKey(fields = { "user_id_", "corp_no_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("主帐号帐套排序表")
public class UserCorpItEntity extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "主帐号")
    private String user_id_;
    @Column(name = "帐套代码")
    private String corp_no_;
    // it_ is a boxed Integer, so a row without a stored position gives null here. Sorting or
    // comparing on it without a null check would throw when it is unboxed.
    @Column(name = "排序")
    private Integer it_;

    public void setUser_id_(String user_id_) {
        this.user_id_ = user_id_;
    }

    public String getCorp_no_() {
        return corp_no_;
    }

    public void setCorp_no_(String corp_no_) {
        this.corp_no_ = corp_no_;
    }

    public Integer getIt_() {
        return it_;
    }

    public void setIt_(Integer it_) {
        this.it_ = it_;
    }
}

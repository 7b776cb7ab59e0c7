/*
 * Maps one row of s_user_accredit, which pairs a user code with an object code inside a company.
 * The entity key is the user code and object code pair, and UID_ is a separate generated primary
 * key. Callers can set the company, user and object codes, but only the object code can be read
 * back through this class.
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
 * A customer or other object that a user is in charge of.
 */
@Entity
@Table(name = "s_user_accredit")
@EntityKey(fields = { "UserCode_", "ObjCode_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("用户负责客户表")
public class UserAccreditEntity extends CustomEntity {
    // This is a generated surrogate key; the @EntityKey fields are UserCode_ and ObjCode_, not
    // this one.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String CorpNo_;
    @Column(name = "用户代码")
    private String UserCode_;
    @Column(name = "对象代码")
    private String ObjCode_;

    public void setCorpNo_(String CorpNo_) {
        this.CorpNo_ = CorpNo_;
    }

    public void setUserCode_(String UserCode_) {
        this.UserCode_ = UserCode_;
    }

    public String getObjCode_() {
        return ObjCode_;
    }

    public void setObjCode_(String ObjCode_) {
        this.ObjCode_ = ObjCode_;
    }
}

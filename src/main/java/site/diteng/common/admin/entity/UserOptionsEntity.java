/*
 * Maps one row of useroptions, which holds one option for one user code: the option's code, its
 * name and its value. The entity key is the user code and option code pair, and UID_ is a separate
 * generated key. Every value is kept as a string, whatever it means, so any parsing is left to the
 * caller.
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
 * The value of one option of a user.
 */
@Entity
@Table(name = "useroptions")
@EntityKey(fields = { "UserCode_", "Code_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("用户参数表")
public class UserOptionsEntity extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "用户代码")
    private String UserCode_;
    @Column(name = "参数代码")
    private String Code_;
    @Column(name = "参数名称")
    private String Name_;
    // Value_ is free text. The class does no conversion or validation on it, and a null passed to
    // setValue_ is kept as null.
    @Column(name = "参数值")
    private String Value_;

    public void setUserCode_(String UserCode_) {
        this.UserCode_ = UserCode_;
    }

    public String getCode_() {
        return Code_;
    }

    public void setCode_(String Code_) {
        this.Code_ = Code_;
    }

    public String getName_() {
        return Name_;
    }

    public void setName_(String Name_) {
        this.Name_ = Name_;
    }

    public String getValue_() {
        return Value_;
    }

    public void setValue_(String Value_) {
        this.Value_ = Value_;
    }
}

/*
 * Registers a service in the MySQL table s_service with its description and the permission code it
 * needs. The service code is the entity key, so there is one row per service. Only setters are
 * declared here.
 */
package site.diteng.common.menus.entity;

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
 * A service of the system, with its description and the permission it needs.
 */
@Entity
@Table(name = "s_service")
@EntityKey(fields = { "service_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("服务登记表")
public class ServiceEntity extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    // The code that identifies the service and keys the row.
    @Column(name = "服务代码")
    private String service_;
    @Column(name = "服务描述")
    private String desc_;
    // The permission a caller needs to use the service.
    @Column(name = "权限代码")
    private String proc_code_;

    public void setService_(String service_) {
        this.service_ = service_;
    }

    public void setDesc_(String desc_) {
        this.desc_ = desc_;
    }

    public void setProc_code_(String proc_code_) {
        this.proc_code_ = proc_code_;
    }
}

/*
 * Maps s_timeout_service, keyed by the generated UID_. Each row records the company, user, service
 * name, entry type, time taken, input parameters, host name, IP address and time of the record.
 * The class has no accessors and no insert hook, so it sets none of these fields itself,
 * CreateTime_ included.
 */
package site.diteng.common.admin.entity;

import cn.cerc.db.core.Datetime;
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
 * One call of a service or page that took too long (s_timeout_service).
 */
@Entity
@Table(name = "s_timeout_service")
@EntityKey(fields = { "UID_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("超时服务记录表")
public class TimeoutServiceEntity extends CustomEntity {
    /** Where the slow call came in; stored as its ordinal. */
    public enum LogType {
        /**
         * Svc is the only constant, so every stored entry type is 0.
         */
        Svc
    }

    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String CorpNo_;
    @Column(name = "用户代码")
    private String UserCode_;
    @Column(name = "服务名称")
    private String Name_;
    @Column(name = "入口类型")
    private LogType Type_;
    @Column(name = "耗时")
    private Integer Timer_;
    @Column(name = "传入参数")
    private String DataIn_;
    @Column(name = "主机名称")
    private String Hostname_;
    @Column(name = "IP地址")
    private String IP_;
    @Column(name = "记录时间", columnDefinition = "datetime")
    private Datetime CreateTime_;
}

/*
 * Maps s_menus, one row per menu code, with its name, form number, module, group, order, type,
 * permission code, status, hidden flag, data-element flag, price and remark. Most fields have a
 * getter and a setter; Module_, Element_ and Remark_ can only be read.
 */
package site.diteng.common.menus.entity;

import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.security.menu.MenuStatusEnum;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.springframework.context.annotation.Description;

/**
 * A menu of the system (s_menus). A menu with no module is itself a module; the menus of a module
 * name it in Module_.
 */
@Entity
@Table(name = "s_menus")
@EntityKey(fields = { "Code_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("系统菜单表")
public class MenuInfoEntity extends CustomEntity {
    // UID_ is generated by the database; the entity key is Code_ alone.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    // Code_ is the whole entity key, so menu codes are unique across the system.
    @Column(name = "菜单代码")
    private String Code_;
    @Column(name = "菜单名称")
    private String Name_;
    @Column(name = "菜单简称")
    private String ShortName_;
    // FormNo_ is a number kept apart from Code_.
    @Column(name = "菜单编号")
    private Integer FormNo_;
    // Module_ holds another menu's Code_ and has no setter.
    @Column(name = "所属模组")
    private String Module_;
    @Column(name = "菜单分组")
    private String Group_;
    // It_ holds the sort position and has no accessor.
    @Column(name = "排序")
    private Integer It_;
    @Column(name = "菜单类型")
    private MenuOrderType OrderType_;
    // ProcCode_ holds the permission code of the menu.
    @Column(name = "权限代码")
    private String ProcCode_;
    // Status_ is stored through MenuStatusEnum from the security menu package.
    @Column(name = "菜单状态")
    private MenuStatusEnum Status_;
    // Hide_ and Element_ are Boolean objects and may be null.
    @Column(name = "隐藏菜单")
    private Boolean Hide_;
    @Column(name = "数据元素")
    private Boolean Element_;
    // Price_ is a Double object, so it may be null when no price is set.
    @Column(name = "价格")
    private Double Price_;
    @Column(name = "备注")
    private String Remark_;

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

    public String getShortName_() {
        return ShortName_;
    }

    public void setShortName_(String ShortName_) {
        this.ShortName_ = ShortName_;
    }

    public Integer getFormNo_() {
        return FormNo_;
    }

    public void setFormNo_(Integer FormNo_) {
        this.FormNo_ = FormNo_;
    }

    // This getter has no matching setter, so the module cannot be set through the accessors.
    public String getModule_() {
        return Module_;
    }

    public String getGroup_() {
        return Group_;
    }

    public void setGroup_(String Group_) {
        this.Group_ = Group_;
    }

    public MenuOrderType getOrderType_() {
        return OrderType_;
    }

    public void setOrderType_(MenuOrderType OrderType_) {
        this.OrderType_ = OrderType_;
    }

    public String getProcCode_() {
        return ProcCode_;
    }

    public void setProcCode_(String ProcCode_) {
        this.ProcCode_ = ProcCode_;
    }

    public MenuStatusEnum getStatus_() {
        return Status_;
    }

    public void setStatus_(MenuStatusEnum Status_) {
        this.Status_ = Status_;
    }

    public Boolean getHide_() {
        return Hide_;
    }

    public void setHide_(Boolean Hide_) {
        this.Hide_ = Hide_;
    }

    public Boolean getElement_() {
        return Element_;
    }

    public Double getPrice_() {
        return Price_;
    }

    public void setPrice_(Double Price_) {
        this.Price_ = Price_;
    }

    public String getRemark_() {
        return Remark_;
    }
}

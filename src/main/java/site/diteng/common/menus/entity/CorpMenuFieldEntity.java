/*
 * Maps s_corp_menu_field, one row per field of a company's homemade menu. The entity key is
 * company, menu code and field code. The data type is stored through DataTypeEnum. Six Boolean
 * flags say on which views the field appears. The accessors expose the code, name, type and width
 * for reading and writing, while the display flags can only be read.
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
 * A field of a company's homemade menu: its data type, size, width and where it is shown.
 */
@Entity
@Table(name = "s_corp_menu_field")
@EntityKey(fields = { "CorpNo_", "MenuCode_", "FieldCode_" }, corpNo = true)
@SqlServer(type = SqlServerType.Mysql)
@Description("自制菜单栏位表")
public class CorpMenuFieldEntity extends CustomEntity {
    /** Data type of a field; stored as its ordinal. */
    public enum DataTypeEnum {
        /**
         * Ordinals 0 to 3 are text, number, date and time, so reordering these constants changes
         * the meaning of stored rows.
         */
        字符, 数字, 日期, 时间
    }

    // UID_ is generated by the database and is not in the entity key.
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String CorpNo_;
    // CorpNo_, MenuCode_ and FieldCode_ make up the entity key, so a field code repeats only
    // across menus or companies.
    @Column(name = "菜单代码")
    private String MenuCode_;
    @Column(name = "栏位代码")
    private String FieldCode_;
    @Column(name = "栏位名称")
    private String FieldName_;
    @Column(name = "数据类型")
    private DataTypeEnum DataType_;
    // DataSize_ is the stored data length, and Width_ is the display width. These are separate
    // values.
    @Column(name = "数据长度")
    private Integer DataSize_;
    @Column(name = "显示宽度")
    private Integer Width_;
    // It_ holds the sort position of the field within its menu.
    @Column(name = "排序")
    private Integer It_;
    // Show1_ to Show6_ cover, in order, the query, list, add, edit, detail and print views. Each
    // is a Boolean object, so it may be null.
    @Column(name = "查询显示")
    private Boolean Show1_;
    @Column(name = "列表显示")
    private Boolean Show2_;
    @Column(name = "新增显示")
    private Boolean Show3_;
    @Column(name = "修改显示")
    private Boolean Show4_;
    @Column(name = "详情显示")
    private Boolean Show5_;
    @Column(name = "打印显示")
    private Boolean Show6_;

    public String getFieldCode_() {
        return FieldCode_;
    }

    public void setFieldCode_(String FieldCode_) {
        this.FieldCode_ = FieldCode_;
    }

    public String getFieldName_() {
        return FieldName_;
    }

    public void setFieldName_(String FieldName_) {
        this.FieldName_ = FieldName_;
    }

    public DataTypeEnum getDataType_() {
        return DataType_;
    }

    public void setDataType_(DataTypeEnum DataType_) {
        this.DataType_ = DataType_;
    }

    public Integer getWidth_() {
        return Width_;
    }

    public void setWidth_(Integer Width_) {
        this.Width_ = Width_;
    }

    public Boolean getShow1_() {
        return Show1_;
    }

    public Boolean getShow2_() {
        return Show2_;
    }

    public Boolean getShow3_() {
        return Show3_;
    }

    public Boolean getShow4_() {
        return Show4_;
    }

    public Boolean getShow5_() {
        return Show5_;
    }

    public Boolean getShow6_() {
        return Show6_;
    }
}

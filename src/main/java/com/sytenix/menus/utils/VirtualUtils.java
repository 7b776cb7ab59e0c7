/*
 * Converts a CorpMenuFieldEntity's data type, display name, field code and width into UI
 * components for three layouts: form fields, grid columns and chunk rows. Each builder switches on
 * the entity's DataTypeEnum for number, string, date and datetime, and falls back to a string
 * component for any other value. The class keeps no state, so one Spring component instance can
 * serve every call.
 */
package com.sytenix.menus.utils;

import cn.cerc.db.core.DataSet;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.core.ISupplierBlock;
import cn.cerc.ui.ssr.form.ISupportField;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;

import org.springframework.stereotype.Component;

import site.diteng.common.menus.entity.CorpMenuFieldEntity;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;

/**
 * <p>用来创建虚拟字段/虚拟块</p>
 * <p>1) 虚拟字段/虚拟块支持 字符/数字/日期/时间 (DataTypeEnum)</p>
 * <p>2) 创建方式 {@code SsrFormStyleDefault#getString(String label, String field)}</p>
 * <p>3) 使用 {@code ISupportField.readonly(boolean readonly)} 实现是否是只读对象</p>
 */

@Component
public class VirtualUtils {

    public ISupportField buildFormBlock(CorpMenuFieldEntity entity) {
        // Fields built through this overload are editable.
        return buildFormBlock(entity, false);
    }

    public ISupportField buildFormBlock(CorpMenuFieldEntity entity, boolean readonly) {
        SsrFormStyleDefault style = new SsrFormStyleDefault();
        CorpMenuFieldEntity.DataTypeEnum type = entity.getDataType_();
        String name = entity.getFieldName_();
        String field = entity.getFieldCode_();
        // A null data type fails here, because a switch on a null enum reference throws
        // NullPointerException.
        switch (type) {
            case 数字 -> {
                return style.getNumber(name, field).readonly(readonly);
            }
            case 字符 -> {
                return style.getString(name, field).readonly(readonly);
            }
            case 日期 -> {
                return style.getDate(name, field).readonly(readonly);
            }
            case 时间 -> {
                return style.getDatetime(name, field).readonly(readonly);
            }
            default -> {
                return style.getString(name, field).readonly(readonly);
            }
        }
    }

    public ISupplierBlock buildGridBlock(CorpMenuFieldEntity entity) {
        SsrGridStyleDefault style = new SsrGridStyleDefault();
        CorpMenuFieldEntity.DataTypeEnum type = entity.getDataType_();
        String name = entity.getFieldName_();
        String field = entity.getFieldCode_();
        // The width is applied to every column type, including the fallback string column.
        int width = entity.getWidth_();
        switch (type) {
            case 数字 -> {
                return style.getNumber(name, field, width);
            }
            case 字符 -> {
                return style.getString(name, field, width);
            }
            case 日期 -> {
                // The date and datetime column getters take no width argument, so the width is set
                // afterwards through width(). Number and string columns take it directly.
                return style.getDate(name, field).width(width);
            }
            case 时间 -> {
                return style.getDatetime(name, field).width(width);
            }
            default -> {
                return style.getString(name, field, width);
            }
        }
    }

    public ISupplierBlock buildChunkBlock(CorpMenuFieldEntity entity, DataSet dataSet) {
        CorpMenuFieldEntity.DataTypeEnum type = entity.getDataType_();
        String name = entity.getFieldName_();
        String field = entity.getFieldCode_();
        switch (type) {
            case 数字 -> {
                return new SsrBlockStyleDefault().getRowNumber(name, field);
            }
            case 字符 -> {
                return new SsrBlockStyleDefault().getRowString(name, field);
            }
            case 日期 -> {
                // Date and datetime rows use a supplier that reads the field from dataSet when it
                // is called, not when the block is built. Date rows show the date part, and
                // datetime rows are formatted as yyyy-MM-dd HH:mm:ss.
                return new SsrChunkStyleCommon().getCustomRowString(name, field, () -> dataSet.getDatetime(field).getDate());
            }
            case 时间 -> {
                return new SsrChunkStyleCommon().getCustomRowString(name, field, () -> dataSet.getDatetime(field).format("yyyy-MM-dd HH:mm:ss"));
            }
            default -> {
                return new SsrBlockStyleDefault().getRowString(name, field);
            }
        }
    }
}

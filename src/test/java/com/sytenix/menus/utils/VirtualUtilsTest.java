/*
 * Checks that VirtualUtils turns a virtual field entity into form, grid and chunk blocks that show
 * a row's value according to the field's data type. Each block is rendered through its own
 * HtmlWriter, and the markup is searched for the expected fragments.
 */
package com.sytenix.menus.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.ssr.core.ISupplierBlock;

import org.junit.jupiter.api.Test;

import site.diteng.common.menus.entity.CorpMenuFieldEntity;
import site.diteng.common.menus.entity.CorpMenuFieldEntity.DataTypeEnum;

class VirtualUtilsTest {

    /**
     * Every field gets the code I4F, so every block reads the row column I4F; only the data type
     * changes between calls.
     */
    private static CorpMenuFieldEntity field(DataTypeEnum type) {
        CorpMenuFieldEntity entity = new CorpMenuFieldEntity();
        entity.setFieldCode_("I4F");
        entity.setFieldName_("虚拟栏位");
        entity.setDataType_(type);
        entity.setWidth_(4);
        return entity;
    }

    /**
     * Renders one block against one row with a new writer, so the output of one check never leaks
     * into the next.
     */
    private static String html(ISupplierBlock block, DataRow row) {
        HtmlWriter html = new HtmlWriter();
        block.output(html, row);
        return html.toString();
    }

    @Test
    void virtualFieldsShowTheRowsValueAsTheirDataTypeAsks() {
        VirtualUtils utils = new VirtualUtils();
        DataRow row = DataRow.of("I4F", "12");
        // The extra argument true is expected to make the input readonly; the one-argument
        // overload used next must not add readonly.
        assertTrue(html(utils.buildFormBlock(field(DataTypeEnum.数字), true), row).contains("name=\"I4F\" value=\"12\" readonly"));
        assertFalse(html(utils.buildFormBlock(field(DataTypeEnum.字符)), row).contains("readonly"));
        assertEquals("虚拟栏位", utils.buildGridBlock(field(DataTypeEnum.日期)).title());

        DataSet dataSet = new DataSet();
        // One Datetime value serves both chunk checks: the 时间 type must show the date and the
        // time, and the 日期 type only the date, so "03:04" must be absent.
        dataSet.append().setValue("I4F", new Datetime("2024-01-02 03:04:05"));
        assertTrue(html(utils.buildChunkBlock(field(DataTypeEnum.时间), dataSet), dataSet.current()).contains("2024-01-02 03:04:05"));
        String date = html(utils.buildChunkBlock(field(DataTypeEnum.日期), dataSet), dataSet.current());
        assertTrue(date.contains("2024-01-02") && !date.contains("03:04"), date);
    }
}

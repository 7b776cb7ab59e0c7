/*
 * Checks that an ExportXmlMenuItem built from a MenuInfoEntity writes to XML with Jackson and
 * reads back. Its menu's permission code I4p.exp is registered in s_sysproc, so the item carries
 * operators taken from that row. The mapper leaves out null properties and list wrappers; the test
 * asserts that hide false and price 0 do not appear. The last step shows that an unregistered
 * permission code gives no operators at all.
 */
package com.sytenix.menus.other.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.security.menu.MenuStatusEnum;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.sytenix.TestContext;
import com.sytenix.menus.other.xml.ExportXmlModule.ExportXmlMenuItem;

import org.junit.jupiter.api.Test;

import site.diteng.common.menus.entity.MenuInfoEntity;
import site.diteng.common.menus.entity.MenuOrderType;

class ExportXmlModuleTest {

    @Test
    void aMenuIsWrittenWithoutItsDefaultsAndWithTheRightsOfItsPermissionAndReadBack() throws Exception {
        TestContext.start();
        TestContext.exec("delete from s_sysproc where Code_ like 'I4%'");
        // Append_ 1, Modify_ 0 and Final_ 1 appear in the XML as the insert element and the update
        // and finish attributes.
        TestContext.exec("insert into s_sysproc (Code_,Append_,Modify_,Final_) values ('I4p.exp',1,0,1)");
        MenuInfoEntity entity = new MenuInfoEntity();
        entity.setFormNo_(7);
        entity.setCode_("I4FrmExp");
        entity.setName_("导出页");
        entity.setShortName_("导出");
        entity.setGroup_("日常操作");
        entity.setOrderType_(MenuOrderType.标准菜单);
        entity.setHide_(false);
        entity.setStatus_(MenuStatusEnum.开发中);
        entity.setPrice_(0d);
        entity.setProcCode_("I4p.exp");
        ExportXmlMenuItem item = new ExportXmlMenuItem(entity);

        XmlMapper mapper = XmlMapper.builder().defaultUseWrapper(false).serializationInclusion(JsonInclude.Include.NON_NULL).build();
        String xml = mapper.writeValueAsString(item);
        assertTrue(xml.contains("used=\"开发中\"") && xml.contains("shortName=\"导出\"") && xml.contains("<insert>1</insert>")
                && xml.contains("update=\"0\"") && xml.contains("finish=\"1\""), xml);
        assertFalse(xml.contains("hide=") || xml.contains("price="), xml);

        // After reading back, getId returns form number 7 and getKind the order type's name.
        ExportXmlMenuItem back = mapper.readValue(xml, ExportXmlMenuItem.class);
        assertEquals("I4FrmExp", back.getCode());
        assertEquals(7, back.getId());
        assertEquals("标准菜单", back.getKind());
        assertTrue(back.getOperators().getInsert());
        // The s_sysproc row has no design right, so it reads back false.
        assertFalse(back.getOperators().getDesign());
        // a permission that is not registered gives no operators
        entity.setProcCode_("I4p.none");
        assertNull(new ExportXmlMenuItem(entity).getOperators());
    }
}

/*
 * Checks the shipped menu catalogue: its modules in order, a sample menu's name, group and
 * permission, that every annotated page appears in its module with matching name and group, and
 * that menus.xml passes menus.xsd. TestContext.start runs before the page scan so the
 * application's registered forms are available.
 */
package com.sytenix.menus.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.mis.core.Application;
import cn.cerc.mis.security.Webform;

import com.sytenix.TestContext;
import com.sytenix.menus.other.xml.ExportXmlModule;
import com.sytenix.menus.other.xml.ExportXmlModule.ExportXmlMenuItem;

import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.Test;

class ProjectMenusXmlTest {

    @Test
    void theShippedMenusListTheThreeModulesWithEveryPageAndFitTheSchema() throws Exception {
        List<ExportXmlModule> modules = ProjectMenusXml.getModules();
        // The order matters: the modules must come back as listed in the catalogue.
        assertEquals(List.of("admin", "McMenus", "McPlatformRental"), modules.stream().map(ExportXmlModule::getCode).toList());
        assertEquals("运维管理", ProjectMenusXml.getModule("McMenus").orElseThrow().getName());
        ExportXmlMenuItem menu = ProjectMenusXml.getMenu("FrmAccountManage").orElseThrow();
        assertEquals("平台用户管理", menu.getName());
        assertEquals("日常操作", menu.getGroup());
        assertEquals("service.book.manage", menu.getPermission());

        // every page of the program is a menu of its module, named as the page names itself
        TestContext.start();
        // Each form is checked against the module named in its Webform annotation, and the form id
        // is passed as the failure message.
        Application.forms().forEach((formId, clazz) -> {
            Webform webform = clazz.getAnnotation(Webform.class);
            // Forms without the annotation are skipped, and so is a form whose id is its module's
            // own code, since it is the module rather than a menu of it.
            if (webform == null || webform.module().equalsIgnoreCase(formId))
                return;
            ExportXmlModule module = ProjectMenusXml.getModule(webform.module()).orElseThrow();
            assertTrue(module.getMenu().stream().anyMatch(item -> item.getCode().equals(formId)
                    && item.getName().equals(webform.name()) && item.getGroup().equals(webform.group().name())), formId);
        });

        ClassLoader loader = getClass().getClassLoader();
        // Both files are read from the test classpath, and any schema violation is thrown, which
        // fails the test.
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(new StreamSource(loader.getResource("menus.xsd").toString())).newValidator()
                .validate(new StreamSource(loader.getResource("menus.xml").toString()));
    }
}

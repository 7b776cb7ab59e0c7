/*
 * Loads menus.xml from the classpath once, when the class is initialised. It indexes the modules
 * by module code, and every module's menu items by menu code, in two static insertion-ordered maps
 * that the getters only read. A missing, unreadable, empty or unparsable file is logged rather
 * than thrown. Such a file leaves the maps empty or partly filled, so lookups return empty
 * Optionals instead of failing.
 */
package com.sytenix.menus.utils;

import cn.cerc.db.core.Utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.sytenix.menus.other.xml.ExportXmlModule;
import com.sytenix.menus.other.xml.ExportXmlModule.ExportXmlMenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectMenusXml {
    private static final Logger log = LoggerFactory.getLogger(ProjectMenusXml.class);
    /**
     * The LinkedHashMap keeps document order, so getModules lists modules as they appear in the
     * file. A later module with the same code replaces the value but keeps the first one's
     * position.
     */
    private static final Map<String, ExportXmlModule> modules = new LinkedHashMap<>();
    /**
     * Menu codes are indexed across all modules, so when two modules list the same menu code the
     * one read last wins.
     */
    private static final Map<String, ExportXmlMenuItem> menus = new LinkedHashMap<>();

    static {
        String xml = null;
        try (InputStream input = ProjectMenusXml.class.getClassLoader().getResourceAsStream("menus.xml")) {
            if (input == null) {
                log.warn("menus.xml 未获取到文件流");
            } else {
                xml = new String(input.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            log.error("读取 menus.xml 文件失败 {}", e.getMessage(), e);
        }
        if (Utils.isEmpty(xml)) {
            log.warn("menus.xml 文件内容为空");
        } else {
            try {
                // With wrappers off and single values accepted as arrays, repeated menu elements
                // bind to the menu list, and so does a lone one. Unknown elements are ignored
                // rather than failing the parse.
                XmlMapper mapper = XmlMapper.builder()
                        .defaultUseWrapper(false)
                        .serializationInclusion(JsonInclude.Include.NON_NULL)
                        .enable(MapperFeature.USE_STD_BEAN_NAMING)
                        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                        .enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
                        .build();
                JsonNode tree = mapper.readTree(xml);

                JsonNode moduleNode = tree.get("module");
                if (moduleNode == null) {
                    log.error("未读取到xml数据");
                } else {
                    // A file with one module element yields an object rather than an array.
                    // Wrapping it lets the same loop handle one module or many.
                    if (!moduleNode.isArray()) {
                        moduleNode = mapper.createArrayNode().add(moduleNode);
                    }
                    for (JsonNode node : moduleNode) {
                        // 新增一个新的模块，并覆盖缓存中的模块
                        ExportXmlModule module = mapper.convertValue(node, ExportXmlModule.class);
                        modules.put(module.getCode(), module);
                        // A module without menus is still registered but adds nothing to the menu
                        // index.
                        if (Utils.isEmpty(module.getMenu())) {
                            continue;
                        }

                        // 将模块中所有菜单按代码登记到菜单字典中
                        for (ExportXmlMenuItem menu : module.getMenu()) {
                            menus.put(menu.getCode(), menu);
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or conversion error stops loading, and entries put into the maps
                // before it remain.
                log.error("解析 menus.xml 失败 {}", e.getMessage(), e);
            }
        }
    }

    public static List<ExportXmlModule> getModules() {
        // Returns an immutable copy, so callers cannot change the index through it.
        return List.copyOf(modules.values());
    }

    public static Optional<ExportXmlModule> getModule(String code) {
        return Optional.ofNullable(modules.get(code));
    }

    public static Optional<ExportXmlMenuItem> getMenu(String code) {
        return Optional.ofNullable(menus.get(code));
    }
}

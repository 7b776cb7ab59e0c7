package site.diteng.common.menus.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for walking the nodes of an XSD document.
 */
public class XsdParser {

    /** The items of a node list, given its length and its item getter. */
    public static Stream<Node> stream(int length, IntFunction<Node> getter) {
        // Fits any list that offers only a length and an indexed getter, such as NodeList::item.
        return IntStream.range(0, length).mapToObj(getter);
    }

    /** The value of the node's name attribute, or null when it has none. */
    public static String attributeName(Node node) {
        // Only element nodes have an attribute map; text, comment and other nodes give null here.
        if (node.getAttributes() == null)
            return null;
        Node name = node.getAttributes().getNamedItem("name");
        return name == null ? null : name.getNodeValue();
    }

    /** The element children of the node, grouped by tag name in document order. */
    public static Map<String, List<Node>> childNodes(Node node) {
        Map<String, List<Node>> items = new LinkedHashMap<>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Text, comment and whitespace nodes are skipped; the LinkedHashMap keeps tag names in
            // first-seen order.
            if (child.getNodeType() == Node.ELEMENT_NODE)
                items.computeIfAbsent(child.getNodeName(), key -> new ArrayList<>()).add(child);
        }
        return items;
    }
}

// Stand-in for the framework's UI component: a tree of parts, each written as one HTML element
// (its root label) around its children.
package cn.cerc.ui.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UIComponent {
    private UIComponent owner;
    private final List<UIComponent> components = new ArrayList<>();
    private String rootLabel;
    private String id;
    private String cssClass;
    private String cssStyle;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private boolean visible = true;

    public UIComponent() {
    }

    public UIComponent(UIComponent owner) {
        setOwner(owner);
    }

    public UIComponent getOwner() {
        return owner;
    }

    public UIComponent setOwner(UIComponent owner) {
        if (this.owner != null)
            this.owner.components.remove(this);
        this.owner = owner;
        if (owner != null)
            owner.components.add(this);
        return this;
    }

    public List<UIComponent> getComponents() {
        return components;
    }

    public UIComponent addComponent(UIComponent child) {
        child.setOwner(this);
        return this;
    }

    /** Takes the child out of this component. */
    public UIComponent remove(UIComponent child) {
        if (components.remove(child))
            child.owner = null;
        return this;
    }

    public UIComponent setRootLabel(String rootLabel) {
        this.rootLabel = rootLabel;
        return this;
    }

    public String getId() {
        return id;
    }

    public UIComponent setId(String id) {
        this.id = id;
        return this;
    }

    public String getCssClass() {
        return cssClass;
    }

    public UIComponent setCssClass(String cssClass) {
        this.cssClass = cssClass;
        return this;
    }

    public String getCssStyle() {
        return cssStyle;
    }

    public UIComponent setCssStyle(String cssStyle) {
        this.cssStyle = cssStyle;
        return this;
    }

    public UIComponent setCssProperty(String key, Object value) {
        properties.put(key, value == null ? null : value.toString());
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public UIComponent setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** Writes the opening tag with id, class, style and the other properties. */
    protected void beginOutput(HtmlWriter html) {
        html.print("<" + rootLabel);
        if (id != null)
            html.print(" id=\"%s\"", HtmlWriter.escape(id));
        if (cssClass != null)
            html.print(" class=\"%s\"", HtmlWriter.escape(cssClass));
        if (cssStyle != null)
            html.print(" style=\"%s\"", HtmlWriter.escape(cssStyle));
        properties.forEach((k, v) -> {
            if (v == null)
                html.print(" " + k);
            else
                html.print(" %s=\"%s\"", k, HtmlWriter.escape(v));
        });
        html.print(">");
    }

    protected void endOutput(HtmlWriter html) {
        html.print("</" + rootLabel + ">");
    }

    public void output(HtmlWriter html) {
        if (!visible)
            return;
        if (rootLabel != null)
            beginOutput(html);
        for (UIComponent child : new ArrayList<>(components))
            child.output(html);
        if (rootLabel != null)
            endOutput(html);
    }

    public String toHtml() {
        HtmlWriter html = new HtmlWriter();
        output(html);
        return html.toString();
    }

    @Override
    public String toString() {
        return toHtml();
    }
}

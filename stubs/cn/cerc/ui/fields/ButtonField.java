// Stand-in for the framework's form button: a submit button posting its field name with its data
// as the value, so the form can tell which button was pressed.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class ButtonField extends UIComponent {
    private String name;
    private String field;
    private String data;
    private String type = "submit";
    private String onclick;
    private String cssClassPhone;

    public ButtonField(UIComponent owner, String name, String field) {
        this(owner, name, field, null);
    }

    public ButtonField(UIComponent owner, String name, String field, String data) {
        super(owner);
        this.name = name;
        this.field = field;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public ButtonField setName(String name) {
        this.name = name;
        return this;
    }

    public String getData() {
        return data;
    }

    public ButtonField setData(String data) {
        this.data = data;
        return this;
    }

    @Override
    public ButtonField setId(String id) {
        super.setId(id);
        return this;
    }

    public ButtonField setType(String type) {
        this.type = type;
        return this;
    }

    /** Script run on a click; the script itself is not shipped. */
    public ButtonField setOnclick(String onclick) {
        this.onclick = onclick;
        return this;
    }

    public ButtonField setCSSClass_phone(String cssClassPhone) {
        this.cssClassPhone = cssClassPhone;
        return this;
    }

    /** The request parameter the button posts: its field, or its id when it has no field. */
    public String getParamName() {
        return field != null ? field : getId();
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        html.print("<button type=\"%s\"", HtmlWriter.escape(type));
        if (getId() != null)
            html.print(" id=\"%s\"", HtmlWriter.escape(getId()));
        if (getParamName() != null)
            html.print(" name=\"%s\"", HtmlWriter.escape(getParamName()));
        if (data != null)
            html.print(" value=\"%s\"", HtmlWriter.escape(data));
        if (getCssClass() != null || cssClassPhone != null)
            html.print(" class=\"%s\"", HtmlWriter.escape(getCssClass() != null ? getCssClass() : cssClassPhone));
        if (getCssStyle() != null)
            html.print(" style=\"%s\"", HtmlWriter.escape(getCssStyle()));
        if (onclick != null)
            html.print(" onclick=\"%s\"", HtmlWriter.escape(onclick));
        html.print(">%s</button>", HtmlWriter.escape(name));
    }
}

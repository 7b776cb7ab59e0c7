// Stand-in for the framework's multi-line text field.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class TextAreaField extends AbstractField {
    private int rows;
    private int cols;
    private String role;

    public TextAreaField(UIComponent owner, String name, String field) {
        super(owner, name, field);
    }

    public TextAreaField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    public TextAreaField setRows(int rows) {
        this.rows = rows;
        return this;
    }

    public TextAreaField setCols(int cols) {
        this.cols = cols;
        return this;
    }

    public TextAreaField setRole(String role) {
        this.role = role;
        return this;
    }

    @Override
    protected void outputInput(HtmlWriter html) {
        html.print("<textarea id=\"%s\" name=\"%s\"", HtmlWriter.escape(getField()), HtmlWriter.escape(getField()));
        if (rows > 0)
            html.print(" rows=\"%d\"", rows);
        if (cols > 0)
            html.print(" cols=\"%d\"", cols);
        if (role != null)
            html.print(" role=\"%s\"", HtmlWriter.escape(role));
        outputAttributes(html);
        html.print(">%s</textarea>", HtmlWriter.escape(getString()));
    }
}

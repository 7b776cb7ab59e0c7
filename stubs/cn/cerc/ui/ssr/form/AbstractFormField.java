// Stand-in for the framework's base of form fields: a label and the inputs of the field, holding
// the form row's value, with the input attributes the page sets.
package cn.cerc.ui.ssr.form;

import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;

public abstract class AbstractFormField<T extends AbstractFormField<T>> implements ISupportField {
    private String title;
    private String field;
    private boolean readonly;
    private boolean required;
    private boolean autofocus;
    private String placeholder;
    private String pattern;
    private String dialog;
    private int display;
    private boolean fixed;

    protected AbstractFormField(String title, String field) {
        this.title = title == null ? "" : title;
        this.field = field;
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    @Override
    public String title() {
        return title;
    }

    /** Sets the caption of the field. */
    public T title(String title) {
        this.title = title;
        return self();
    }

    /** The code of the row's field the block edits. */
    public String field() {
        return field;
    }

    /** Sets the code of the row's field the block edits. */
    public T field(String field) {
        this.field = field;
        return self();
    }

    @Override
    public List<String> fields() {
        return field == null ? List.of() : List.of(field);
    }

    @Override
    public T readonly(boolean readonly) {
        this.readonly = readonly;
        return self();
    }

    public T required(boolean required) {
        this.required = required;
        return self();
    }

    public T autofocus(boolean autofocus) {
        this.autofocus = autofocus;
        return self();
    }

    public T placeholder(String placeholder) {
        this.placeholder = placeholder;
        return self();
    }

    /** The regular expression a typed value must match. */
    public T pattern(String pattern) {
        this.pattern = pattern;
        return self();
    }

    /** The name of the selection dialog the page's script opens for this field. */
    public T dialog(String dialog) {
        this.dialog = dialog;
        return self();
    }

    /** The ViewDisplay ordinal of the field, kept for the page's layout. */
    public T display(int display) {
        this.display = display;
        return self();
    }

    /** The field stays shown in the form, whatever the user's layout. */
    public T fixed(VuiForm form) {
        this.fixed = true;
        return self();
    }

    @Override
    public void output(HtmlWriter html, DataRow row) {
        html.print("<div");
        if (display != 0)
            html.print(" data-display=\"" + display + "\"");
        if (fixed)
            html.print(" data-fixed=\"true\"");
        html.print(">");
        if (!title.isEmpty())
            html.print("<label for=\"" + HtmlWriter.escape(field) + "\">" + HtmlWriter.escape(title) + "</label>");
        outputInputs(html, row);
        html.print("</div>");
    }

    /** Writes the inputs of the field. */
    protected abstract void outputInputs(HtmlWriter html, DataRow row);

    /** Writes a text input of the code given holding the value given, with the field's attributes. */
    protected void outputInput(HtmlWriter html, String type, String code, String value) {
        html.print("<input type=\"" + type + "\" id=\"" + HtmlWriter.escape(code) + "\" name=\""
                + HtmlWriter.escape(code) + "\" value=\"" + HtmlWriter.escape(value) + "\"");
        outputAttributes(html);
        html.print(">");
    }

    /** Writes readonly, required, placeholder, pattern, autofocus and the dialog as attributes. */
    protected void outputAttributes(HtmlWriter html) {
        if (readonly)
            html.print(" readonly");
        if (required)
            html.print(" required");
        if (placeholder != null)
            html.print(" placeholder=\"" + HtmlWriter.escape(placeholder) + "\"");
        if (pattern != null)
            html.print(" pattern=\"" + HtmlWriter.escape(pattern) + "\"");
        if (autofocus)
            html.print(" autofocus");
        if (dialog != null)
            html.print(" data-dialog=\"" + HtmlWriter.escape(dialog) + "\"");
    }

    protected boolean isReadonly() {
        return readonly;
    }
}

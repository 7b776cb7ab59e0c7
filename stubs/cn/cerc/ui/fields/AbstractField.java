// Stand-in for the framework's field: one value of a record, shown as a grid cell or as a labelled
// input of a form. Its text comes from the createText callback when set, else from the record.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.DataSource;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIUrl;

import java.util.function.BiConsumer;

public abstract class AbstractField extends UIComponent {
    private String name;
    private String field;
    private int width;
    private String shortName;
    private String align;
    private boolean readonly;
    private boolean hidden;
    private boolean required;
    private boolean showStar;
    private String placeholder;
    private String htmType = "text";
    private boolean autofocus;
    private UIComponent mark;
    private String value;
    private BiConsumer<DataRow, HtmlWriter> onGetText;
    private BiConsumer<DataRow, UIUrl> onBuildUrl;
    private boolean readonlySet;
    private String pattern;
    private String dialog;
    private String onclick;
    private int wordId;
    private ColumnEditor editor;

    public AbstractField(UIComponent owner, String name, String field, int width) {
        super(owner);
        this.name = name;
        this.field = field;
        this.width = width;
    }

    public AbstractField(UIComponent owner, String name, String field) {
        this(owner, name, field, 4);
    }

    public String getName() {
        return name;
    }

    public AbstractField setName(String name) {
        this.name = name;
        return this;
    }

    public String getField() {
        return field;
    }

    public AbstractField setField(String field) {
        this.field = field;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public AbstractField setWidth(int width) {
        this.width = width;
        return this;
    }

    public String getShortName() {
        return shortName != null ? shortName : name;
    }

    public AbstractField setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    public String getAlign() {
        return align;
    }

    public AbstractField setAlign(String align) {
        this.align = align;
        return this;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public AbstractField setReadonly(boolean readonly) {
        this.readonly = readonly;
        this.readonlySet = true;
        return this;
    }

    public AbstractField setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public boolean isRequired() {
        return required;
    }

    public AbstractField setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public AbstractField setShowStar(boolean showStar) {
        this.showStar = showStar;
        return this;
    }

    public AbstractField setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public String getValue() {
        return value;
    }

    /** The value shown when the field has no record to read from. */
    public AbstractField setValue(String value) {
        this.value = value;
        return this;
    }

    /** The pattern the browser checks the entered text against. */
    public AbstractField setPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    /** Names the script dialog that picks the value (with its arguments); the script is not shipped. */
    public AbstractField setDialog(String dialog, String... params) {
        this.dialog = params.length == 0 ? dialog : dialog + "," + String.join(",", params);
        return this;
    }

    /** Script run when the input is clicked; the script is not shipped. */
    public AbstractField setOnclick(String onclick) {
        this.onclick = onclick;
        return this;
    }

    /** The entry of the platform's word list that explains the field. */
    public AbstractField setWordId(int wordId) {
        this.wordId = wordId;
        return this;
    }

    /** The editor of the field's cells in a grid. */
    public ColumnEditor getEditor() {
        if (editor == null)
            editor = new ColumnEditor();
        return editor;
    }

    /** The type of the input, e.g. number. */
    public AbstractField setHtmType(String htmType) {
        this.htmType = htmType;
        return this;
    }

    public AbstractField setAutofocus(boolean autofocus) {
        this.autofocus = autofocus;
        return this;
    }

    /** A help note written under the field. */
    public AbstractField setMark(UIComponent mark) {
        this.mark = mark;
        return this;
    }

    /** Text of a cell written by the callback, for the record being shown. */
    public AbstractField createText(BiConsumer<DataRow, HtmlWriter> onGetText) {
        this.onGetText = onGetText;
        return this;
    }

    /** Makes the cell a link; the callback fills the address for the record being shown. */
    public AbstractField createUrl(BiConsumer<DataRow, UIUrl> onBuildUrl) {
        this.onBuildUrl = onBuildUrl;
        return this;
    }

    /** The record the field shows: the current record of the nearest owner holding records. */
    public DataRow current() {
        for (UIComponent item = getOwner(); item != null; item = item.getOwner()) {
            if (item instanceof DataSource source)
                return source.current();
        }
        return null;
    }

    /**
     * The stored value of the field in the current record, as text; the value set on the field when
     * there is no record or the record does not hold the field.
     */
    public String getString() {
        DataRow record = current();
        if (record == null || field == null || (value != null && !record.exists(field)))
            return value == null ? "" : value;
        return record.getString(field);
    }

    /**
     * The value of the named field when the current record holds it or it is this field
     * (getString("detail_")); otherwise the field's own value, with the argument as the default when
     * that is empty (getString("1")).
     */
    public String getString(String field) {
        DataRow record = current();
        if (record != null && (record.exists(field) || field.equals(this.field)))
            return record.getString(field);
        String result = getString();
        return result.isEmpty() ? field : result;
    }

    public int getInt() {
        DataRow record = current();
        return record == null ? 0 : record.getInt(field);
    }

    public double getDouble() {
        DataRow record = current();
        return record == null ? 0 : record.getDouble(field);
    }

    public boolean getBoolean() {
        DataRow record = current();
        return record == null ? false : record.getBoolean(field);
    }

    /** The HTML shown for the current record. */
    public String getText() {
        DataRow record = current();
        if (record == null)
            return HtmlWriter.escape(getString());
        if (onGetText != null) {
            HtmlWriter html = new HtmlWriter();
            onGetText.accept(record, html);
            return html.toString();
        }
        return getText(record);
    }

    /** The text of the stored value, used when no createText callback is set. */
    protected String getText(DataRow record) {
        return field == null ? "" : HtmlWriter.escape(record.getString(field));
    }

    /** The cell's link for the current record, or null when it has none. */
    public UIUrl getUrl() {
        DataRow record = current();
        if (onBuildUrl == null || record == null)
            return null;
        UIUrl url = new UIUrl();
        onBuildUrl.accept(record, url);
        return url.getUrl().isEmpty() ? null : url;
    }

    /** Writes the column title of the field in a grid's header row. */
    public void outputTitle(HtmlWriter html) {
        html.print(name == null ? "" : name);
    }

    /**
     * Writes the cell content: the text, as a link when createUrl gives an address; a field set
     * editable (setReadonly(false)) is an input holding the value.
     */
    public void outputCell(HtmlWriter html) {
        if (readonlySet && !readonly) {
            outputInput(html);
            return;
        }
        UIUrl url = getUrl();
        if (url != null) {
            if (url.getText() == null)
                url.setText(getText());
            url.output(html);
        } else
            html.print(getText());
    }

    /** Writes the field as a form item: its label, its input and its note. */
    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        if (hidden) {
            html.print("<input type=\"hidden\" name=\"%s\" value=\"%s\">", HtmlWriter.escape(field),
                    HtmlWriter.escape(getString()));
            return;
        }
        html.print("<div class=\"field\">");
        if (name != null && !name.isEmpty())
            html.print("<label for=\"%s\">%s%s</label> ", HtmlWriter.escape(field), name, showStar ? "*" : "");
        if (readonly && onGetText != null) {
            // a read-only item with a text of its own shows that text; its value goes back unchanged
            html.print("<span id=\"%s\">%s</span><input type=\"hidden\" name=\"%s\" value=\"%s\">",
                    HtmlWriter.escape(field), getText(), HtmlWriter.escape(field), HtmlWriter.escape(getString()));
        } else
            outputInput(html);
        if (mark != null) {
            html.print("<div class=\"mark\">");
            mark.output(html);
            html.print("</div>");
        }
        html.print("</div>");
    }

    /** Writes the input of the field, named by the field code and holding its value. */
    protected void outputInput(HtmlWriter html) {
        html.print("<input type=\"%s\" id=\"%s\" name=\"%s\" value=\"%s\"", inputType(), HtmlWriter.escape(field),
                HtmlWriter.escape(field), HtmlWriter.escape(getString()));
        outputAttributes(html);
        html.print(">");
    }

    protected String inputType() {
        return htmType;
    }

    protected void outputAttributes(HtmlWriter html) {
        if (placeholder != null)
            html.print(" placeholder=\"%s\"", HtmlWriter.escape(placeholder));
        if (readonly)
            html.print(" readonly");
        if (required)
            html.print(" required");
        if (autofocus)
            html.print(" autofocus");
        if (pattern != null)
            html.print(" pattern=\"%s\"", HtmlWriter.escape(pattern));
        if (dialog != null)
            html.print(" data-dialog=\"%s\"", HtmlWriter.escape(dialog));
        if (onclick != null)
            html.print(" onclick=\"%s\"", HtmlWriter.escape(onclick));
        if (wordId > 0)
            html.print(" data-word=\"%d\"", wordId);
        if (editor != null && editor.getOnUpdate() != null)
            html.print(" onchange=\"%s\"", HtmlWriter.escape(editor.getOnUpdate()));
    }
}

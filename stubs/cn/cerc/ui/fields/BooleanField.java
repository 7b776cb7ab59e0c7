// Stand-in for the framework's yes/no field: a checkbox in a form, its true or false text in a grid.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Lang;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.function.Supplier;

public class BooleanField extends AbstractField {
    private String trueText = Lang.as("是");
    private String falseText = Lang.as("否");
    private boolean allowCheckedAll;
    private Supplier<String> customValue;

    public BooleanField(UIComponent owner, String name, String field) {
        super(owner, name, field);
    }

    public BooleanField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    public BooleanField setTrueText(String trueText) {
        this.trueText = trueText;
        return this;
    }

    public BooleanField setFalseText(String falseText) {
        this.falseText = falseText;
        return this;
    }

    public BooleanField setBooleanText(String trueText, String falseText) {
        this.trueText = trueText;
        this.falseText = falseText;
        return this;
    }

    /** Adds a box to the column title that checks or clears the column's checkboxes. */
    public BooleanField allowCheckedAll(boolean allowCheckedAll) {
        this.allowCheckedAll = allowCheckedAll;
        return this;
    }

    /** The value the checkbox posts, for the record being shown. */
    public BooleanField setCustomValue(Supplier<String> customValue) {
        this.customValue = customValue;
        return this;
    }

    @Override
    public void outputTitle(HtmlWriter html) {
        if (allowCheckedAll)
            html.print("<input type=\"checkbox\" onclick=\"document.getElementsByName('%s')"
                    + ".forEach(function(e){e.checked=this.checked;}, this)\"> ", HtmlWriter.escape(getField()));
        super.outputTitle(html);
    }

    @Override
    protected String getText(DataRow record) {
        return HtmlWriter.escape(record.getBoolean(getField()) ? trueText : falseText);
    }

    @Override
    protected void outputInput(HtmlWriter html) {
        DataRow record = current();
        boolean checked = record != null && record.getBoolean(getField());
        String value = customValue != null ? customValue.get() : "1";
        html.print("<input type=\"checkbox\" name=\"%s\" value=\"%s\"%s", HtmlWriter.escape(getField()),
                HtmlWriter.escape(value), checked ? " checked" : "");
        if (isReadonly())
            html.print(" disabled");
        html.print(">");
    }
}

// Stand-in for the framework's code-and-name field: an input of the code with the name shown beside
// it; a script dialog (named, not shipped) picks the code.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class CodeNameField extends AbstractField {
    private String nameField;

    public CodeNameField(UIComponent owner, String name, String field) {
        super(owner, name, field);
    }

    public CodeNameField setNameField(String nameField) {
        this.nameField = nameField;
        return this;
    }

    /** The name when the record has one, else the code. */
    @Override
    protected String getText(DataRow record) {
        if (nameField != null && record.hasValue(nameField))
            return HtmlWriter.escape(record.getString(nameField));
        return super.getText(record);
    }

    @Override
    protected void outputInput(HtmlWriter html) {
        super.outputInput(html);
        DataRow record = current();
        if (nameField != null && record != null)
            html.print(" <span>%s</span>", HtmlWriter.escape(record.getString(nameField)));
    }
}

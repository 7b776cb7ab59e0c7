package site.diteng.common.my.forms.ui;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;

/**
 * A user field: the user's code is stored, the user's name (from its own field of the record) is
 * shown.
 */
public class UserField extends AbstractField {
    private final String nameField;

    public UserField(UIComponent owner, String name, String codeField, String nameField) {
        super(owner, name, codeField);
        this.nameField = nameField;
    }

    /** The user's name, or the code when the record has no name for it. */
    @Override
    protected String getText(DataRow record) {
        // A record that carries only the code shows the code instead of the name.
        if (record.hasValue(nameField))
            return HtmlWriter.escape(record.getString(nameField));
        return super.getText(record);
    }

    @Override
    protected void outputInput(HtmlWriter html) {
        super.outputInput(html);
        // The name goes in a span, not a form field, so only the code in the input is posted.
        DataRow record = current();
        if (record != null && record.hasValue(nameField))
            html.print(" <span>%s</span>", HtmlWriter.escape(record.getString(nameField)));
    }
}

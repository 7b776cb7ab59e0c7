package site.diteng.common.my.forms.ui;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;

/**
 * The bill number column of a bill list. The field holding the bill's status is named with it;
 * pages write the cell themselves (createText), linking the number and marking the status.
 */
public class TBNoFieldNew extends AbstractField {
    private final String statusField;

    public TBNoFieldNew(UIComponent owner, String name, String field, String statusField) {
        super(owner, name, field);
        this.statusField = statusField;
    }

    @Override
    protected String getText(DataRow record) {
        // Only the escaped number is written; pages that write the cell themselves add the link
        // and status mark.
        return HtmlWriter.escape(record.getString(getField()));
    }
}

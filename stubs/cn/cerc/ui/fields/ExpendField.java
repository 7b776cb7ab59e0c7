// Stand-in for the framework's "more" column of a grid: its cell names the extra row that the
// grid writes under each record with the fields of its expender.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class ExpendField extends AbstractField {

    public ExpendField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    @Override
    protected String getText(DataRow record) {
        return HtmlWriter.escape(getName());
    }
}

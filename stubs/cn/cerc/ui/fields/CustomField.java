// Stand-in for the framework's field without a stored value: its cell is written by createText.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.UIComponent;

public class CustomField extends AbstractField {

    public CustomField(UIComponent owner, String name, int width) {
        super(owner, name, null, width);
    }

    @Override
    protected String getText(DataRow record) {
        return "";
    }
}

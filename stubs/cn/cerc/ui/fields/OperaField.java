// Stand-in for the framework's operation column: a link (from createUrl) with a fixed caption.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Lang;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class OperaField extends AbstractField {
    public OperaField(UIComponent owner) {
        this(owner, Lang.as("操作"), 3);
    }

    public OperaField(UIComponent owner, String name, int width) {
        super(owner, name, "_opera_", width);
        setAlign("center");
        setValue(Lang.as("内容"));
    }

    /** The caption of the link. */
    @Override
    public OperaField setValue(String value) {
        super.setValue(value);
        return this;
    }

    @Override
    protected String getText(DataRow record) {
        return HtmlWriter.escape(getValue());
    }
}

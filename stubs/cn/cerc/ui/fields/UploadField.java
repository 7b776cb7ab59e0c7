// Stand-in for the framework's file field: a file input named by the upload slot (file1, ...).
package cn.cerc.ui.fields;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UploadField extends AbstractField {

    public UploadField(UIComponent owner, String name, Enum<?> file) {
        super(owner, name, file.name());
    }

    @Override
    protected void outputInput(HtmlWriter html) {
        html.print("<input type=\"file\" id=\"%s\" name=\"%s\">", HtmlWriter.escape(getField()),
                HtmlWriter.escape(getField()));
    }
}

// Stand-in for the framework's form: a <form> posting to /forms/<action> whose fields show and read
// the values of its row; values can be kept across requests in the user's buffer.
package cn.cerc.ui.ssr.form;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import jakarta.servlet.http.HttpServletRequest;

public class VuiForm extends UIComponent {
    private final List<ISupportField> blocks = new ArrayList<>();
    private DataRow dataRow = new DataRow();
    private MemoryBuffer buffer;
    private String action;
    private String templateId;
    private boolean strict = true;

    public VuiForm(UIComponent owner) {
        super(owner);
        setRootLabel("form");
        int count = 0;
        if (owner != null)
            for (UIComponent item : owner.getComponents())
                if (item instanceof VuiForm)
                    count++;
        setId("form" + Math.max(count, 1));
    }

    /** The buffer that keeps the submitted values for the next requests of this form. */
    public VuiForm buffer(MemoryBuffer buffer) {
        this.buffer = buffer;
        return this;
    }

    /** The page the form posts to, FormId or FormId.funcId. */
    public VuiForm action(String action) {
        this.action = action;
        return this;
    }

    public VuiForm dataRow(DataRow dataRow) {
        this.dataRow = dataRow;
        return this;
    }

    public DataRow dataRow() {
        return dataRow;
    }

    /** Whether the template must hold every field; recorded. */
    public VuiForm strict(boolean strict) {
        this.strict = strict;
        return this;
    }

    /** The id of the layout the user can change; recorded and written as data-template. */
    public VuiForm templateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    public SsrFormStyleDefault defaultStyle() {
        return new SsrFormStyleDefault();
    }

    public <T extends ISupportField> T addBlock(T block) {
        blocks.add(block);
        return block;
    }

    /** Would apply the user's saved layout of the template; the stand-in keeps the page's layout. */
    public VuiForm loadConfig(IForm form) {
        return this;
    }

    /**
     * Copies the request's values of the form's fields into the row. The form counts as submitted
     * when the request carries any of the names given; then the values are kept in the buffer.
     * When it was not submitted, fields the request does not carry take the buffer's value.
     */
    public boolean readAll(HttpServletRequest request, String... submitNames) {
        boolean submitted = false;
        for (String name : submitNames)
            if (request.getParameter(name) != null)
                submitted = true;
        for (ISupportField block : blocks) {
            for (String code : block.fields()) {
                String value = request.getParameter(code);
                if (value != null) {
                    dataRow.setValue(code, value);
                    if (submitted && buffer != null)
                        buffer.setValue(code, value);
                } else if (!submitted && buffer != null && buffer.getValue(code) != null)
                    dataRow.setValue(code, buffer.getString(code));
            }
        }
        return submitted;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        html.print("<form method=\"post\"");
        if (action != null)
            html.print(" action=\"/forms/" + HtmlWriter.escape(action) + "\"");
        if (getId() != null)
            html.print(" id=\"" + HtmlWriter.escape(getId()) + "\"");
        if (templateId != null)
            html.print(" data-template=\"" + HtmlWriter.escape(templateId) + "\"");
        html.print(">");
        for (ISupportField block : blocks)
            block.output(html, dataRow);
        for (UIComponent child : new ArrayList<>(getComponents()))
            child.output(html);
        html.print("</form>");
    }
}

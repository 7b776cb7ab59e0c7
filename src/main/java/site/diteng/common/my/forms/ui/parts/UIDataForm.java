package site.diteng.common.my.forms.ui.parts;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.DataSource;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIText;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;

import site.diteng.common.my.forms.ui.UICustomPage;

/**
 * A form editing one record: each field shows a label and an input named by its code holding the
 * record's value, followed by the form's buttons. readAll copies the submitted values back into the
 * record; with a buffer, values are kept between visits and restored when nothing is submitted.
 */
public abstract class UIDataForm extends UIForm implements DataSource {
    /**
     * Starts with an empty record, so a form can be read without setRecord; after setRecord,
     * values read go into the new record.
     */
    private DataRow record = new DataRow();
    private MemoryBuffer buffer;
    private final UIComponent buttons;

    public UIDataForm(UIComponent owner) {
        super(owner);
        // Made a child at once so buttons can be added before any field; output reattaches it so
        // it comes last.
        this.buttons = new UIComponent(this).setRootLabel("div").setCssClass("buttons");
        UICustomPage page = UICustomPage.of(this);
        // Each form on a page takes the page's next form id; outside a UICustomPage the id is
        // form1.
        setId(page != null ? page.nextFormId() : "form1");
    }

    @Override
    public DataRow current() {
        return record;
    }

    public UIDataForm setRecord(DataRow record) {
        this.record = record;
        return this;
    }

    public MemoryBuffer getBuffer() {
        return buffer;
    }

    public UIDataForm setBuffer(MemoryBuffer buffer) {
        this.buffer = buffer;
        return this;
    }

    /** The holder of the form's buttons, written after the fields. */
    public UIComponent getButtons() {
        return buttons;
    }

    /**
     * Same as setCssClass under another spelling.
     */
    public void setCSSClass(String cssClass) {
        setCssClass(cssClass);
    }

    /** Adds a caption over the fields that follow. */
    public UIDataForm addGroup(String caption) {
        UIComponent group = new UIComponent(this).setRootLabel("h3");
        // The caption is escaped first, so markup in it shows as text.
        new UIText(group).setText(HtmlWriter.escape(caption));
        return this;
    }

    /** The fields of the form, in order, including those inside nested parts other than grids. */
    protected List<AbstractField> getFields() {
        List<AbstractField> result = new ArrayList<>();
        collect(this, result);
        return result;
    }

    /**
     * Searches depth first in child order. The button holder is skipped, and a nested DataSource
     * such as a grid keeps its own fields, so they are never read into this record.
     */
    private void collect(UIComponent parent, List<AbstractField> result) {
        for (UIComponent item : parent.getComponents()) {
            if (item instanceof AbstractField field)
                result.add(field);
            else if (item != buttons && !(item instanceof DataSource))
                collect(item, result);
        }
    }

    /** The buttons of the form. */
    protected List<ButtonField> getButtonFields() {
        List<ButtonField> result = new ArrayList<>();
        for (UIComponent item : buttons.getComponents()) {
            if (item instanceof ButtonField button)
                result.add(button);
        }
        // Buttons added straight to the form also count; those in the holder come first, so they
        // win in pressedButton.
        for (UIComponent item : getComponents()) {
            if (item instanceof ButtonField button)
                result.add(button);
        }
        return result;
    }

    /** The button whose value was submitted, or null. */
    protected ButtonField pressedButton(HttpServletRequest request) {
        if (request == null)
            return null;
        for (ButtonField button : getButtonFields()) {
            String name = button.getParamName();
            String value = name == null ? null : request.getParameter(name);
            // A button with no data matches any submitted value of its name; one with data needs
            // that exact value, which tells apart buttons sharing a name such as opera.
            if (value != null && (button.getData() == null || value.equals(button.getData())))
                return button;
        }
        return null;
    }

    /**
     * Copies each submitted field value into the record (and the buffer); a field not submitted
     * takes its buffered value. A checkbox left empty in a submitted form is false, unless it is
     * read-only: that one is disabled, posts nothing and keeps its value.
     */
    protected void readFields(HttpServletRequest request, boolean submitted) {
        for (AbstractField field : getFields()) {
            String code = field.getField();
            // Fields not bound to a record column are skipped.
            if (code == null || code.isEmpty())
                continue;
            String value = request == null ? null : request.getParameter(code);
            // Browsers post nothing for an unchecked box, so a missing value means false only in a
            // submitted form; on a plain visit the buffered or record value stays.
            if (value == null && submitted && field instanceof BooleanField && !field.isReadonly())
                value = "false";
            if (value != null) {
                // Any checkbox value other than false, such as on or 1, is stored as true.
                record.setValue(code, field instanceof BooleanField && !"false".equals(value) ? "true" : value);
                if (buffer != null)
                    buffer.setValue(code, record.getValue(code));
            } else if (buffer != null && buffer.getValue(code) != null) {
                record.setValue(code, buffer.getValue(code));
            }
        }
    }

    @Override
    public void output(HtmlWriter html) {
        // the buttons are written after every field, whatever the order they were added in
        buttons.setOwner(this);
        super.output(html);
    }
}

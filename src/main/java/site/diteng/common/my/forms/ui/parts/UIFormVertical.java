package site.diteng.common.my.forms.ui.parts;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.ButtonField;

import jakarta.servlet.http.HttpServletRequest;

/**
 * An edit form: one field under the other, then its buttons. It is submitted by its buttons or by
 * the footer's submit buttons, which post the "opera" value.
 */
public class UIFormVertical extends UIDataForm {

    public UIFormVertical(UIComponent owner) {
        super(owner);
        setCssClass("modify");
    }

    /** A button of the form posting the value data under the "opera" name. */
    public ButtonField getButton(String caption, String data) {
        // Added to the button holder, so it is written after the fields and found by
        // pressedButton.
        return new ButtonField(getButtons(), caption, "opera", data);
    }

    /** Shows the groups of the form as tabs (initTabModel of the page script). */
    public UIFormVertical setOpenTabModel(boolean openTabModel) {
        if (openTabModel)
            setCssProperty("data-tab-model", "true");
        return this;
    }

    /**
     * Reads the submitted values into the record and gives the submitted "opera" value (or the data
     * of the button pressed), or null when the form was not submitted.
     */
    public String readAll() {
        HttpServletRequest request = getRequest();
        // The footer's submit buttons post opera directly, so it is read before looking for a
        // pressed form button.
        String opera = request == null ? null : request.getParameter("opera");
        if (opera == null) {
            ButtonField pressed = pressedButton(request);
            if (pressed != null)
                opera = pressed.getData() == null ? "" : pressed.getData();
        }
        readFields(request, opera != null);
        return opera;
    }
}

package site.diteng.common.my.forms.ui.parts;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.ButtonField;

/**
 * A search form: its fields side by side, then its buttons. With a buffer the last search is kept
 * and shown again on the next visit.
 */
public class UIFormHorizontal extends UIDataForm {

    public UIFormHorizontal(UIComponent owner) {
        super(owner);
        setCssClass("search");
    }

    /**
     * Reads the submitted values into the record and gives the button that was pressed, or null
     * when the form was not submitted.
     */
    public ButtonField readAll() {
        ButtonField pressed = pressedButton(getRequest());
        // Only a press of one of the form's buttons counts as a submission; otherwise unchecked
        // boxes are not taken as false.
        readFields(getRequest(), pressed != null);
        return pressed;
    }
}

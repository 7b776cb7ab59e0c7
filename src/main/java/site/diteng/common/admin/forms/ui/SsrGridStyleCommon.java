package site.diteng.common.admin.forms.ui;

import java.util.function.Supplier;

import cn.cerc.ui.ssr.core.AlginEnum;
import cn.cerc.ui.ssr.core.VuiField;
import cn.cerc.ui.ssr.core.VuiField.Kind;

/**
 * The platform's grid columns beyond the framework's default style: columns whose HTML the page
 * builds for the current record.
 */
public class SsrGridStyleCommon {

    /** A column showing the HTML the supplier gives for the current record. */
    public VuiField getCustomString(String title, String field, Supplier<String> text) {
        // The supplier is set as the "text" callback, so it must read the record the grid is on at
        // the time it is called.
        return new VuiField(title, field, Kind.text).onCallback("text", text);
    }

    public VuiField getCustomString(String title, String field, Supplier<String> text, int width) {
        return getCustomString(title, field, text).width(width);
    }

    /** The column of the width given, aligned by the name of an AlginEnum constant. */
    public VuiField getCustomString(String title, String field, Supplier<String> text, int width, String align) {
        // AlginEnum.valueOf needs the exact constant name, case included; any other name throws
        // IllegalArgumentException and null throws NullPointerException.
        return getCustomString(title, field, text).width(width).align(AlginEnum.valueOf(align));
    }
}

// Stand-in for the framework's default style of chunk slots: builds the fields a slot shows from
// the current record.
package cn.cerc.ui.ssr.block;

import java.util.function.Supplier;

import cn.cerc.ui.ssr.core.VuiField;
import cn.cerc.ui.ssr.core.VuiField.Kind;

public class SsrBlockStyleDefault {

    /** The number of the record. */
    public VuiField getIt() {
        return new VuiField("", "it", Kind.it);
    }

    /** A check box named as given, holding the value the supplier gives, beside the record number. */
    public VuiField getCheckboxIt(String name, Supplier<String> value) {
        return new VuiField("", name, Kind.checkboxIt).onCallback("value", value);
    }

    public VuiField getString(String title, String field) {
        return new VuiField(title, field, Kind.text);
    }

    /** The row variant of getString; the stand-in writes both alike. */
    public VuiField getRowString(String title, String field) {
        return new VuiField(title, field, Kind.text);
    }

    public VuiField getNumber(String title, String field) {
        return new VuiField(title, field, Kind.number);
    }

    /** The row variant of getNumber; the stand-in writes both alike. */
    public VuiField getRowNumber(String title, String field) {
        return new VuiField(title, field, Kind.number);
    }

    public VuiField getBoolean(String title, String field) {
        return new VuiField(title, field, Kind.bool);
    }

    /** The row variant of getBoolean; the stand-in writes both alike. */
    public VuiField getRowBoolean(String title, String field) {
        return new VuiField(title, field, Kind.bool);
    }

    /** A link to the address the supplier gives for the current record. */
    public VuiField getOpera(Supplier<String> url) {
        return new VuiField("", "opera", Kind.opera).url(url);
    }
}

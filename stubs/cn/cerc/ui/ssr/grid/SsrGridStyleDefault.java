// Stand-in for the framework's default style of grid columns: builds the fields a column shows.
package cn.cerc.ui.ssr.grid;

import cn.cerc.ui.ssr.core.VuiField;
import cn.cerc.ui.ssr.core.VuiField.Kind;

public class SsrGridStyleDefault {

    /** The number of the record. */
    public VuiField getIt() {
        return new VuiField("序", "it", Kind.it).width(2);
    }

    public VuiField getString(String title, String field, int width) {
        return new VuiField(title, field, Kind.text).width(width);
    }

    public VuiField getNumber(String title, String field, int width) {
        return new VuiField(title, field, Kind.number).width(width);
    }

    public VuiField getDate(String title, String field) {
        return new VuiField(title, field, Kind.date);
    }

    public VuiField getDatetime(String title, String field) {
        return new VuiField(title, field, Kind.datetime);
    }

    /** A link column; the page gives the address through onCallback("url", ...). */
    public VuiField getOpera(int width) {
        return new VuiField("操作", "opera", Kind.opera).width(width);
    }
}

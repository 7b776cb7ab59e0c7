package site.diteng.common.my.forms.ui.style;

import java.util.function.Supplier;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.ssr.core.VuiField;
import cn.cerc.ui.ssr.core.VuiField.Kind;

import site.diteng.common.admin.entity.TBStatusEnum;

/**
 * The platform's chunk slots beyond the framework's default style: slots whose HTML the page
 * builds for the current record, and the document number with its status.
 */
public class SsrChunkStyleCommon {

    /** A slot showing the HTML the supplier gives for the current record. */
    public VuiField getCustomString(String title, String field, Supplier<String> text) {
        // The supplier runs when the slot is written, so it sees the record current then; what it
        // returns goes out as HTML.
        return new VuiField(title, field, Kind.text).onCallback("text", text);
    }

    /** The row variant of getCustomString; both are written alike. */
    public VuiField getCustomRowString(String title, String field, Supplier<String> text) {
        return new VuiField(title, field, Kind.text).onCallback("text", text);
    }

    /**
     * The document number of the current record, linked to the address the supplier gives, followed
     * by the name of its status (a TBStatusEnum ordinal).
     */
    public VuiField getNewTBNo(DataSet dataSet, String title, String tbNoField, String statusField,
            Supplier<String> url) {
        return new VuiField(title, tbNoField, Kind.text).onCallback("text", () -> {
            // The number is escaped before a link is wrapped round it, so only the escaped address
            // and number reach the markup.
            String tbNo = HtmlWriter.escape(dataSet.getString(tbNoField));
            String href = url.get();
            // A null or empty address leaves the number as plain text.
            if (href != null && !href.isEmpty())
                tbNo = String.format("<a href=\"%s\">%s</a>", HtmlWriter.escape(href), tbNo);
            int status = dataSet.getInt(statusField);
            TBStatusEnum[] items = TBStatusEnum.values();
            // A status within the enum's range shows the translated name at that ordinal; any
            // other, such as -1, shows the raw field value.
            String statusName = status >= 0 && status < items.length ? Lang.as(items[status].name())
                    : dataSet.getString(statusField);
            return String.format("%s <span>%s</span>", tbNo, HtmlWriter.escape(statusName));
        });
    }
}

// Stand-in for the framework's data field of a chunk slot or grid cell: the text of one field of the
// current record, formatted, mapped through options, or given by the page, with an optional link.
package cn.cerc.ui.ssr.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Utils;
import cn.cerc.ui.core.HtmlWriter;

public class VuiField implements ISupplierBlock {

    /** What a field shows. */
    public enum Kind {
        /** The field's value as text. */
        text,
        /** The field's value as a number, formatted by formatStyle when given. */
        number,
        /** The field's value as true or false text. */
        bool,
        /** The date part of the field's value. */
        date,
        /** The field's value as date and time. */
        datetime,
        /** The number of the record. */
        it,
        /** A check box holding the page's value, beside the number of the record. */
        checkboxIt,
        /** A link built by the page. */
        opera;
    }

    private final String title;
    private final String field;
    private final Kind kind;
    private final Map<String, Supplier<String>> callbacks = new HashMap<>();
    private Map<String, String> options;
    private String formatStyle;
    private String format;
    private String trueText = "是";
    private String falseText = "否";
    private String text;
    private String target;
    private boolean hideTitle;
    private AlginEnum align;
    private int width;
    private int display;
    private boolean sum;
    private Double sumValue;

    public VuiField(String title, String field, Kind kind) {
        this.title = title == null ? "" : title;
        this.field = field;
        this.kind = kind;
    }

    @Override
    public String title() {
        return title;
    }

    /**
     * Registers a page callback: "url" gives the link of the value, "text" gives its HTML, "value"
     * gives the value of a check box.
     */
    public VuiField onCallback(String key, Supplier<String> callback) {
        callbacks.put(key, callback);
        return this;
    }

    /** The value links to the address the supplier gives for the current record. */
    public VuiField url(Supplier<String> url) {
        return onCallback("url", url);
    }

    /** The value links, in the named window, to the address the supplier gives. */
    public VuiField url(String target, Supplier<String> url) {
        this.target = target;
        return onCallback("url", url);
    }

    /** Decimal pattern of the shown number, such as "0.##". */
    public VuiField formatStyle(String formatStyle) {
        this.formatStyle = formatStyle;
        return this;
    }

    /** Decimal pattern of the column total. */
    public VuiField setFormat(String format) {
        this.format = format;
        return this;
    }

    public VuiField hideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
        return this;
    }

    public boolean hideTitle() {
        return hideTitle;
    }

    /** Shows the name of the enum whose ordinal the field holds. */
    public VuiField toList(Enum<?>[] items) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Enum<?> item : items)
            map.put(String.valueOf(item.ordinal()), item.name());
        return toMap(map);
    }

    /** Shows the item at the position the field holds. */
    public VuiField toList(String... items) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < items.length; i++)
            map.put(String.valueOf(i), items[i]);
        return toMap(map);
    }

    /** Shows the text the map gives for the field's value. */
    public VuiField toMap(Map<String, String> items) {
        if (options == null)
            options = new LinkedHashMap<>();
        options.putAll(items);
        return this;
    }

    public VuiField trueText(String trueText) {
        this.trueText = trueText;
        return this;
    }

    public VuiField falseText(String falseText) {
        this.falseText = falseText;
        return this;
    }

    /** The text of a link field. */
    public VuiField text(String text) {
        this.text = text;
        return this;
    }

    public VuiField align(AlginEnum align) {
        this.align = align;
        return this;
    }

    public AlginEnum align() {
        return align;
    }

    /** The width of the column, in the framework's units; recorded. */
    public VuiField width(int width) {
        this.width = width;
        return this;
    }

    /** The ViewDisplay ordinal of the field, kept for the page's layout. */
    public VuiField display(int display) {
        this.display = display;
        return this;
    }

    /** The grid shows the total of this column. */
    public VuiField sum() {
        this.sum = true;
        return this;
    }

    /** The grid shows the value given as the total of this column. */
    public VuiField sum(double value) {
        this.sum = true;
        this.sumValue = value;
        return this;
    }

    public boolean isSum() {
        return sum;
    }

    /** The text of the column total over the records of the data set. */
    public String sumText(DataSet dataSet) {
        if (kind == Kind.it || kind == Kind.checkboxIt)
            return "合计";
        double total;
        if (sumValue != null)
            total = sumValue;
        else {
            total = 0;
            for (DataRow row : dataSet)
                total += row.getDouble(field);
        }
        String pattern = format != null ? format : formatStyle;
        if (pattern != null)
            return Utils.formatFloat(pattern, total);
        return DataRow.of("v", total).getString("v");
    }

    @Override
    public void output(HtmlWriter html, DataRow row) {
        html.print(html(row));
    }

    /** The HTML of the value for the row given. */
    private String html(DataRow row) {
        Supplier<String> custom = callbacks.get("text");
        String value;
        if (custom != null)
            value = custom.get();
        else if (kind == Kind.it || kind == Kind.checkboxIt) {
            DataSet dataSet = row == null ? null : row.dataSet();
            value = dataSet == null ? "" : String.valueOf(dataSet.recNo());
            if (kind == Kind.checkboxIt)
                value = String.format("<input type=\"checkbox\" name=\"%s\" value=\"%s\">%s",
                        HtmlWriter.escape(field), HtmlWriter.escape(callbacks.get("value").get()), value);
        } else if (kind == Kind.opera)
            value = HtmlWriter.escape(text != null ? text : "内容");
        else
            value = HtmlWriter.escape(valueText(row));
        Supplier<String> url = callbacks.get("url");
        if (url != null) {
            String href = url.get();
            if (href != null && !href.isEmpty()) {
                String targetText = target == null ? "" : String.format(" target=\"%s\"", HtmlWriter.escape(target));
                return String.format("<a href=\"%s\"%s>%s</a>", HtmlWriter.escape(href), targetText, value);
            }
        }
        return value;
    }

    private String valueText(DataRow row) {
        if (row == null)
            return "";
        String value = row.getString(field);
        if (options != null)
            return options.getOrDefault(value, value);
        switch (kind) {
        case bool:
            return row.getBoolean(field) ? trueText : falseText;
        case date:
            return row.getValue(field) instanceof Datetime dt ? (dt.isEmpty() ? "" : dt.getDate()) : value;
        case datetime:
            return row.getValue(field) instanceof Datetime dt ? (dt.isEmpty() ? "" : dt.toString()) : value;
        case number:
            if (formatStyle != null && !value.isEmpty())
                return Utils.formatFloat(formatStyle, row.getDouble(field));
            return value;
        default:
            return value;
        }
    }
}

package site.diteng.common.my.forms.ui.style;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Lang;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.ssr.form.ISupportField;

/**
 * The platform's form fields beyond the framework's default style.
 */
public class SsrFormStyleExtends {

    /** The field followed by the search button that submits the form. */
    public ISupportField getCustomSearchButton(ISupportField field) {
        return new CustomSearchButton(field, null);
    }

    /**
     * The field, an input of the most records to list held in the row's field maxRecord, and the
     * search button that submits the form.
     */
    public ISupportField getCustomSearchButton(ISupportField field, String maxRecord) {
        // maxRecord names a field of the row, not a count; null leaves the input out.
        return new CustomSearchButton(field, maxRecord);
    }

    /** A form field with a search button after it. */
    private static class CustomSearchButton implements ISupportField {
        private final ISupportField field;
        private final String maxRecord;

        CustomSearchButton(ISupportField field, String maxRecord) {
            this.field = field;
            this.maxRecord = maxRecord;
        }

        @Override
        public String title() {
            return field.title();
        }

        @Override
        public ISupportField readonly(boolean readonly) {
            // Only the wrapped field turns read-only; the added input and button stay active.
            field.readonly(readonly);
            return this;
        }

        @Override
        public List<String> fields() {
            // A copy, so adding maxRecord never changes the wrapped field's own list.
            List<String> items = new ArrayList<>(field.fields());
            if (maxRecord != null)
                items.add(maxRecord);
            return items;
        }

        @Override
        public void output(HtmlWriter html, DataRow row) {
            field.output(html, row);
            html.print("<div>");
            if (maxRecord != null) {
                // The field name serves as id and name of the input, so the submitted value comes
                // back under that field.
                String code = HtmlWriter.escape(maxRecord);
                html.print("<label for=\"" + code + "\">" + HtmlWriter.escape(Lang.as("最大笔数")) + "</label>");
                html.print("<input type=\"text\" id=\"" + code + "\" name=\"" + code + "\" value=\""
                        + HtmlWriter.escape(row.getString(maxRecord)) + "\"> ");
            }
            // The button posts submit=search, which lets a page tell a search from other posts.
            html.print("<button type=\"submit\" name=\"submit\" value=\"search\">" + HtmlWriter.escape(Lang.as("查询"))
                    + "</button>");
            html.print("</div>");
        }
    }
}

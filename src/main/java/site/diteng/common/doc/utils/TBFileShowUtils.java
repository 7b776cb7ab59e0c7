package site.diteng.common.doc.utils;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.vcl.UIText;

import site.diteng.common.my.forms.ui.UICustomPage;

/**
 * Shows the attachments of a document on its page: each file's name, linked to its address, and
 * its size.
 */
public class TBFileShowUtils {
    private final UICustomPage page;
    private final String formId;

    /**
     * The form is not kept; only the page and formId are used.
     */
    public TBFileShowUtils(IForm form, UICustomPage page, String formId) {
        this.page = page;
        this.formId = formId;
    }

    /**
     * Adds the list of files (Name_, Url_, Size_) to the page: a line per file on a phone, a table
     * otherwise.
     */
    public void fileShow(boolean isPhone, DataSet files) {
        StringBuilder html = new StringBuilder();
        // formId, names, addresses and labels are all HTML-escaped before they are put into the
        // markup.
        html.append(String.format("<div class=\"tbFiles\" data-form=\"%s\">", HtmlWriter.escape(formId)));
        html.append(String.format("<p>%s</p>", HtmlWriter.escape(Lang.as("附件"))));
        if (!isPhone)
            html.append(String.format("<table><tr><th>%s</th><th>%s</th></tr>",
                    HtmlWriter.escape(Lang.as("文件名称")), HtmlWriter.escape(Lang.as("大小"))));
        // Rewinds first so every file is listed, wherever the cursor was.
        files.first();
        while (files.fetch()) {
            String link = String.format("<a href=\"%s\" target=\"_blank\">%s</a>",
                    HtmlWriter.escape(files.getString("Url_")), HtmlWriter.escape(files.getString("Name_")));
            // Size_ is divided by 1024, so 1536 shows as "1.5 KB".
            String size = String.format("%.1f KB", files.getDouble("Size_") / 1024);
            if (isPhone)
                html.append(String.format("<div>%s (%s)</div>", link, size));
            else
                html.append(String.format("<tr><td>%s</td><td>%s</td></tr>", link, size));
        }
        if (!isPhone)
            html.append("</table>");
        // With no files, the desktop view still shows the empty table header above this note.
        if (files.size() == 0)
            html.append(String.format("<p>%s</p>", HtmlWriter.escape(Lang.as("暂无附件"))));
        html.append("</div>");
        new UIText(page.getContent()).setText(html.toString());
    }
}

package site.diteng.common.my.forms.ui;

import cn.cerc.mis.core.IForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import site.diteng.common.my.forms.ui.parts.UIHeader;

/**
 * The platform's page: header, content and the message of the last action, written as plain HTML.
 */
public class UICustomPage extends UIComponent implements IPage {
    private final IForm form;
    private final UIHeader header;
    private final UIComponent content;
    private String message;

    public UICustomPage(IForm form) {
        this.form = form;
        this.header = new UIHeader(this);
        this.content = new UIComponent(this).setRootLabel("main");
    }

    @Override
    public IForm getForm() {
        return form;
    }

    public UIHeader getHeader() {
        return header;
    }

    public UIComponent getContent() {
        return content;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String execute() {
        HtmlWriter html = new HtmlWriter();
        html.print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>%s</title></head><body>",
                HtmlWriter.escape(header.getPageTitle()));
        header.output(html);
        if (message != null && !message.isEmpty())
            html.print("<div class=\"message\">%s</div>", HtmlWriter.escape(message));
        content.output(html);
        html.print("</body></html>");
        return html.toString();
    }
}

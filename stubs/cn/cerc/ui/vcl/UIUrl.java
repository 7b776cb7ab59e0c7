// Stand-in for the framework's link part: a caption (it may hold HTML) linked to
// "FormId.funcId?k=v", with an optional target window and a question asked before following it.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;

public class UIUrl extends UIComponent {
    private final UrlRecord url = new UrlRecord();
    private String text;

    public UIUrl() {
        this(null);
    }

    public UIUrl(UIComponent owner) {
        super(owner);
    }

    /** A link of the text to the address, as HTML. */
    public static String html(String url, String text) {
        return String.format("<a href=\"%s\">%s</a>", HtmlWriter.escape(url), text);
    }

    public static String html(UrlRecord url, String text) {
        HtmlWriter html = new HtmlWriter();
        url.output(html, text);
        return html.toString();
    }

    public String getText() {
        return text;
    }

    public UIUrl setText(String text) {
        this.text = text;
        return this;
    }

    public UIUrl setSite(String site) {
        url.setSite(site);
        return this;
    }

    public UIUrl setTarget(String target) {
        url.setTarget(target);
        return this;
    }

    public UIUrl setHintMsg(String hintMsg) {
        url.setHintMsg(hintMsg);
        return this;
    }

    public UIUrl putParam(String key, String value) {
        url.putParam(key, value);
        return this;
    }

    /** The address with its parameters. */
    public String getUrl() {
        return url.getUrl();
    }

    public String getHref() {
        return url.getUrl();
    }

    @Override
    public void output(HtmlWriter html) {
        if (isVisible())
            url.output(html, text == null ? "" : text);
    }
}

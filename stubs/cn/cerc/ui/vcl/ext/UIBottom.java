// Stand-in for the framework's footer button. An address "javascript:submitForm('formId'[, 'opera'])"
// becomes a submit button of that form posting opera (plain HTML, no script needed); other script
// addresses become buttons calling the script (not shipped); any other address is a link.
package cn.cerc.ui.vcl.ext;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIBottom extends UIComponent {
    private static final Pattern SUBMIT = Pattern
            .compile("^javascript:submitForm\\(\\s*'([^']*)'\\s*(?:,\\s*'([^']*)'\\s*)?\\);?$");
    private String caption;
    private String url;
    private String cssStyle;

    public UIBottom(UIComponent owner) {
        super(owner);
    }

    public UIBottom setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    public UIBottom setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public UIBottom setCssStyle(String cssStyle) {
        this.cssStyle = cssStyle;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        String id = getId() == null ? "" : String.format(" id=\"%s\"", HtmlWriter.escape(getId()));
        String style = cssStyle == null ? "" : String.format(" style=\"%s\"", HtmlWriter.escape(cssStyle));
        String text = caption == null ? "" : HtmlWriter.escape(caption);
        String address = url == null ? "" : url;
        Matcher submit = SUBMIT.matcher(address);
        if (submit.matches()) {
            html.print("<button type=\"submit\"%s%s form=\"%s\" name=\"opera\" value=\"%s\">%s</button>", id, style,
                    HtmlWriter.escape(submit.group(1)),
                    HtmlWriter.escape(submit.group(2) == null ? "submit" : submit.group(2)), text);
        } else if (address.startsWith("javascript:")) {
            html.print("<button type=\"button\"%s%s onclick=\"%s\">%s</button>", id, style,
                    HtmlWriter.escape(address.substring("javascript:".length())), text);
        } else {
            html.print("<span%s%s><a href=\"%s\">%s</a></span>", id, style, HtmlWriter.escape(address), text);
        }
    }
}

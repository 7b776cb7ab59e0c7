// Stand-in for the framework's redirect: sends the browser to /forms/<target> with parameters.
package cn.cerc.mis.core;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RedirectPage implements IPage {
    private final IForm form;
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public RedirectPage(IForm form) {
        this.form = form;
    }

    public RedirectPage(IForm form, String url) {
        this.form = form;
        this.url = url;
    }

    @Override
    public IForm getForm() {
        return form;
    }

    public RedirectPage setUrl(String url) {
        this.url = url;
        return this;
    }

    public RedirectPage put(String key, Object value) {
        params.put(key, value == null ? "" : value.toString());
        return this;
    }

    /** The address: a form id is made /forms/<id>; the parameters are added to the query. */
    public String location() {
        String target = url == null ? "" : url;
        if (!target.startsWith("/") && !target.matches("^[a-z]+://.*"))
            target = "/forms/" + target;
        StringBuilder sb = new StringBuilder(target);
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&');
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    @Override
    public String execute() {
        return "redirect:" + location();
    }
}

// Stand-in for the framework's link record: a caption and an address "FormId.funcId?k=v&..." built
// from a site and its parameters, with an optional target window.
package cn.cerc.ui.core;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlRecord {
    private String site;
    private String name;
    private String target;
    private String hintMsg;
    private final Map<String, String> params = new LinkedHashMap<>();

    public UrlRecord() {
    }

    public UrlRecord(String site, String name) {
        this.site = site;
        this.name = name;
    }

    public static Builder builder(String site) {
        return new Builder(site);
    }

    public UrlRecord setSite(String site) {
        this.site = site;
        return this;
    }

    public UrlRecord setSite(String format, Object... args) {
        this.site = String.format(format, args);
        return this;
    }

    public String getName() {
        return name;
    }

    public UrlRecord setName(String name) {
        this.name = name;
        return this;
    }

    public UrlRecord setTarget(String target) {
        this.target = target;
        return this;
    }

    /** A question the browser asks before following the link. */
    public UrlRecord setHintMsg(String hintMsg) {
        this.hintMsg = hintMsg;
        return this;
    }

    public UrlRecord putParam(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    /** The site with its parameters URL-encoded in the query; empty when no site is set. */
    public String getUrl() {
        if (site == null)
            return "";
        StringBuilder sb = new StringBuilder(site);
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&');
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /** The record as an HTML link around its name. */
    public void output(HtmlWriter html, String text) {
        html.print("<a href=\"%s\"", HtmlWriter.escape(getUrl()));
        if (target != null && !target.isEmpty())
            html.print(" target=\"%s\"", HtmlWriter.escape(target));
        if (hintMsg != null && !hintMsg.isEmpty())
            html.print(" onclick=\"return confirm('%s')\"", HtmlWriter.escape(hintMsg.replace("'", "\\'")));
        html.print(">%s</a>", text);
    }

    @Override
    public String toString() {
        return getUrl();
    }

    public static class Builder {
        private final UrlRecord url = new UrlRecord();

        public Builder(String site) {
            url.setSite(site);
        }

        public Builder put(String key, Object value) {
            url.putParam(key, value == null ? "" : value.toString());
            return this;
        }

        public UrlRecord build() {
            return url;
        }
    }
}

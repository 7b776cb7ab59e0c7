// Stand-in for the framework's HTML text builder.
package cn.cerc.ui.core;

public class HtmlWriter {
    private final StringBuilder sb = new StringBuilder();

    public HtmlWriter print(String text) {
        sb.append(text);
        return this;
    }

    public HtmlWriter print(String format, Object... args) {
        sb.append(args.length == 0 ? format : String.format(format, args));
        return this;
    }

    public HtmlWriter println(String format, Object... args) {
        print(format, args);
        sb.append('\n');
        return this;
    }

    /** Text made safe to stand inside HTML. */
    public static String escape(Object text) {
        if (text == null)
            return "";
        return text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"",
                "&quot;");
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}

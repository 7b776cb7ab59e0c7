package site.diteng.common.my.forms.ui;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.vcl.UIText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UIToolbar;

/**
 * The platform's page, written as plain HTML: header, toolbar, the message of the last action,
 * content and footer. Every page loads jQuery and the framework's client script; the script files
 * that the page names follow. Script functions are written in a script block, and script code runs
 * in it once the page has loaded.
 */
public class UICustomPage extends UIComponent implements IPage {
    private final IForm form;
    private final UIHeader header;
    private final UIComponent content;
    private UIToolbar toolbar;
    private UIFooter footer;
    private String message;
    private int refresh;
    private int formCount;
    private final List<String> cssFiles = new ArrayList<>();
    private final List<String> scriptFiles = new ArrayList<>();
    private final List<Consumer<HtmlWriter>> scriptFunctions = new ArrayList<>();
    private final List<Consumer<HtmlWriter>> scriptCodes = new ArrayList<>();
    private final Map<String, Object> items = new LinkedHashMap<>();

    public UICustomPage(IForm form) {
        this.form = form;
        this.header = new UIHeader(this);
        // The content is a main element with class content; showError hides it.
        this.content = new UIComponent(this).setRootLabel("main").setCssClass("content");
    }

    /** The page a part is on, or null. */
    public static UICustomPage of(UIComponent component) {
        // Walks up the owners, so a part nested at any depth finds its page.
        for (UIComponent item = component; item != null; item = item.getOwner()) {
            if (item instanceof UICustomPage page)
                return page;
        }
        return null;
    }

    @Override
    public IForm getForm() {
        return form;
    }

    public boolean isPhone() {
        return form.getClient().isPhone();
    }

    public UIHeader getHeader() {
        return header;
    }

    public UIComponent getContent() {
        return content;
    }

    /** The page itself, whose content holds the page's parts. */
    public UICustomPage getDocument() {
        return this;
    }

    /**
     * The toolbar and footer are built on first use; a page that never asks for them renders
     * neither.
     */
    public UIToolbar getToolBar() {
        if (toolbar == null)
            toolbar = new UIToolbar(this);
        return toolbar;
    }

    /**
     * Every form passed gets the same single toolbar of the page.
     */
    public UIToolbar getToolBar(IForm form) {
        return getToolBar();
    }

    public UIFooter getFooter() {
        if (footer == null)
            footer = new UIFooter(this);
        return footer;
    }

    public UICustomPage setMessage(String message) {
        this.message = message;
        return this;
    }

    /** Shows the error instead of the page's content. */
    public UICustomPage showError(String message) {
        this.message = message;
        content.setVisible(false);
        return this;
    }

    /** Reloads the page every so many seconds. */
    public UICustomPage setRefresh(int seconds) {
        this.refresh = seconds;
        return this;
    }

    /** The id of the next form on the page: form1, form2... */
    public String nextFormId() {
        // Counting starts at 1 and is per page, so the ids are unique only within one page.
        return "form" + (++formCount);
    }

    /**
     * The request parameter of the key, kept in the buffer; when the request does not carry it, the
     * value kept in the buffer (empty when none).
     */
    public String getValue(MemoryBuffer buff, String key) {
        String value = form.getRequest() == null ? null : form.getRequest().getParameter(key);
        // An empty parameter still counts as given: it overwrites the buffer, clearing the saved
        // value.
        if (value != null) {
            buff.setValue(key, value);
            return value;
        }
        return buff.getString(key);
    }

    /** A grid of the data set in the owner. */
    public DataGrid createGrid(UIComponent owner, DataSet dataSet) {
        return new DataGrid(owner).setDataSet(dataSet);
    }

    /** An edit form in the content. */
    public UIFormVertical createForm() {
        return new UIFormVertical(content);
    }

    /** A search form in the content that keeps its values in the buffer. */
    public UIFormHorizontal createSearch(MemoryBuffer buff) {
        UIFormHorizontal search = new UIFormHorizontal(content);
        search.setBuffer(buff);
        return search;
    }

    /** Names a value of the page, such as its grid. */
    public UICustomPage add(String key, Object value) {
        items.put(key, value);
        return this;
    }

    /** Writes HTML at the end of the content. */
    public UICustomPage appendContent(Consumer<HtmlWriter> writer) {
        HtmlWriter html = new HtmlWriter();
        writer.accept(html);
        new UIText(content).setText(html.toString());
        return this;
    }

    /** Names the form whose search shows a waiting sign, a script feature not shipped here. */
    public UICustomPage setSearchWaitingId(String formId) {
        return this;
    }

    public UICustomPage addCssFile(String file) {
        cssFiles.add(file);
        return this;
    }

    public UICustomPage addScriptFile(String file) {
        scriptFiles.add(file);
        return this;
    }

    /** A style file of the framework's own files. */
    public UICustomPage addSummerCssFile(String file) {
        // Framework files are served under /summer/, e.g. js/a.js becomes /summer/js/a.js.
        return addCssFile("/summer/" + file);
    }

    /** A script file of the framework's own files. */
    public UICustomPage addSummerScriptFile(String file) {
        return addScriptFile("/summer/" + file);
    }

    /** Script code run when the page has loaded. */
    public UICustomPage addScriptCode(Consumer<HtmlWriter> code) {
        scriptCodes.add(code);
        return this;
    }

    /** Script functions of the page. */
    public UICustomPage addScriptFunction(Consumer<HtmlWriter> code) {
        scriptFunctions.add(code);
        return this;
    }

    @Override
    public String execute() {
        // The page name becomes the title only when no title was set before rendering.
        if ((header.getPageTitle() == null || header.getPageTitle().isEmpty()) && form instanceof CustomForm page)
            header.setPageTitle(page.getName());
        HtmlWriter html = new HtmlWriter();
        html.print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>%s</title>",
                HtmlWriter.escape(header.getPageTitle()));
        // Zero or a negative value writes no refresh tag, so the page does not reload.
        if (refresh > 0)
            html.print("<meta http-equiv=\"refresh\" content=\"%d\">", refresh);
        for (String file : cssFiles)
            html.print("<link rel=\"stylesheet\" href=\"%s\">", HtmlWriter.escape(file));
        // jQuery is loaded before summer.js and the page's own scripts, which may use it; the load
        // blocks below need $ as well.
        html.print("<script src=\"/webjars/jquery/3.7.1/jquery.min.js\"></script>");
        html.print("<script src=\"/summer/js/summer.js\"></script>");
        for (String file : scriptFiles)
            html.print("<script src=\"%s\"></script>", HtmlWriter.escape(file));
        html.print("</head><body>");
        header.output(html);
        if (toolbar != null)
            toolbar.output(html);
        // The message is escaped, so any markup in it shows as text.
        if (message != null && !message.isEmpty())
            html.print("<div class=\"message\">%s</div>", HtmlWriter.escape(message));
        content.output(html);
        if (footer != null)
            footer.output(html);
        // No script block is written when the page has neither functions nor load code.
        if (!scriptFunctions.isEmpty() || !scriptCodes.isEmpty()) {
            html.print("<script>");
            // Functions sit at the top level of the script, so they are global and can be called
            // from the markup and the load code.
            for (Consumer<HtmlWriter> code : scriptFunctions) {
                code.accept(html);
                html.print("\n");
            }
            for (Consumer<HtmlWriter> code : scriptCodes) {
                // Each piece of code gets its own ready handler, so the pieces run in the order
                // added, once the document is ready.
                html.print("$(function () {\n");
                code.accept(html);
                html.print("\n});\n");
            }
            html.print("</script>");
        }
        html.print("</body></html>");
        return html.toString();
    }
}

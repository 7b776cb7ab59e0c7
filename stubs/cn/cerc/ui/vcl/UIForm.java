// Stand-in for the framework's <form>: posts to its action (the page itself when none is given),
// with hidden values, its children and its submit buttons.
package cn.cerc.ui.vcl;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.IPage;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.grid.UIGridView;

import jakarta.servlet.http.HttpServletRequest;

import java.util.LinkedHashMap;
import java.util.Map;

public class UIForm extends UIComponent {
    private String action;
    private String method = "post";
    private String enctype;
    private final Map<String, String> hiddens = new LinkedHashMap<>();

    public UIForm() {
        this(null);
    }

    public UIForm(UIComponent owner) {
        super(owner);
        setRootLabel("form");
    }

    public UIForm setAction(String action) {
        this.action = action;
        return this;
    }

    public UIForm setEnctype(String enctype) {
        this.enctype = enctype;
        return this;
    }

    @Override
    public UIForm setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public UIForm setCssClass(String cssClass) {
        super.setCssClass(cssClass);
        return this;
    }

    public UIForm addHidden(String name, String value) {
        hiddens.put(name, value);
        return this;
    }

    /** A submit button posting its id as the parameter name. */
    public ButtonField addSubmit(String caption) {
        return new ButtonField(this, caption, null, "1");
    }

    /** The request of the page the form is on. */
    protected HttpServletRequest getRequest() {
        for (UIComponent item = this; item != null; item = item.getOwner()) {
            if (item instanceof IPage page && page.getForm() != null)
                return page.getForm().getRequest();
        }
        return null;
    }

    /**
     * When the submit named submitId was posted, copies the posted values of the editable fields of
     * the grid views in the form into their data sets, and gives the number of records read; else 0.
     */
    public int gatherRequest(String submitId) {
        HttpServletRequest request = getRequest();
        if (request == null || request.getParameter(submitId) == null)
            return 0;
        int total = 0;
        for (UIComponent item : getComponents()) {
            if (item instanceof UIGridView view && view.getDataStyle() != null) {
                DataSet dataSet = view.getDataStyle().dataSet();
                for (DataRow row : dataSet) {
                    int recNo = dataSet.records().indexOf(row) + 1;
                    boolean found = false;
                    for (String field : view.getDataStyle().getEditFields()) {
                        String value = request.getParameter(UIGridView.inputName(field, recNo));
                        if (value != null) {
                            row.setValue(field, value);
                            found = true;
                        }
                    }
                    if (found)
                        total++;
                }
            }
        }
        return total;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        if (action != null)
            setCssProperty("action", action);
        setCssProperty("method", method);
        if (enctype != null)
            setCssProperty("enctype", enctype);
        beginOutput(html);
        hiddens.forEach((name, value) -> html.print("<input type=\"hidden\" name=\"%s\" value=\"%s\">",
                HtmlWriter.escape(name), HtmlWriter.escape(value)));
        for (UIComponent child : getComponents())
            child.output(html);
        endOutput(html);
    }
}

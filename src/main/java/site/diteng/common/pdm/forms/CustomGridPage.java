/*
 * Lets a user choose which grid columns of a page are shown, and in what order, by reading and
 * updating the one Mongo document that GridColumnsManager.filter finds for the form and owner
 * page. That document holds columns (code to title), order and hidden. call() first saves a posted
 * layout when opera is save, then writes one checkbox and one number input per column in saved
 * order, plus footer buttons. setOwnerPage and setAction must be called before call().
 */
package site.diteng.common.pdm.forms;

import cn.cerc.db.core.Lang;
import cn.cerc.db.mongo.MongoCollection;
import cn.cerc.db.mongo.MongoConfig;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIText;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bson.Document;

import site.diteng.common.my.forms.ui.UICustomPage;

/**
 * The page where a user sets the layout of a page's grid: for each column the grid offers, whether
 * it is shown and its place. The columns are those {@link GridColumnsManager} recorded when the
 * grid page was last shown; the choice is saved for that page and user.
 */
public class CustomGridPage extends UICustomPage {
    private String ownerPage;
    private String action;

    public CustomGridPage(IForm form) {
        super(form);
        getHeader().setPageTitle(Lang.as("表格自定义"));
    }

    /** Adds a link to a page leading to this one. */
    public CustomGridPage addMenuPath(String url, String caption) {
        getHeader().addLeftMenu(url, caption);
        return this;
    }

    /** The page whose grid is arranged. */
    public CustomGridPage setOwnerPage(String ownerPage) {
        this.ownerPage = ownerPage;
        return this;
    }

    /** The address the settings are posted to. */
    public CustomGridPage setAction(String action) {
        this.action = action;
        return this;
    }

    /** Saves the posted layout, if any, and builds the page showing the layout. */
    public CustomGridPage call() {
        MongoCollection collection = MongoConfig.getDatabase().getCollection(GridColumnsManager.COLLECTION);
        Document filter = GridColumnsManager.filter(getForm(), ownerPage);
        Document doc = collection.find(filter).first();
        // Without a recorded document, or with no columns, only the message is set: no form and no
        // footer buttons are built.
        if (doc == null || !(doc.get("columns") instanceof Document columns) || columns.isEmpty()) {
            setMessage(Lang.as("请先打开表格所在的页面"));
            return this;
        }
        List<String> codes = new ArrayList<>(columns.keySet());
        // Missing lists read as empty, so every column starts shown and in stored key order.
        List<?> order = doc.getList("order", Object.class, List.of());
        List<?> hidden = doc.getList("hidden", Object.class, List.of());

        HttpServletRequest request = getForm().getRequest();
        if (request != null && "save".equals(request.getParameter("opera"))) {
            List<String> newHidden = new ArrayList<>();
            for (String code : codes) {
                // An unchecked box posts nothing, so a missing show_ value marks the column
                // hidden.
                if (request.getParameter("show_" + code) == null)
                    newHidden.add(code);
            }
            List<String> newOrder = new ArrayList<>(codes);
            // Blank or unparsable sort values fall back to the column's 1-based place. With codes
            // a, b, c and only sort_b=0.5 posted, the keys are 1, 0.5, 3, giving b, a, c. The sort
            // is stable, so ties keep column order.
            newOrder.sort(Comparator.comparingDouble(code -> {
                String value = request.getParameter("sort_" + code);
                try {
                    return value == null || value.isBlank() ? codes.indexOf(code) + 1 : Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    return codes.indexOf(code) + 1;
                }
            }));
            // Only hidden and order are replaced; the recorded columns stay as they are.
            collection.updateOne(filter,
                    new Document("$set", new Document("hidden", newHidden).append("order", newOrder)));
            order = newOrder;
            hidden = newHidden;
            setMessage(Lang.as("保存成功"));
        }
        List<?> savedOrder = order;
        // Codes absent from the saved order get its size as key and go last, in stored order.
        // Order c, a over codes a, b, c gives c, a, b.
        codes.sort(Comparator.comparingInt(code -> {
            int index = savedOrder.indexOf(code);
            return index < 0 ? savedOrder.size() : index;
        }));

        UIForm form = new UIForm(getContent());
        form.setId("gridColumns");
        if (action != null)
            form.setAction(action);
        HtmlWriter html = new HtmlWriter();
        html.print("<table border=\"1\"><tr><th>%s</th><th>%s</th><th>%s</th></tr>", Lang.as("栏位"),
                Lang.as("显示"), Lang.as("排序"));
        // Numbers are written 1, 2, 3 in shown order, so saving unchanged inputs keeps the order.
        int sort = 0;
        for (String code : codes) {
            sort++;
            html.print("<tr><td>%s</td>", HtmlWriter.escape(columns.get(code)));
            html.print("<td><input type=\"checkbox\" name=\"show_%s\" value=\"1\"%s></td>", HtmlWriter.escape(code),
                    hidden.contains(code) ? "" : " checked");
            html.print("<td><input type=\"number\" name=\"sort_%s\" value=\"%d\"></td></tr>", HtmlWriter.escape(code),
                    sort);
        }
        html.print("</table>");
        new UIText(form).setText(html.toString());
        // This button posts the form with opera set to save, which runs the saving branch above.
        getFooter().addButton(Lang.as("保存"), "javascript:submitForm('gridColumns','save')");
        if (ownerPage != null)
            getFooter().addButton(Lang.as("返回"), ownerPage);
        return this;
    }
}

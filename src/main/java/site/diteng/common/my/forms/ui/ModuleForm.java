/*
 * Builds a module's entry page, titled with the subclass's own @Webform name and showing its
 * readme as an escaped paragraph. A table below lists the registered form classes whose @Webform
 * module equals this one, skipping this class and any class without the annotation. Subclasses
 * supply only the readme text.
 */
package site.diteng.common.my.forms.ui;

import cn.cerc.db.core.Lang;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.vcl.UIText;

import java.util.Map;

/**
 * Entry page of a module: shows the module's readme and lists the pages whose @Webform names the
 * module, each with its name and group, each a link.
 */
public abstract class ModuleForm extends CustomForm {

    public abstract String getModuleReadme();

    public IPage execute() {
        UICustomPage page = new UICustomPage(this);
        // The subclass must carry @Webform, otherwise module is null and the next line throws a
        // NullPointerException.
        Webform module = getClass().getAnnotation(Webform.class);
        page.getHeader().setPageTitle(module.name());
        new UIText(page.getContent()).setText(String.format("<p>%s</p>", HtmlWriter.escape(getModuleReadme())));
        HtmlWriter html = new HtmlWriter();
        html.print("<table><tr><th>%s</th><th>%s</th></tr>", Lang.as("名称"), Lang.as("分组"));
        // Application.forms() maps each form id to its class; the id becomes the /forms/ link, and
        // rows follow the map's iteration order.
        for (Map.Entry<String, Class<?>> item : Application.forms().entrySet()) {
            Webform form = item.getValue().getAnnotation(Webform.class);
            if (form == null || item.getValue() == getClass() || !form.module().equals(module.module()))
                continue;
            html.print("<tr><td><a href=\"/forms/%s\">%s</a></td><td>%s</td></tr>", item.getKey(),
                    HtmlWriter.escape(form.name()), form.group().name());
        }
        html.print("</table>");
        new UIText(page.getContent()).setText(html.toString());
        return page;
    }
}

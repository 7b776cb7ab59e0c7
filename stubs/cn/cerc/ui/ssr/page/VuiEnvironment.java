// Stand-in for the framework's page environment: built for a page, it runs the install of every
// plugin bean whose @VuiMatches matches the page, and keeps the data the plugins attach.
package cn.cerc.ui.ssr.page;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;

import cn.cerc.db.core.SpringBean;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.ssr.source.VuiListSupplier;

public class VuiEnvironment {
    private final Map<String, VuiListSupplier> listSuppliers = new LinkedHashMap<>();

    /** Applies the plugins matching the page FormId.funcId the form is building. */
    public VuiEnvironment(IForm form, String funcId) {
        String page = ClassUtils.getUserClass(form).getSimpleName() + "."
                + (funcId == null || funcId.isEmpty() ? "execute" : funcId);
        ApplicationContext context = SpringBean.context();
        for (IVuiPlugins plugin : context.getBeansOfType(IVuiPlugins.class).values()) {
            VuiMatches matches = ClassUtils.getUserClass(plugin).getAnnotation(VuiMatches.class);
            if (matches != null && page.matches(matches.value()))
                plugin.install(this, form);
        }
    }

    /** Keeps the constants as a list source named by the title; clazz names the kind of source. */
    public VuiEnvironment attachData(Class<VuiListSupplier> clazz, String title, Enum<?>[] values) {
        listSuppliers.put(title, new VuiListSupplier(values));
        return this;
    }

    /** The list source attached under the title, or null. */
    public VuiListSupplier getListSupplier(String title) {
        return listSuppliers.get(title);
    }
}

// Stand-in for the framework's application: beans of the Spring context and the page beans.
package cn.cerc.mis.core;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;
import cn.cerc.mis.security.Webform;

import java.beans.Introspector;
import java.util.Map;
import java.util.TreeMap;

public class Application {

    public static <T> T getBean(Class<T> clazz) {
        return SpringBean.get(clazz);
    }

    /**
     * The bean of the class, given the handle's session when it is a handle, and the request and
     * response too when both are pages.
     */
    public static <T> T getBean(IHandle handle, Class<T> clazz) {
        T bean = SpringBean.get(clazz);
        if (bean instanceof IHandle owner && handle != null)
            owner.setSession(handle.getSession());
        if (bean instanceof IForm form && handle instanceof IForm caller) {
            form.setRequest(caller.getRequest());
            form.setResponse(caller.getResponse());
        }
        return bean;
    }

    /** The bean of that id, as the type; null when there is no bean of that id. */
    public static <T> T getBean(String beanId, Class<T> clazz) {
        if (!SpringBean.context().containsBean(beanId))
            return null;
        return SpringBean.context().getBean(beanId, clazz);
    }

    /** The default bean id of a class of that simple name: its first letter in lower case. */
    public static String getBeanIdOfClassCode(String classCode) {
        return Introspector.decapitalize(classCode);
    }

    /** Page classes by FormId (their simple name). */
    public static Map<String, Class<?>> forms() {
        Map<String, Class<?>> items = new TreeMap<>();
        for (String name : SpringBean.context().getBeanNamesForType(IForm.class)) {
            Class<?> clazz = SpringBean.context().getType(name);
            if (clazz != null)
                items.put(clazz.getSimpleName(), clazz);
        }
        return items;
    }

    /** The page bean for a FormId (its simple name, or else its bean id), a new one on each call. */
    public static IForm getForm(String formId) {
        Class<?> clazz = forms().get(formId);
        if (clazz == null)
            return SpringBean.context().containsBean(formId) && SpringBean.context().isTypeMatch(formId, IForm.class)
                    ? SpringBean.context().getBean(formId, IForm.class) : null;
        return (IForm) SpringBean.context().getBean(clazz);
    }

    /** Pages that head a module: their simple name is the module they name. */
    public static Map<String, Class<?>> modules() {
        Map<String, Class<?>> items = new TreeMap<>();
        forms().forEach((id, clazz) -> {
            Webform form = clazz.getAnnotation(Webform.class);
            if (form != null && form.module().equalsIgnoreCase(id))
                items.put(id, clazz);
        });
        return items;
    }
}

// Stand-in for the framework's access to the Spring context.
package cn.cerc.db.core;

import org.springframework.context.ApplicationContext;

public class SpringBean {
    private static ApplicationContext context;

    public static void setContext(ApplicationContext context) {
        SpringBean.context = context;
    }

    public static ApplicationContext context() {
        return context;
    }

    public static <T> T get(Class<T> clazz) {
        return context.getBean(clazz);
    }

    public static <T> T get(String beanId, Class<T> clazz) {
        return context.getBean(beanId, clazz);
    }
}

// Stand-in for the framework's page annotation: the module a page belongs to, its name and group.
package cn.cerc.mis.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Webform {
    String module();

    String name();

    MenuGroupEnum group();

    boolean autoHelper() default true;
}

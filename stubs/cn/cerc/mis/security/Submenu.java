// Stand-in for the framework's annotation of a page shown as a sub-item of another page.
package cn.cerc.mis.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Submenu {
    /** The FormId of the page it belongs under. */
    String parent();

    /** The caption shown under the parent. */
    String subname();

    int order() default 0;
}

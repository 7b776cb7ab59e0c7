// Stand-in for the framework's service check: a field of headIn that must have a value.
package cn.cerc.mis.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Repeatable(DataValidates.class)
public @interface DataValidate {
    /** The field of headIn. */
    String value();

    /** The name shown in the message; the field when empty. */
    String name() default "";

    /** The message, %s being the name. */
    String message() default "%s 不允许为空";
}

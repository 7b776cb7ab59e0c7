// Stand-in for the framework's entity key annotation: the fields that find one record.
package cn.cerc.db.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EntityKey {
    String[] fields();

    /** When true, the first key field is the corp no, taken from the handle rather than from the values. */
    boolean corpNo() default false;
}
